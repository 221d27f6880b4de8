/*
 * Downloads metadata for every router with one asynchronous GET started from the constructor, and
 * reports a map from router key to Router. Gson parses the value under each key of the response's
 * data object into a Router, stored under the same key. Unlike the other tasks, it checks no
 * status field. A missing data object, a JSON error, a Gson syntax error or a network error
 * reports false with null.
 */
package com.talnotix.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.entities.Router;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMetadataTask {
    private static final String TAG = "GetMetadata";
    private OnCompleteListener onCompleteListener;
    private String URL;
    /**
     * Created once per task and passed to the listener as the result, so the listener receives
     * this same map.
     */
    private HashMap<String, Router> routers = new HashMap<String, Router>();

    /**
     * Creates new instance and loads the routers metadata.<br>
     * The listener receives a map of router key to Router.
     *
     * @param URL      - the metadata request URL
     * @param listener
     */
    public GetMetadataTask(String URL, OnCompleteListener listener) {
        this.URL = URL;
        this.onCompleteListener = listener;

        executeTask();
    }

    private void executeTask() {
        Log.d(TAG, "Start task");
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse");
                try {
                    JSONObject data = response.getJSONObject("data");
                    Iterator<?> keys = data.keys();
                    while (keys.hasNext()) {
                        // Key order follows the JSON object's iterator; the HashMap does not keep
                        // it.
                        String key = (String) keys.next();
                        Gson gson = new Gson();
                        // A new Gson for each key; a value that is not an object throws
                        // JSONException, and one Gson cannot map throws JsonSyntaxException.
                        Router oRouter = gson.fromJson(data.getJSONObject(key).toString(), Router.class);
                        routers.put(key, oRouter);
                    }
                    // got metadata here
                    onCompleteListener.onComplete(true, routers);
                }
                catch (JsonSyntaxException e) {
                    // Both catches report the same failure, and routers may already hold the
                    // entries parsed before the error.
                    e.printStackTrace();
                    onCompleteListener.onComplete(false, null);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                onCompleteListener.onComplete(false, null);
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

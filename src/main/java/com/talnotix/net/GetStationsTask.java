/*
 * Fetches stations with Volley and reports them through a callback. The constructor logs the URL,
 * builds a GET request and queues it, and the response or error listener later calls onComplete. A
 * response succeeds only when its status is "ok"; Gson then turns each element of its data array
 * into a Station.
 */
package com.talnotix.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talnotix.entities.Station;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the stations that the URL asks for (the visible region of the map). The request is sent
 * from the constructor; the listener gets the list, empty when the region has none, or false on
 * any failure.
 */
public class GetStationsTask {
    private static final String TAG = "GetStationsTask";

    private final OnCompleteListener onCompleteListener;

    public GetStationsTask(String URL, OnCompleteListener listener) {
        this.onCompleteListener = listener;
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any status other than "ok" ends here with false. A missing status throws
                    // JSONException and reaches the same result through the catch.
                    if (!response.getString("status").equals("ok")) {
                        onCompleteListener.onComplete(false, null);
                        return;
                    }
                    ArrayList<Station> stations = new ArrayList<>();
                    JSONArray arrayStationJSON = response.getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < arrayStationJSON.length(); i++) {
                        // getString(i) yields each element's JSON text, and Gson maps it by field
                        // name onto Station; fields absent from the JSON keep their defaults.
                        stations.add(gson.fromJson(arrayStationJSON.getString(i), Station.class));
                    }
                    onCompleteListener.onComplete(true, stations);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The partly built list is dropped, so the listener sees false and null, never
                    // a partial list.
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse()");
                onCompleteListener.onComplete(false, null);
            }
        });

        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

/*
 * Fetches the transit lines of one router with one asynchronous GET started in the constructor,
 * and reports them through an OnCompleteListener. Each element of the response's data array
 * becomes a LineData through Gson. An ok status with a data array reports true and the list, even
 * when the array is empty. A non-ok status, a missing data key, a parse error or a network error
 * reports false with null.
 */
package com.talnotix.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.entities.LineData;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLinesTask {
    private static final String TAG = "getLinesTaskV2";
    /**
     * Base endpoint; executeTask appends the router query to this field.
     */
    String URL = "http://www.transit-api.example/api/v2-lines-get.php/";
    String router;
    private OnCompleteListener ocl;
    private ArrayList<LineData> lines;

    public GetLinesTask(String router, OnCompleteListener ocl) {
        this.router = router;
        this.ocl = ocl;

        executeTask();
    }

    public void executeTask() {
        Log.d(TAG, "Start task");
        // A new list on each run, so lines from an earlier response are not reused.
        lines = new ArrayList<LineData>();
        // the request URL
        URL += "?router=" + router;
        // With router "city" the logged URL ends in v2-lines-get.php/?router=city.
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse");
                try {
                    if (response.getString("status").equals("ok")) {
                        // get lines
                        if (response.has("data")) {
                            JSONArray arrayLineJSON = response.getJSONArray("data");
                            // A present but empty "data" array reports an empty list.
                            if (arrayLineJSON != null) {
                                LineData lineData;
                                Gson gson = new Gson();             // parse json array to classes
                                for (int i = 0; i < arrayLineJSON.length(); i++) {
                                    // Each element is handed to Gson as JSON text and mapped onto
                                    // LineData by field name.
                                    lineData = gson.fromJson(arrayLineJSON.getString(i), LineData.class);
                                    lines.add(lineData);
                                }
                                ocl.onComplete(true, lines);
                            }
                        }
                        else {
                            // "data" not received
                            ocl.onComplete(false, null);
                        }
                    }
                    else {
                        // status not ok
                        ocl.onComplete(false, null);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ocl.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures reach the listener too, so callers see the same false, null
                // result as for a bad response.
                ocl.onComplete(false, null);
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

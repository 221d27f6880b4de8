/*
 * Fetches the trips of one line on a router with one asynchronous GET started from the
 * constructor. The query adds router and lineid to the base URL passed in, and Gson parses each
 * data element into a LineTrip. Only an ok status with a non-empty data array reports true with
 * the list. A non-ok status, missing or empty data, or a parse error reports false with null. A
 * network error instead calls overviewNetworkError on the context, which must be a
 * TransportUrbanActivity for the cast to succeed.
 */
package com.talnotix.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.entities.LineTrip;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLinesTripTask {
    private static final String TAG = "getLineTripTask";
    /**
     * Read only by the error path, where it is cast to TransportUrbanActivity.
     */
    Context context;

    ArrayList<LineTrip> linesTrip;

    OnCompleteListener onCompleteListener;
    /**
     * The caller's base URL; executeTask appends its query to this field.
     */
    String URL;
    String router, lineID;

    public GetLinesTripTask(Context context, String URL, String router, String lineID, OnCompleteListener listener) {
        this.context = context;
        this.URL = URL;
        this.router = router;
        this.lineID = lineID;
        this.onCompleteListener = listener;

        executeTask();
    }

    public void executeTask() {
        Log.d(TAG, "Start task");

        linesTrip = new ArrayList<LineTrip>();
        URL += "?router=" + router;
        // Example: router "city" and line "7" give <URL>?router=city&lineid=7.
        URL += "&lineid=" + lineID;
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse()");
                try {
                    if (response.getString("status").equals("ok")) {
                        if (response.has("data")) {
                            // get lines trip
                            JSONArray arrayLineTripJSON = response.getJSONArray("data");
                            // A present but empty "data" array reports failure, as the
                            // screen has no trip to show.
                            if (arrayLineTripJSON != null && arrayLineTripJSON.length() > 0) {
                                LineTrip lineTripData;
                                Gson gson = new Gson();             // parse json array to classes
                                for (int i = 0; i < arrayLineTripJSON.length(); i++) {
                                    // Each element is read as a string and parsed by Gson into a
                                    // LineTrip by field name.
                                    lineTripData = gson.fromJson(arrayLineTripJSON.getString(i), LineTrip.class);
                                    linesTrip.add(lineTripData);
                                }
                                onCompleteListener.onComplete(true, linesTrip);
                            } else {
                                onCompleteListener.onComplete(false, null);
                            }
                        }
                        else {
                            // "data" not received
                            onCompleteListener.onComplete(false, null);
                        }
                    }
                    else {
                        // status not ok
                        onCompleteListener.onComplete(false, null);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // A missing status, a non-array data value or an element that cannot be read
                    // as a string ends here.
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse()");
                ((TransportUrbanActivity) context).overviewNetworkError();
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

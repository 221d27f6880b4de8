/*
 * Requests a taxi route between two points. The constructor stores the endpoints and the listener,
 * then builds a GET URL for the routing service and queues a Volley JSONObjectRequest on the
 * shared VolleySingleton queue. The success listener uses Gson to map the response's data object
 * to an Itinerary, caches it in the itinerary field and passes it to onTaxiDetailsSuccess. A
 * non-ok status, a JSONException or a VolleyError leads to onTaxiDetailsError.
 */
package com.talnotix.tutaxiintegration.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTaxiDetailsTask {
    private static final String TAG = "getTaxiDetailsTask";
    Context context;
    LatLng pointA, pointB;
    /**
     * Set only after a successful response, so it is null until then.
     */
    Itinerary itinerary;

    public interface OnTaxiDetailsListener {
        void onTaxiDetailsSuccess(Itinerary itinerary);

        void onTaxiDetailsError();
    }

    OnTaxiDetailsListener onCompleteListener;

    public GetTaxiDetailsTask(Context context, LatLng pointA, LatLng pointB, OnTaxiDetailsListener onCompleteListener) {
        this.context = context;
        this.pointA = pointA;
        this.pointB = pointB;
        this.onCompleteListener = onCompleteListener;
        // Called after every field is assigned because the URL and the callbacks read them.
        executeTask();
    }

    public void executeTask() {
        Log.d(TAG, "Start task");
        String URL = "http://routing-host.example/api/route-taxi.php";
        // The router value is fixed, so every request names the same router whatever the
        // coordinates.
        URL += "?router=bucuresti";
        // Each point is written as latitude,longitude, so a point at 44.43, 26.10 yields
        // from=44.43,26.10.
        URL += "&from=" + pointA.latitude + "," + pointA.longitude;
        URL += "&to=" + pointB.latitude + "," + pointB.longitude;
        // Round-trips the string through Uri.parse; the rest of the URL is built by plain
        // concatenation.
        URL = Uri.parse(URL).toString();
        Log.d(TAG, URL);
        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse()");
                        try {
                            if (response.getString("status").equals("ok")) {
                                Log.d(TAG, response.toString());
                                JSONObject itinerariesObj = response.getJSONObject("data");
                                if (itinerariesObj != null) {
                                    Gson gson = new Gson();
                                    // The data object is turned back into a string so that Gson
                                    // can map it onto Itinerary's fields.
                                    itinerary = gson.fromJson(itinerariesObj.toString(), Itinerary.class);
                                    Log.d(TAG, itinerary.toString());
                                    onCompleteListener.onTaxiDetailsSuccess(itinerary);
                                }
                            } else {
                                onCompleteListener.onTaxiDetailsError();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (onCompleteListener != null) {
                                onCompleteListener.onTaxiDetailsError();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.toString());
                onCompleteListener.onTaxiDetailsError();
            }
        });
        // Adding the request to the queue is what starts it; nothing is sent before this line.
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

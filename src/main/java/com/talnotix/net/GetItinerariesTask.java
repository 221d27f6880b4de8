/*
 * Requests route plans between two points with one asynchronous GET started from the constructor,
 * and hands the parsed Itinerary list to an OnCompleteListener. The query is built from the params
 * map plus fixed bike and taxi flags, the session language, the app version and the platform. When
 * neither date nor time is given, the current local time is used. An ok status with a non-empty
 * itineraries array reports true. Any other server answer reports false. A network error instead
 * calls overviewNetworkError on the context, which must therefore be a TransportUrbanActivity.
 */
package com.talnotix.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.managers.SessionManager;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Constants;
import com.talnotix.tucore.utils.Log;
import com.talnotix.tucore.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetItinerariesTask {
    private static final String TAG = "getItinerariesTask";
    Context context;
    ArrayList<Itinerary> itineraries;
    OnCompleteListener onCompleteListener;

    LatLng pointA;
    LatLng pointB;
    /**
     * Both are null unless given in params; they are filled with the current time only when both
     * are null.
     */
    String date, time;

    /**
     * A key missing from this map is appended to the URL as the text null.
     */
    HashMap<String, String> params;

    public GetItinerariesTask(Context context, LatLng pointA, LatLng pointB, HashMap<String, String> params, OnCompleteListener listener) {
        this.context = context;
        this.pointA = pointA;
        this.pointB = pointB;
        // if no date or time specified, use right now
        time = params.get("time");
        date = params.get("date");
        this.params = params;
        this.onCompleteListener = listener;

        executeTask();
    }

    public void executeTask() {
        Log.d(TAG, "Start task");

        // build the request URL
        String URL = Constants.URL_GET_ITINERARIES;
        URL += "?router=" + params.get("router");
        URL += "&from=" + pointA.latitude + "," + pointA.longitude;
        URL += "&to=" + pointB.latitude + "," + pointB.longitude;
        // right now if no time and date specified
        if (date == null && time == null) {
            // set date and time
            Calendar c = Calendar.getInstance();
            // hour
            time = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
            // date
            date = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
        }
        // Values are not zero-padded: minute 5 of hour 9 on day 3 of month index 1 gives time=9:5
        // and date=3.2.<year>; the +1 is there because Calendar months start at 0.
        URL += "&time=" + time + "&date=" + date;
        URL += "&timeType=" + params.get("timeType");
        URL += "&maxWalk=" + params.get("maxWalk");
        URL += "&routeType=" + params.get("routeType");
        URL += "&numRoutes=" + params.get("numRoutes");
        URL += "&bannedAgencies=" + params.get("bannedAgencies");
        URL += "&bike=true";
        URL += "&taxi=true";
        URL += "&lang=" + SessionManager.getLanguage();
        URL += "&version=" + Utils.getAppVersion(context);
        URL += "&os=android";

        URL = Uri.parse(URL).toString();
        Log.d(TAG, URL);

        // Created fresh on each run, after the URL is built.
        itineraries = new ArrayList<Itinerary>();

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse()");
                try {
                    if (response.getString("status").equals("ok")) {
                        Log.d(TAG, response.toString());
                        // get itineraries
                        JSONArray itinerariesJsonArray = response.getJSONObject("data").getJSONArray("itineraries");
                        // A missing "data" or "itineraries" throws and reports failure, and an
                        // empty array reports failure too (no route).
                        if (itinerariesJsonArray != null && itinerariesJsonArray.length() > 0) {
                            Itinerary itinerary;
                            Gson gson = new Gson();
                            for (int i = 0; i < itinerariesJsonArray.length(); i++) {
                                // Each element goes to Gson as JSON text, and Gson maps its fields
                                // onto Itinerary by name.
                                itinerary = gson.fromJson(itinerariesJsonArray.get(i).toString(), Itinerary.class);
                                itineraries.add(itinerary);
                            }
                            Log.d(TAG, itineraries.toString());
                            onCompleteListener.onComplete(true, itineraries);
                        } else {
                            onCompleteListener.onComplete(false, null);
                        }
                    }
                    else {
                        onCompleteListener.onComplete(false, null);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    if(onCompleteListener != null) {
                        onCompleteListener.onComplete(false, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cast fails unless the context given to the constructor is a
                // TransportUrbanActivity.
                Log.d(TAG, "onErrorResponse: "+error.toString());
                ((TransportUrbanActivity) context).overviewNetworkError();
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

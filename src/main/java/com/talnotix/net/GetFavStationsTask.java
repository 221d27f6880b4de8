/*
 * Loads the stations for a list of favourite ids with one asynchronous GET started from the
 * constructor, parsing each entry of the response's data array into a Station with Gson. A
 * response with status ok and a data array reports true and the list. A non-ok status, a missing
 * data key or a parse error reports false with null. A network error does not reach the listener.
 * Instead it shows the favourites screen's empty view, hides its loading view and shows a retry
 * toast, through static views on FavoriteActivity and the static context on
 * TransportUrbanActivity.
 */
package com.talnotix.net;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.entities.Station;
import com.talnotix.transporturban.FavoriteActivity;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.google.gson.Gson;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavStationsTask {
    private static final String TAG = "getStationsTask";
    ArrayList<Station> stations;
    String URL;

    public OnCompleteListener onCompleteListener;
    /**
     * Appended to the query string exactly as given, so the caller decides its format.
     */
    String ids;

    public GetFavStationsTask(String URL, String ids, OnCompleteListener listener) {
        this.URL = URL;
        this.ids = ids;
        this.onCompleteListener = listener;

        executeTask();
    }

    public void executeTask() {
        Log.d(TAG, "Start task");

        // Reset on each run, so each response fills an empty list.
        stations = new ArrayList<Station>();
        // Appends to the URL field itself; with ids "12,40" the query becomes ?ids=12,40.
        URL += "?ids=" + ids;
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse()");
                Log.d(TAG, response.toString());
                try {
                    if (response.getString("status").equals("ok")) {
                        if (response.has("data")) {
                            // get stations
                            JSONArray arrayStationJSON = response.getJSONArray("data");
                            // A present but empty "data" array reports an empty list.
                            if (arrayStationJSON != null) {
                                Station stationData;
                                Gson gson = new Gson();             // parse json array to classes
                                for (int i = 0; i < arrayStationJSON.length(); i++) {
                                    // Each element is read as a string and given to Gson, so an
                                    // object element is parsed from its JSON text.
                                    stationData = gson.fromJson(arrayStationJSON.getString(i), Station.class);
                                    stations.add(stationData);
                                }
                                onCompleteListener.onComplete(true, stations);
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
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse()");
                // These static views must exist, meaning the favourites screen has been created,
                // or this error path fails.
                FavoriteActivity.nofav.setVisibility(View.VISIBLE);
                FavoriteActivity.loading.setVisibility(View.GONE);
                Toast.makeText(TransportUrbanActivity.staticContext, TransportUrbanActivity.staticContext.getString(R.string.w_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

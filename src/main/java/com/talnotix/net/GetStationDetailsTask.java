/*
 * Loads one station's name, its live flag and the lines that serve it, grouped by key, with one
 * asynchronous GET started from the constructor. The response's data object supplies name and
 * live. Its lines object maps each key to an array, and each array entry is copied field by field
 * into a StationLine. The filled StationDetails goes to the listener with true. A non-ok status, a
 * missing field or a network error reports false with null.
 */
package com.talnotix.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotix.entities.StationDetails;
import com.talnotix.entities.StationLine;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStationDetailsTask {
    private static final String TAG = "getStationDetailsTask";
    private OnCompleteListener onCompleteListener;
    /**
     * Replaced by a new object on each executeTask call and filled in place as the response is
     * parsed.
     */
    StationDetails stationDetails;

    /**
     * Get station lines and other details.
     *
     * @param listener
     * @param stationID
     */
    public GetStationDetailsTask(int stationID, OnCompleteListener listener) {
        // The listener must be set before executeTask queues the request, since both callbacks use
        // it.
        this.onCompleteListener = listener;

        executeTask(stationID);
    }

    /**
     * Requests the details of the given station.
     *
     * @param station_id
     */
    public void executeTask(int station_id) {
        Log.d(TAG, "start");
        stationDetails = new StationDetails();
        // the request URL
        String URL = "http://www.transit-api.example/api/stops-details-get.php";
        // Example: station 1042 gives stops-details-get.php?id=1042.
        URL += "?id=" + station_id;
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse");
                try {
                    if (response.getString("status").equals("ok")) {
                        if (response.has("data")) {
                            // add the station name, if live
                            stationDetails.name = response.getJSONObject("data").getString("name");
                            // getBoolean also accepts the strings "true" and "false", so the
                            // server may send either form.
                            stationDetails.live = response.getJSONObject("data").getBoolean("live");
                            // add line data
                            JSONObject linesObject = response.getJSONObject("data").getJSONObject("lines");
                            // Each key becomes one entry in stationDetails.lines holding that
                            // key's list, e.g. {"1":[a,b]} gives two StationLine items under "1".
                            Iterator<?> keys = linesObject.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                JSONArray lineArray = linesObject.getJSONArray(key);    // lines detail array
                                ArrayList<StationLine> stationsLine = new ArrayList<StationLine>();
                                for (int i = 0; i < lineArray.length(); i++) {
                                    StationLine stationLine = new StationLine();
                                    // All five fields are read with getString, so one missing
                                    // field throws and the whole station reports failure.
                                    stationLine.id = lineArray.getJSONObject(i).getString("id");
                                    stationLine.shortname = lineArray.getJSONObject(i).getString("shortname");
                                    stationLine.name = lineArray.getJSONObject(i).getString("name");
                                    stationLine.color = lineArray.getJSONObject(i).getString("color");
                                    stationLine.time = lineArray.getJSONObject(i).getString("time");
                                    stationsLine.add(stationLine);
                                }
                                // The list is stored even when the key's array is empty.
                                stationDetails.lines.put(key, stationsLine);
                            }
                            // got station details. send them back
                            onCompleteListener.onComplete(true, stationDetails);
                        }
                    }
                    else {
                        onCompleteListener.onComplete(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                // Network failures give the listener the same false, null result as a bad
                // response.
                onCompleteListener.onComplete(false, null);
            }
        });

        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

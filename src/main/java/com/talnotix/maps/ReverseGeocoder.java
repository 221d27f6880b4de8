/*
 * Turns a map coordinate into a short place name. It sends one asynchronous reverse-geocoding GET
 * request as soon as the object is built, then reports back through OnCompleteListener. The
 * response handler reads the returned coordinates and display name and builds a history Suggestion
 * from the first comma-separated part of that name. It then overwrites the suggestion's name with
 * the street name when the address has one. A JSON parse error or a network error reports status
 * false with a null address and result, so callers must check the flag before using the values.
 */
package com.talnotix.maps;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talnotix.entities.Suggestion;
import com.talnotix.managers.SuggestionManager;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Constants;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";
    OnCompleteListener listener;
    LatLng point;
    /**
     * Filled only on the success path; it stays empty until the response arrives.
     */
    String address = "";

    /**
     * Building the object is the whole call: the request is queued here and the result arrives
     * later on the listener.
     */
    public ReverseGeocoder(LatLng point, OnCompleteListener listener) {
        this.point = point;
        this.listener = listener;

        mapquestReverseGeocode();
    }

    private void mapquestReverseGeocode() {
        String URL = "https://open.mapquestapi.com/nominatim/v1/reverse.php";
        // add the params
        URL += "?format=json";
        // Coordinates use Java's default double-to-string form, e.g. 44.43 and 26.1 give
        // lat=44.43&lon=26.1.
        URL += "&lat=" + point.latitude + "&lon=" + point.longitude;
        URL += "&key=" + Constants.KEY_MAPQUEST;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            // onResponse
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse");
                Log.d(TAG, response.toString());

                try {
                    // get Suggestion data
                    String lat = response.getString("lat");
                    String lng = response.getString("lon");
                    // The suggestion uses the coordinates the service returns, which can differ
                    // from the requested point.
                    LatLng geolocation = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

                    String name = response.getString("display_name");

                    // get the first string without country details
                    name = (Arrays.asList(name.split(",")).get(0));
                    // The suggestion is built from the first part of the display name, e.g. "Main
                    // Street, Springfield, Country" gives "Main Street"; its name may be replaced
                    // below.
                    Suggestion s = SuggestionManager.createHistorySuggestionItem(name, lat, lng, geolocation);

                    // get address
                    JSONObject addressObject = response.getJSONObject("address");
                    // A place with no "road" (a park, water) keeps the display name's first part.
                    address = addressObject.optString("road", name);
                    // The suggestion's name follows the chosen address, so the listener's address
                    // and the result's name match.
                    s.name = address;

                    listener.onComplete(true, address, s);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // A missing lat, lon, display_name or address key ends here.
                    listener.onComplete(false, null, null);
                }
            }
        }, new Response.ErrorListener() {
            // onErrorResponse
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                listener.onComplete(false, null, null);
            }
        });
        // add request in queue
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    public interface OnCompleteListener {
        /**
         * status is true only when address and result are set; on success result is the
         * Suggestion, typed as Object.
         */
        void onComplete(boolean status, String address, Object result);
    }
}

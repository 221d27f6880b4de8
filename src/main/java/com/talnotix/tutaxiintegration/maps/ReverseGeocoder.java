/*
 * Turns a coordinate into a street name with one MapQuest Nominatim reverse lookup. The lookup
 * starts from the constructor, so creating the object sends the request. The road under address in
 * the JSON response goes to the listener with success true. A JSON parse failure or a network
 * error reports false and null instead.
 */
package com.talnotix.tutaxiintegration.maps;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Constants;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder
{
    private static final String TAG = "ReverseGeocoder";
    LatLng point;
    OnCompleteListener listener;
    /**
     * Holds the road name found by the lookup; empty until a lookup succeeds.
     */
    String address = "";

    public interface OnCompleteListener
    {
        public void onComplete(boolean success, String result);
    }

    public ReverseGeocoder(LatLng point, OnCompleteListener listener)
    {
        this.point = point;
        this.listener = listener;

        mapquestReverseGeocode();

    }

    private void mapquestReverseGeocode()
    {
        String URL = "http://open.mapquestapi.com/nominatim/v1/reverse.php";

        URL += "?format=json";
        // Coordinates are appended as Java decimal strings, for example lat=45.5&lon=9.25.
        URL += "&lat="+point.latitude+"&lon="+point.longitude;
        URL += "&key=" + Constants.KEY_MAPQUEST;

        JsonObjectRequest  request = new JsonObjectRequest(Request.Method.GET,URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse");
                Log.d(TAG, response.toString());

                try{
                    String lat=response.getString("lat");
                    String lng=response.getString("lon");
                    LatLng mapquestPointResponse = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

                    String display_name=response.getString("display_name");

                    String[] display_name_tab = display_name.split(",");
                    List<String> fixedLenghtList = Arrays.asList(display_name_tab);
                    String mapquestAddress = fixedLenghtList.get(0);

                    JSONObject objAdrress = response.getJSONObject("address");

                    // Only the road is passed on, so a response whose address has no road key
                    // throws here and reports failure instead of a partial address.
                    address = objAdrress.getString("road");
                    listener.onComplete(true, address);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    listener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                listener.onComplete(false, null);

            }
        });
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance().getRequestQueue().add(request);

    }


}

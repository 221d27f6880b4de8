/*
 * Looks up the city for a device location. The constructor immediately posts the latitude and
 * longitude to the city-details endpoint through Network. The completion callback turns the first
 * record of the response's data array into a TaxiCity, caches it in currentCity and passes it to
 * the OnCityDataListener. A non-ok status, malformed JSON and a transport error all end in
 * onCityDataError.
 */
package com.talnotix.tutaxiintegration.net;

import android.location.Location;
import android.util.Log;
import android.util.Pair;

import com.talnotix.tutaxiintegration.entities.TaxiCity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.talnotix.net.Network;

public class GetCityDataTask {
    public static final String TAG = GetCityDataTask.class.getSimpleName();

    public interface OnCityDataListener {
        void onCityDataSuccess(TaxiCity city);
        void onCityDataError();
    }

    /**
     * Stays null until a successful response arrives, so getCity returns null before then or after
     * a failure.
     */
    private TaxiCity currentCity = null;
    private OnCityDataListener listener;

    public GetCityDataTask(Location mCurrentLocation, OnCityDataListener listener) {
        // Assigned before the request starts because the callbacks read it.
        this.listener = listener;
        getCurrentCity(mCurrentLocation);
    }

    public void getCurrentCity(Location mCurrentLocation) {
        ArrayList<Pair<String, String>> getClientLocationRequest = new ArrayList<>();
        // Coordinates are sent as decimal strings built by concatenation, so 44.4268 becomes
        // "44.4268".
        getClientLocationRequest.add(new Pair<String, String>("lat", mCurrentLocation.getLatitude() + ""));
        getClientLocationRequest.add(new Pair<String, String>("lng", mCurrentLocation.getLongitude() + ""));

        new Network<JSONObject>(2, "http://service-one.example/api/city-details-get.php", getClientLocationRequest, new Network.OnComplete<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    if (result.getString("status").equals("ok")) {
                        // Only index 0 is used; an empty data array makes getJSONObject throw
                        // JSONException, which is reported as an error.
                        JSONObject cityDetails = result.getJSONArray("data").getJSONObject(0);
                        currentCity = new TaxiCity(cityDetails);
                        Log.d(TAG, "Current city is: " + currentCity.toString());
                        listener.onCityDataSuccess(currentCity);
                    } else {
                        listener.onCityDataError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onCityDataError();
                }
            }

            @Override
            public void onError(int httpCode, String error) {
                listener.onCityDataError();
            }
        });
    }

    public TaxiCity getCity() {
        return this.currentCity;
    }
}

/*
 * Fetches a driver's profile. The constructor stores its arguments and immediately sends the
 * session token and driver id to the selected-driver endpoint through Network. On an ok status,
 * Gson deserializes the response's data string into a Driver, which is kept in the driver field
 * and handed to onGetDriverProfileSuccess. A non-ok status, a JSONException or a transport error
 * goes to onGetDriverProfileError.
 */
package com.talnotix.tutaxiintegration.net;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.talnotix.tutaxiintegration.entities.Driver;
import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.talnotix.net.Network;

public class GetDriverProfileTask {
    public static final String TAG = GetDriverProfileTask.class.getSimpleName();

    public interface OnGetDriverProfileListener {
        void onGetDriverProfileSuccess(Driver driver);

        void onGetDriverProfileError();
    }

    private Context context;
    private int driverId;
    private Driver driver;
    private OnGetDriverProfileListener listener;

    public GetDriverProfileTask(Context context, int driverId, OnGetDriverProfileListener listener) {
        this.context = context;
        this.driverId = driverId;
        this.listener = listener;
        // Runs last so that context, driverId and listener are set before the request or its
        // callbacks use them.
        executeTask();
    }

    private void executeTask() {
        ArrayList<Pair<String, String>> getProfileDetials = new ArrayList<>();
        String url = "https://service-one.example/api/selected-driver-get.php";
        // The token is read from the TaxiSessionManager singleton, the same manager that
        // TaxiRegisterTask calls saveToken on after registering.
        String token = TaxiSessionManager.getInstance(context).getToken();
        getProfileDetials.add(new Pair<String, String>("token", token));
        // driverId is sent as its decimal string, so 42 becomes "42".
        getProfileDetials.add(new Pair<String, String>("driverId", "" + driverId));
        new Network<JSONObject>(2, url, getProfileDetials, new Network.OnComplete<JSONObject>() {
            @Override
            public void onError(int httpCode, String error) {
                listener.onGetDriverProfileError();
            }

            @Override
            public void onComplete(JSONObject response) {
                if (response != null) {
                    Log.d(TAG, response.toString());
                    try {
                        if (response.getString("status").equals("ok")) {
                            if (response.getString("data") != null) {
                                Gson gson = new Gson();
                                // Gson parses the data value as JSON text, so its field names must
                                // match Driver's fields to be filled in.
                                driver = gson.fromJson(response.getString("data"), Driver.class);
                                Log.d(TAG, driver.toString());
                                listener.onGetDriverProfileSuccess(driver);
                            }
                        } else {
                            listener.onGetDriverProfileError();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onGetDriverProfileError();
                    }
                }
            }
        });
    }
}

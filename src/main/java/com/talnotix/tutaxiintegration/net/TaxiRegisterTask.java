/*
 * Registers the client with the taxi service. The constructor stores its context and listener and
 * runs executeTask, which builds a query-string URL from the profile held in TaxiSessionManager
 * plus the current city's hideFields value and sends it through Network. On an ok status, the
 * response's data string is saved as the session token before onTaxiRegisterSuccess is called. A
 * non-ok status, a JSONException or a transport error leads to onTaxiRegisterError.
 */
package com.talnotix.tutaxiintegration.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.talnotix.tutaxiintegration.activity.MainActivity;
import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.talnotix.net.Network;

public class TaxiRegisterTask {
    public static final String TAG = TaxiRegisterTask.class.getSimpleName();

    public interface OnTaxiRegisterListener {
        void onTaxiRegisterSuccess();
        void onTaxiRegisterError();
    }
    private ArrayList<Pair<String, String>> params = new ArrayList<>();
    Context context;
    OnTaxiRegisterListener onCompleteListener;

    public TaxiRegisterTask(Context context,
                            OnTaxiRegisterListener onCompleteListener) {
        this.context = context;
        this.onCompleteListener = onCompleteListener;
        executeTask();
    }

    private void executeTask() {
        String url = "https://service-one.example/api/client-register.php";
        // Name, surname, email and phone are percent-encoded with Uri.encode, so "Ana Maria" is
        // sent as Ana%20Maria; udid and hideFields are appended without encoding.
        url += "?name=" + Uri.encode(TaxiSessionManager.getInstance(context).getName());
        url += "&surname=" + Uri.encode(TaxiSessionManager.getInstance(context).getSurname());
        url += "&email=" + Uri.encode(TaxiSessionManager.getInstance(context).getEmail());
        url += "&phone=" + Uri.encode(TaxiSessionManager.getInstance(context).getPhone());
        url += "&udid=" + TaxiSessionManager.getInstance(context).getId();
        // Requires the context to be a MainActivity whose presenter already holds a currentCity;
        // any other context fails the cast with a ClassCastException.
        url += "&hideFields=" + ((MainActivity) context).presenter.currentCity.hideFields;
        url = Uri.parse(url).toString();
        new Network<JSONObject>(1, url, new Network.OnComplete<JSONObject>() {

            @Override
            public void onComplete(JSONObject result) {
                Log.d(TAG, "onResponse()");
                Log.d(TAG, result.toString());
                try {
                    if (result.getString("status").equals("ok")) {
                        Log.d(TAG, result.toString());
                        // The token is saved before the success callback, so the listener can rely
                        // on it already being stored.
                        TaxiSessionManager.getInstance(context).saveToken(result.getString("data"));
                        Log.d(TAG, "token saved");
                        onCompleteListener.onTaxiRegisterSuccess();
                    } else {
                        onCompleteListener.onTaxiRegisterError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onCompleteListener != null) {
                        onCompleteListener.onTaxiRegisterError();
                    }
                }
            }

            @Override
            public void onError(int httpCode, String error) {
                Log.d(TAG, "onErrorResponse: " + error);
                onCompleteListener.onTaxiRegisterError();
            }

        });
    }
}

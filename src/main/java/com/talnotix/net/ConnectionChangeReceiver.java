/*
 * A broadcast receiver that refetches the routers metadata on a connectivity change, but only when
 * the app has started and an earlier load failed. It reads and writes static state on
 * TransportUrbanActivity and its own appIsLaunched flag, and that flag must be set to true
 * elsewhere for any reload to happen. A successful fetch stores the router map on the activity and
 * clears the missing flag. A failed fetch leaves both as they are, so the next connectivity change
 * tries again.
 */
package com.talnotix.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnotix.entities.Router;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.utils.Constants;
import com.talnotix.tucore.utils.Log;

import java.util.HashMap;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "GetMetadataReceiver";
    /**
     * Set from outside; while it is false the receiver fetches nothing.
     */
    public static boolean appIsLaunched = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Passes when either network info object exists; whether it is connected is not read here.
        if (activeNetInfo != null || mobNetInfo != null) {
            Log.d(TAG, "Connection changed");
            // reload the metadata once the app runs and still needs it
            if (appIsLaunched && TransportUrbanActivity.metadataMissing) {
                getMetadata();
            }
        }
    }

    private void getMetadata() {
        new GetMetadataTask(Constants.URL_GET_METADATA, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                if (status) {
                    // The cast relies on GetMetadataTask passing a HashMap of router key to Router
                    // on success.
                    TransportUrbanActivity.routers = (HashMap<String, Router>) result;
                    TransportUrbanActivity.metadataMissing = false;
                }
            }
        });
    }
}

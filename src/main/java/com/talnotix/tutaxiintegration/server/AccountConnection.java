/*
 * Tracks whether the server has accepted this client's account, and replays any ongoing orders
 * once it has. The parser calls initAck or initNack with the server's answer to the init message,
 * and both update a status value held in a static field that all instances share. A rejection
 * starts a repeating timer that asks ServerUtils to resend the init message every 30 seconds, and
 * an acceptance stops it. For each ongoing order that has a driver, initAck fetches the driver's
 * profile over HTTP and passes the merged data to ServerUtils.recoverOrder.
 */
package com.talnotix.tutaxiintegration.server;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.talnotix.net.Network;

public class AccountConnection {
    /**
     * Values held in status; accountReady treats only ACCOUNT_PENDING as "not known yet", so
     * NOTINIT, INIT and BANNED all count as an answer.
     */
    private static final int ACCOUNT_NOTINIT = 0;
    private static final int ACCOUNT_PENDING = -1;
    private static final int ACCOUNT_INIT = 2;
    private static final int ACCOUNT_BANNED = 3;
    public static final String TAG = AccountConnection.class.getSimpleName();
    /**
     * Static so that the static initNack can restart it; each new AccountConnection replaces it,
     * and the timer calls back into the ServerUtils of the connection that built it.
     */
    private static AccountActivationTimer activationCheckTimer ;
    private final ServerUtils serverUtils;
    /**
     * Set to true by initAck and cleared by the constructor, setNotValidated and clearData.
     */
    private static boolean accountValidated = false;

    AccountConnection(ServerUtils serverUtils) {
        // A timer still running for an earlier connection is stopped before it is replaced.
        if (activationCheckTimer != null) {
            activationCheckTimer.stopTimer();
        }
        activationCheckTimer=new AccountActivationTimer();
        this.serverUtils = serverUtils;
        accountValidated = false;
        status = ACCOUNT_PENDING;//waiting for ok or nok for current connection
    }


    /**
     * The data is the JSON array of the client's orders that the server sends with a successful
     * init. A parse failure is only logged, and in that case status and the timer are left
     * untouched.
     */
    void initAck(String data) {
        try {
            Log.d(TAG,"init ack");
            final JSONArray recoverData = new JSONArray(data);
            status = ACCOUNT_INIT;
            accountValidated = true;
            activationCheckTimer.stopTimer();
            ArrayList<Integer> ordersAvailable = new ArrayList<>();
            for (int i = 0; i < recoverData.length(); i++) {
                JSONObject order = recoverData.getJSONObject(i);
                // Orders with an empty id_driver have no driver assigned yet and are skipped.
                if (order.getString("id_driver").length() > 0) {
                    // The nested drivers list is dropped before the order is logged and later
                    // merged into the profile data.
                    order.remove("drivers");
                    Log.d(TAG,order.toString());
                    if (order.getString("status").equalsIgnoreCase("ongoing")) {
                        // getInt accepts the id_driver string here because org.json converts
                        // numeric strings.
                        requestAdditionalProfileInfo(order.getInt("id_driver"), order);
                        ordersAvailable.add(order.getInt("id"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String banDate = "";

    /**
     * Scans the error entries and acts on the first one whose msg matches a known case. If an
     * entry lacks msg it is skipped, and if no entry matches, status stays ACCOUNT_NOTINIT with no
     * retry timer.
     */
    static void initNack(final JSONArray data, String date) {
        status = ACCOUNT_NOTINIT;
        for (int i = 0; i < data.length(); i++) {
            JSONObject rec;
            try {
                rec = data.getJSONObject(i);
            } catch (JSONException e) {
                // an entry that is not an object ends the scan
                e.printStackTrace();
                return;
            }
            try {
                if (rec.getString("msg").equalsIgnoreCase("User not activated!")) {
                    // startTimer ignores the call if the timer is already running, so repeated
                    // rejections do not stack extra retries.
                    activationCheckTimer.startTimer();
                    status = ACCOUNT_NOTINIT;
                    return;
                }
                if (rec.getString("msg").equalsIgnoreCase("User banned")) {
                    setBanned(date);
                    activationCheckTimer.startTimer();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static String getBannedDate() {
        return banDate;
    }

    /**
     * The date is the error message's optional data field, so it is an empty string when the
     * server sent none.
     */
    private static void setBanned(String date) {
        status = ACCOUNT_BANNED;
        banDate = date;
    }

    public static boolean isBanned() {
        return status == ACCOUNT_BANNED;
    }

    /**
     * Posts the session token and the driver id to the profile endpoint, then copies the order's
     * own fields into the returned data so that recoverOrder gets a single object.
     */
    private void requestAdditionalProfileInfo(int id_driver, final JSONObject partialInfo) {

        ArrayList<Pair<String, String>> getProfileDetials = new ArrayList<>();
        String url = "https://api.taxi.example/api/selected-driver-get.php";
        String token = TaxiSessionManager.getInstance(serverUtils.clientTaxiClient).getToken();
        getProfileDetials.add(new Pair<String, String>("token", token));
        getProfileDetials.add(new Pair<String, String>("driverId", "" + id_driver));

        // Failures in onError, a null result and any non-ok status are all dropped without a
        // retry.
        new Network<JSONObject>(2, url, getProfileDetials, new Network.OnComplete<JSONObject>() {
            @Override
            public void onError(int httpCode, String error) {
            }

            @Override
            public void onComplete(JSONObject result) {
                if (result != null) {
                    Log.d(TAG, result.toString());
                    try {
                        if (result.getString("status").equals("ok")) {
                            JSONObject jsonObject = result.getJSONObject("data");
                            // If any one of these order fields is missing, a JSONException
                            // abandons the whole merge and recoverOrder is not called.
                            jsonObject.put("id_order", partialInfo.getInt("id"));
                            jsonObject.put("id_driver", partialInfo.getInt("id_driver"));
                            jsonObject.put("duration", partialInfo.getInt("eta"));
                            jsonObject.put("lat", partialInfo.getDouble("lat"));
                            jsonObject.put("lng", partialInfo.getDouble("lng"));
                            jsonObject.put("address", partialInfo.getString("address"));
                            jsonObject.put("tips", partialInfo.getString("tips"));
                            jsonObject.put("id_client", partialInfo.getString("id_client"));
                            jsonObject.put("date", partialInfo.getString("date"));
                            jsonObject.put("observations", partialInfo.getString("observations"));
                            jsonObject.put("destination", partialInfo.getString("destination"));
                            jsonObject.put("order_type", partialInfo.getString("order_type"));

                            String dateString = partialInfo.getString("date");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Fallback used when the date does not match the pattern: half a
                            // second from now.
                            long timeout = System.currentTimeMillis() + 500;
                            try {
                                Date date = sdf.parse(dateString);
                                timeout = date.getTime();
                                // The timeout is the order date plus the eta in milliseconds; for
                                // an eta of 7 it is the parsed time + 420000.
                                timeout += partialInfo.getInt("eta") * 60 * 1000;// eta is in minutes
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            jsonObject.put("timeout", timeout);
                            serverUtils.recoverOrder(id_driver, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void setNotInit() {
        status = ACCOUNT_NOTINIT;
    }

    public static boolean isValidated() {
        return accountValidated;
    }

    public static void setNotValidated() {
        accountValidated = false;
    }

    public static void setValidated() {
        accountValidated = true;
    }

    /**
     * Repeating retry of the account init while startedTimer is true.
     */
    private class AccountActivationTimer {
        private long timeout = 10;

        /**
         * Created with no arguments, so it posts to the looper of the thread that constructs the
         * AccountConnection.
         */
        final Handler timerHandler = new Handler();

        final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {

                // A run that was already queued when stopTimer was called does nothing further.
                if (!startedTimer) {
                    stopTimer();
                } else {
                    Log.d(TAG, "Try account reinit");
                    serverUtils.accountReinit();
                    // Reposts itself, so the init is resent every timeout seconds until stopTimer.
                    timerHandler.postDelayed(timerRunnable, timeout * 1000);
                }
            }
        };
        boolean startedTimer = false;

        AccountActivationTimer() {
            // The retry period is 30 seconds, which replaces the field's initial 10.
            timeout = 30;
        }

        void stopTimer() {
            startedTimer = false;
            timerHandler.removeCallbacks(timerRunnable);
        }

        void startTimer() {
            if (!startedTimer) {
                startedTimer = true;
                Log.d(TAG, "CustomTimerButton " + timeout);
                timerHandler.postDelayed(timerRunnable, timeout * 1000);
            }
        }
    }

    /**
     * Static, so isBanned and accountReady reflect the most recent connection no matter which
     * instance set it.
     */
    static private int status = ACCOUNT_NOTINIT;

    public static boolean accountReady() {
        return status != ACCOUNT_PENDING;//if pending wait untill we know
    }

    /**
     * Puts status back to pending, so accountReady stays false until the next ack or nack arrives.
     */
    public static void clearData() {
        accountValidated = false;
        status=ACCOUNT_PENDING;
    }
}

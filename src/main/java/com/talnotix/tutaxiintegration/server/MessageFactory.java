/*
 * Builds the text frames the client sends over the socket. Every builder puts its fields into a
 * data object and passes it to putHeader, which wraps it as {timestamp, type, data} and returns
 * the JSON string. A JSONException while filling fields is only logged, so the frame is still
 * returned with whatever fields were set before the failure.
 */
package com.talnotix.tutaxiintegration.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
    public static final String TAG = MessageFactory.class.getSimpleName();

    /**
     * Message type codes written into the envelope's type field; the server's replies are matched
     * by ServerMessageParser on their own codes.
     */
    private static final int CLIENT_INIT_ORDER = 2;
    private static final int CLIENT_CANCEL_ORDER = 9;
    private static final int CLIENT_CANCEL_DRIVER = 28;
    private static final int CLIENT_CONFIRM_TAXI = 7;
    private static final int CONFIRM_PENDING_DRIVER = 35;
    private static final int CHAT_UTIL_SERVER = 26;//packets send or recieved  by client && server

    /**
     * Shared with ServerMessageParser, which routes both ok and error replies of type 0 to
     * AccountConnection.
     */
    final static int INIT_TYPE = 0;
    static final String TYPE = "type";
    final static String DATA = "data";


    /**
     * The timestamp is taken in milliseconds when the frame is built, not when it is sent.
     */
    private static String putHeader(int type, JSONObject data) {
        long timestamp = System.currentTimeMillis();
        JSONObject message = new JSONObject();
        try {
            message.put("timestamp", timestamp);
            message.put("type", type);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, message.toString());
        return message.toString();
    }

    /**
     * The payload carries the session token, the name and surname joined by one space, and the
     * session id as udid. ServerUtils sends it on connect and on each activation retry.
     */
    static String createInitMessage(Context context, String token) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("token", token);
            dataMessage.put("type", 1);
            dataMessage.put("name", TaxiSessionManager.getInstance(context).getName() + " " + TaxiSessionManager.getInstance(context).getSurname());
            dataMessage.put("udid", TaxiSessionManager.getInstance(context).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(INIT_TYPE, dataMessage);
    }

    public static String sendChatMessage(int id_order, String message) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("id_order", id_order);
            dataMessage.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(CHAT_UTIL_SERVER, dataMessage);
    }

    /**
     * Builds the order request with device details, the pickup point and the options. Order type,
     * payment method and tips are always sent as 1, 0 and 0.
     */
    public static String clientInitOrderTaxi(Context ctx, double lat, double lng, String address, String nr,
                                             String block, String scara, String observations,
                                             JSONObject destination, JSONObject options, int premium, boolean start) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("os", "Android");
            dataMessage.put("version", getApplicationVersionName(ctx));
            dataMessage.put("model", Build.MODEL);
            dataMessage.put("lat", lat);
            dataMessage.put("lng", lng);
            dataMessage.put("address", address);
            dataMessage.put("nr", nr);
            // The scara argument is written under building and block under unit.
            dataMessage.put("building", scara);
            dataMessage.put("unit", block);
            // The destination object goes under dest, while destination is always sent as an empty
            // string.
            dataMessage.put("dest", destination);
            dataMessage.put("destination", "");
            dataMessage.put("opt", options);
            dataMessage.put("order_type", 1);
            dataMessage.put("payment_method_id", 0);
            dataMessage.put("observations", observations);
            dataMessage.put("tips", 0);
            dataMessage.put("premium", premium);
            // The boolean is sent as the string "1" or "0".
            dataMessage.put("payInitialDistance", start ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, dataMessage.toString());
        return putHeader(CLIENT_INIT_ORDER, dataMessage);
    }

    public static String clientCancelOrder(int id_order) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("id_order", id_order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(CLIENT_CANCEL_ORDER, dataMessage);
    }

    public static String serverSendCancelDriver(int id_order, int id_driver) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("id_order", id_order);
            dataMessage.put("id_driver", id_driver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(CLIENT_CANCEL_DRIVER, dataMessage);
    }

    /**
     * ServerMessageParser sends this frame and then clientAcceptedOrder for the same order and
     * driver.
     */
    public static String clientConfirmPendingDriver(int id_order, int id_driver) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("id_order", id_order);
            dataMessage.put("id_driver", id_driver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(CONFIRM_PENDING_DRIVER, dataMessage);
    }

    public static String clientAcceptedOrder(int id_order, int id_driver) {
        JSONObject dataMessage = new JSONObject();
        try {
            dataMessage.put("id_order", id_order);//Confirm
            dataMessage.put("id_driver", id_driver);//Confirm
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return putHeader(CLIENT_CONFIRM_TAXI, dataMessage);
    }

    /**
     * Reads versionName as a number, so "2.5" gives 2.5; a name that is not a plain decimal such
     * as "2.5.1", or a package that is not found, gives 0.0.
     */
    public static double getApplicationVersionName(Context context) {
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return Double.parseDouble(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //should not happen
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }
}

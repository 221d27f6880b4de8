/*
 * Turns each text frame from the server into calls on ServerUtils, AccountConnection and the main
 * activity. A frame is parsed as JSON and routed by its status: error frames go to the account
 * rejection handler, and ok frames are routed by their numeric type. Each handler parses the data
 * payload again and posts its screen changes with runOnUiThread. A malformed frame or a missing
 * field is logged or dropped and is never passed on.
 */
package com.talnotix.tutaxiintegration.server;

import android.util.Log;

import com.talnotix.tutaxiintegration.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerMessageParser {
    public static final String TAG =
            ServerMessageParser.class.getSimpleName();
    private final ServerUtils su;

    ServerMessageParser(ServerUtils serverUtils) {
        this.su = serverUtils;
    }

    /**
     * Frames that are not JSON, lack status, or have a status other than ok or error are ignored.
     */
    private void processMessage(String message) {
        Log.d(TAG, ".processMessage. " + message);
        try {
            JSONObject msg = new JSONObject(message);

            if (msg.getString("status").equalsIgnoreCase("error")) {
                processErrorMessages(msg);
            } else if (msg.getString("status").equalsIgnoreCase("ok")) {
                processOkMessages(msg);
            }
        } catch (JSONException e) {
            return;
        }
    }

    private void processOkMessages(JSONObject msg) {
        try {
            int type = msg.getInt("type");
            // getString turns a nested object or array into its JSON text, so each handler can
            // parse data again by itself.
            final String data = msg.getString("data");
            switch (type) {
                // After the account is accepted, the pending taxi order is placed with the
                // activity's current origin and search text.
                case MessageFactory.INIT_TYPE:
                    su.accountConnection.initAck(data);
                    processInitMessage();
                    break;
                case 2:
                    processOrderConfirmation(data);
                    break;
                case 11:
                    Log.d(TAG, "no drivers");
                    break;
                case 12:
                    processDriverConfirmation(data);
                    //notify server that you are interested in a driver for order until id or timeout
                    break;
                case 6:
                    driverUpdateLocation(data);
                    break;
                case 19:
                    processDriverNotPresent(data);
                    break;
                case 15:
                    processDriverBuzz(data);
                    break;
                case 27:
                    processChatMessage(data);
                    break;
                case 29:
                    processPickUpMessage(data);
                    break;
                case 25:
                    processLateOneMinMessage(data);
                    break;
                case 30:
                    processDropMessage(data);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processInitMessage() {
        Log.d(TAG, "processInitMessage");
        Log.d(TAG,"sending order");
        su.clientTaxiClient.presenter.onPlaceTaxiOrder(su.clientTaxiClient.getContext(), su.clientTaxiClient.from, su.clientTaxiClient.searchA.getText().toString());
    }

    private void processDropMessage(String data) {
        Log.d(TAG, ".processDropMessage. " + data);
        try {
            JSONObject info = new JSONObject(data);
            int id_driver = info.getInt("id_driver");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only init rejections are handled; a frame without an errors array throws and is only logged.
     */
    private void processErrorMessages(JSONObject msg) {
        try {
            int type = msg.getInt("type");
            JSONArray data = msg.getJSONArray("errors");
            // The optional data field holds the ban date, and an empty string is used when it is
            // absent.
            String date = msg.optString("data", "");
            switch (type) {
                case MessageFactory.INIT_TYPE:
                    AccountConnection.initNack(data, date);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processLateOneMinMessage(String data) {
        Log.d(TAG, "processLateOneMinMessage");
        Log.d(TAG, ".processLateOneMinMessage. " + data);
        // Posted to the UI thread so the dialog is shown there whichever thread delivered the
        // frame.
        su.clientTaxiClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                su.clientTaxiClient.showLateDialog();
            }
        });

    }

    private void processDriverBuzz(String data) {
        Log.d(TAG, "processDriverBuzz");
        Log.d(TAG, ".processDriverBuzz. " + data);
        su.clientTaxiClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                su.clientTaxiClient.showBuzzDialog();
            }
        });


    }

    private void processDriverNotPresent(String data) {
        Log.d(TAG, ".processDriverBuzz. " + data);
        su.clientTaxiClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                su.clientTaxiClient.showDriverCancelDialog();
            }
        });
    }

    private void processPickUpMessage(String data) {
        Log.d(TAG, ".driverPickUpMessage. " + data);
        // The order is marked inactive right away on the calling thread, before the dialog is
        // posted.
        su.clientTaxiClient.orderActive=false;
        su.clientTaxiClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                su.clientTaxiClient.showOrderFinishedDialog();
            }
        });
    }

    private void driverUpdateLocation(String data) {
        Log.d(TAG, ".driverUpdateLocation. " + data);
        try {
            // If id_driver, lat or lng is missing, the frame throws and the marker is not moved.
            final JSONObject info = new JSONObject(data);
            int id_driver = info.getInt("id_driver");
            final double lat = info.getDouble("lat");
            final double lng = info.getDouble("lng");


            Log.d(TAG,".driverUpdateLocation. " +  data);

            su.clientTaxiClient.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    su.clientTaxiClient.updateTaxiPosition(new LatLng(lat, lng));
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processChatMessage(String data) {
        Log.d(TAG, ".processChatMessage. " + data);
        try {
            JSONObject info = new JSONObject(data);
            int id_order = info.getInt("id_order");
            String message = info.getString("message");
//TODO chat

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the server's order id, then on the UI thread shows the search progress and starts the
     * countdown from the current city's searching time.
     */
    private void processOrderConfirmation(String data) {
        Log.d(TAG, ".processOrderConfirmation. " + data);
        try {
            JSONObject info = new JSONObject(data);
            su.orderId = info.getInt("orderId");
            su.clientTaxiClient.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    su.clientTaxiClient.showProgressDialog(su.clientTaxiClient.getString(R.string.taxi_searching), true);
                    su.clientTaxiClient.presenter.onStartCountDown(su.clientTaxiClient.presenter.currentCity.searchingTime, 1L);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the offered driver automatically. All three fields are read before anything is sent,
     * so a frame that is missing one of them sends nothing.
     */
    private void processDriverConfirmation(String data) {
        Log.d(TAG, ".processDriverConfirmation. " + data);
        try {
            JSONObject info = new JSONObject(data);
            int id_order = info.getInt("id_order");
            int id_driver = info.getInt("id_driver");
            int duration = info.getInt("duration");
            // The pending-driver confirmation is queued first and the acceptance second, both for
            // the same order and driver.
            su.sendTextMessage(MessageFactory.clientConfirmPendingDriver(id_order, id_driver));
            su.sendTextMessage(MessageFactory.clientAcceptedOrder(id_order, id_driver));

            su.driverId = id_driver;
            su.clientTaxiClient.orderActive = true;
            // The driver's duration is stored in the presenter before the UI work is posted.
            su.clientTaxiClient.presenter.currentTaxiDuration = duration;

            su.clientTaxiClient.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    su.clientTaxiClient.hideProgressDialog();
                    su.clientTaxiClient.presenter.onGetDriverDetails(su.clientTaxiClient.getContext(), su.driverId);
                    su.clientTaxiClient.presenter.onStopCountDown();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point used by ServerUtils for each raw text frame read from the socket.
     */
    void processServerResponse(String serverResponse) {
        processMessage(serverResponse);
    }

}

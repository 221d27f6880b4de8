/*
 * Places a taxi order for a given location. The constructor stores the context, location and
 * address and runs executeTask. That method either rejects a placeholder address with a toast, or
 * builds an order message through MessageFactory and sends it as text through the ServerUtils
 * singleton. The destination and options JSON objects are fixed defaults: the destination fields
 * are empty and every option is 0.
 */
package com.talnotix.tutaxiintegration.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talnotix.tutaxiintegration.R;
import com.talnotix.tutaxiintegration.server.MessageFactory;
import com.talnotix.tutaxiintegration.server.ServerUtils;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceTaxiOrder {
    public static final String TAG = PlaceTaxiOrder.class.getSimpleName();
    String orderMessage;
    Context context;
    String address;
    LatLng location;

    public PlaceTaxiOrder(Context context, LatLng location, String address) {
        this.context = context;
        this.location = location;
        this.address = address;
        executeTask();
    }

    public void executeTask() {
        // An address equal to the sl_point_on_map string counts as no real location; the user sees
        // C_NO_LOCATION and no message is built or sent.
        if (address.equalsIgnoreCase(context.getString(R.string.sl_point_on_map))) {
            Toast.makeText(context, context.getString(R.string.C_NO_LOCATION), Toast.LENGTH_SHORT).show();
        } else {
            JSONObject opt = new JSONObject();
            JSONObject dest = new JSONObject();
            try {
                dest.put("type", 2);
                dest.put("address", "");
                dest.put("lat", "");
                dest.put("lng", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                opt.put("ac", 0);
                opt.put("smoking", 0);
                opt.put("animal", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderMessage = MessageFactory.clientInitOrderTaxi(context,location.latitude, location.longitude, address, "", "", "", "", dest, opt, 1, false);
            Log.d(TAG, "order message: " + orderMessage);
            sendOrderRequest();
        }
    }

    public void sendOrderRequest() {
        // orderMessage is set only by executeTask, so calling this before that, or after the
        // placeholder case, sends nothing.
        if (orderMessage!= null) {
            ServerUtils.getInstance().sendTextMessage(orderMessage);
        }
    }
}

package com.talnotix.tutaxiintegration.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.talnotix.tutaxiintegration.R;
import com.talnotix.tutaxiintegration.activity.MainActivity;
import com.talnotix.tutaxiintegration.server.MessageFactory;
import com.talnotix.tutaxiintegration.server.ServerUtils;

/**
 * The taxi screen's dialogs. One progress dialog is kept at a time; showing another replaces it.
 */
public class Dialogs {

    private static ProgressDialog progress;

    /**
     * With showButton, the dialog's button cancels the order (the searching dialog).
     */
    public static void showProgress(Context context, String message, final ServerUtils server, boolean showButton) {
        hideProgress();
        progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(false);
        if (showButton) {
            final MainActivity activity = (MainActivity) context;
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.taxi_cancel_order),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder(activity, server);
                        }
                    });
        }
        progress.show();
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public static void showOrderFinishedDialog(MainActivity activity) {
        showMessage(activity, R.string.taxi_finished_description);
    }

    public static void showBuzzDialog(MainActivity activity) {
        showMessage(activity, R.string.taxi_buzz_description);
    }

    public static void showLateDialog(MainActivity activity) {
        showMessage(activity, R.string.taxi_late_description);
    }

    public static void showDriverCancelDialog(MainActivity activity) {
        showMessage(activity, R.string.taxi_driver_cancel_description);
    }

    public static void showCancelOrderDialog(final MainActivity activity, final ServerUtils server) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.taxi_cancel_question)
                .setPositiveButton(R.string.taxi_cancel_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(activity, server);
                    }
                })
                .setNegativeButton(R.string.taxi_keep_order, null)
                .show();
    }

    /**
     * Shown when the search time ran out without a driver. Trying again sends the order once
     * more on the open connection; the other button cancels it.
     */
    public static void showTryAgainDialog(final MainActivity activity, final ServerUtils server) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.taxi_try_again_question)
                .setCancelable(false)
                .setPositiveButton(R.string.taxi_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showProgressDialog(activity.getString(R.string.taxi_placing_order), false);
                        activity.presenter.onPlaceTaxiOrder(activity, activity.from, activity.searchA.getText().toString());
                    }
                })
                .setNegativeButton(R.string.taxi_cancel_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(activity, server);
                    }
                })
                .show();
    }

    /**
     * Before a driver is assigned the order is cancelled and the connection closed, so that
     * Order places a new one (an order is sent on the init of a connection). After it the
     * driver is cancelled and the screen closes.
     */
    private static void cancelOrder(MainActivity activity, ServerUtils server) {
        activity.presenter.onStopCountDown();
        if (activity.orderActive) {
            server.sendTextMessage(MessageFactory.serverSendCancelDriver(server.orderId, server.driverId));
            activity.orderActive = false;
            activity.finish();
        } else {
            server.sendTextMessage(MessageFactory.clientCancelOrder(server.orderId));
            server.stopServer();
        }
    }

    private static void showMessage(MainActivity activity, int message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

/*
 * Declares the two interfaces that link MainActivity and MainPresenter: View holds the screen
 * updates and dialogs the presenter drives, and Presenter holds the network requests and countdown
 * that the view can start.
 */
package com.talnotix.tutaxiintegration.activity;

import android.content.Context;
import android.location.Location;

import com.talnotix.tucore.entities.TaxiMetadataData;
import com.talnotix.tutaxiintegration.entities.Driver;
import com.google.android.gms.maps.model.LatLng;

/**
 * This specifies the contract between the view and the presenter.
 */
public class MainContract {

    /**
     * View methods
     */
    interface View {

        /**
         * Update taxi details
         *
         * @param taxiData       price and logo data from taxi company
         * @param travelDistance total travel distance
         */
        void updateTaxiDetails(TaxiMetadataData taxiData, int travelDistance);

        void showDriverDetails(Driver driverDetails, int currentDuration);

        void showNetworkError();

        /**
         * Called with each new taxi position; MainActivity adds a marker on the first call and
         * moves it on later ones.
         */
        void updateTaxiPosition(LatLng location);

        void showBuzzDialog();

        void showLateDialog();

        void showDriverCancelDialog();

        void showOrderFinishedDialog();

        void showCancelOrderDialog();

        /**
         * showButton is passed through unchanged to the progress dialog.
         */
        void showProgressDialog(String message, boolean showButton);

        void hideProgressDialog();

        /**
         * The presenter uses this context to start the server, so it must be the activity itself.
         */
        Context getContext();

        void updateOrderButton(boolean canOrder);

        void showTryAgainDialog();
    }

    interface Presenter {

        void onTaxiDetails(Context ctx, LatLng pointA, LatLng pointB);

        void onPlaceTaxiOrder(Context ctx, LatLng origin, String address);

        void onGetDriverDetails(Context ctx, int driverId);

        void onGetCurrentCity(Location location);

        void onTaxiRegister(Context ctx);

        /**
         * When the countdown ends, the presenter hides the progress dialog and offers a retry.
         */
        void onStartCountDown(long millis, long interval);

        void onStopCountDown();
    }
}

/*
 * Sits between MainActivity and the network tasks. Most request methods start a task with this
 * presenter as its listener, and each success or error callback becomes a View call. The
 * constructor renders the launch itinerary at once, or the error panel when none was given.
 * Registration success starts the ServerUtils server for the activity, city data success enables
 * ordering, and a finished countdown hides the progress dialog and offers a retry.
 */
package com.talnotix.tutaxiintegration.activity;

import android.content.Context;
import android.location.Location;

import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tutaxiintegration.entities.Driver;
import com.talnotix.tutaxiintegration.entities.TaxiCity;
import com.talnotix.tutaxiintegration.net.GetCityDataTask;
import com.talnotix.tutaxiintegration.net.GetDriverProfileTask;
import com.talnotix.tutaxiintegration.net.GetTaxiDetailsTask;
import com.talnotix.tutaxiintegration.net.PlaceTaxiOrder;
import com.talnotix.tutaxiintegration.net.TaxiRegisterTask;
import com.talnotix.tutaxiintegration.server.ServerUtils;
import com.talnotix.tutaxiintegration.utils.CountDown;
import com.google.android.gms.maps.model.LatLng;

/**
 * This is a Presenter class, at his constructor you receive the view.
 * The purpose of this class is to act as a middleman between Data and View.
 */
public class MainPresenter implements MainContract.Presenter,
        TaxiRegisterTask.OnTaxiRegisterListener,
        GetTaxiDetailsTask.OnTaxiDetailsListener,
        GetDriverProfileTask.OnGetDriverProfileListener,
        GetCityDataTask.OnCityDataListener,
        CountDown.OnCountDown {

    private MainContract.View view;
    private CountDown timer;
    private Itinerary itinerary;
    /**
     * Starts at 0; showDriverDetails shows this value with a " min" suffix.
     */
    public int currentTaxiDuration = 0;
    /**
     * Stays null until onCityDataSuccess stores the city for the latest location fix.
     */
    public TaxiCity currentCity;

    MainPresenter(MainContract.View view, Itinerary itinerary) {
        this.itinerary = itinerary;
        this.view = view;
        if(itinerary != null) {
            // The distance is in metres; the activity rounds it up to one decimal in kilometres
            // for display.
            view.updateTaxiDetails(itinerary.metadata.taxi, itinerary.distance);
        } else {
            view.showNetworkError();
        }
    }

    @Override
    public void onTaxiRegisterSuccess() {
        // The context is cast to MainActivity, so this requires the view to be that activity.
        ServerUtils.getInstance().startServer((MainActivity)view.getContext());
    }

    @Override
    public void onTaxiRegisterError() {
        this.view.showNetworkError();
        // The error panel is shown first, then the "placing order" progress dialog is dismissed.
        this.view.hideProgressDialog();
    }

    @Override
    public void onTaxiRegister(Context ctx) {
        new TaxiRegisterTask(ctx, this);
    }

    @Override
    public void onTaxiDetails(Context ctx, LatLng pointA, LatLng pointB) {
        new GetTaxiDetailsTask(ctx, pointA, pointB, this);
    }

    @Override
    public void onPlaceTaxiOrder(Context context, LatLng origin, String address) {
        // No listener is passed here, so no result from this task comes back to the presenter.
        new PlaceTaxiOrder(context, origin, address);
    }

    @Override
    public void onGetDriverDetails(Context context, int driverId) {
        new GetDriverProfileTask(context, driverId, this);
    }

    @Override
    public void onGetCurrentCity(Location location) {
        new GetCityDataTask(location, this);
    }

    @Override
    public void onStartCountDown(long millis, long interval) {
        // The timer is kept in a field so that onStopCountDown can stop it; onCountDownFinished
        // runs when it ends.
        timer = new CountDown(millis, interval, this);
        timer.startTimer();
    }

    @Override
    public void onStopCountDown() {
        // The null check covers a stop request that comes before any countdown was started.
        if( timer != null )
            timer.stopTimer();
    }

    @Override
    public void onTaxiDetailsSuccess(Itinerary itinerary) {
        // Replaces the launch itinerary with the newly fetched one before the view is updated.
        this.itinerary = itinerary;
        this.view.updateTaxiDetails(itinerary.metadata.taxi, itinerary.distance);
    }

    @Override
    public void onTaxiDetailsError() {
        this.view.showNetworkError();
    }

    @Override
    public void onGetDriverProfileSuccess(Driver driver) {
        this.view.showDriverDetails(driver, currentTaxiDuration);
    }

    @Override
    public void onGetDriverProfileError() {
        this.view.showNetworkError();
    }

    @Override
    public void onCountDownFinished() {
        this.view.hideProgressDialog();
        this.view.showTryAgainDialog();
    }

    @Override
    public void onCityDataSuccess(TaxiCity cityData) {
        currentCity = cityData;
        // This is the only place shown that enables the order button, which init leaves disabled.
        this.view.updateOrderButton(true);

    }

    @Override
    public void onCityDataError() {
        // A failed city lookup shows the error panel and leaves the order button disabled.
        this.view.showNetworkError();
    }

}

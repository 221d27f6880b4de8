/*
 * Runs the taxi order screen. On launch it may read start and end points from a view intent's
 * query and an itinerary from the "bundle" extra. It then binds the views and sets up the map,
 * location tracking and notifications, and creates the presenter last. The presenter calls back
 * through the MainContract.View methods to show prices, driver details, the taxi marker and
 * dialogs. Each location fix updates the shared BaseActivity.currentLocation and asks the
 * presenter for city data, whose success enables ordering. The order button either registers the
 * user first or starts the ServerUtils singleton directly, and orderActive decides whether back
 * asks to cancel or leaves.
 */
package com.talnotix.tutaxiintegration.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotix.tucore.BaseActivity;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.entities.TaxiMetadataData;
import com.talnotix.tucore.utils.CoreDialogs;
import com.talnotix.tucore.utils.GPSLocation;
import com.talnotix.tutaxiintegration.R;
import com.talnotix.tutaxiintegration.entities.Driver;
import com.talnotix.tutaxiintegration.manager.NotificationController;
import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;
import com.talnotix.tutaxiintegration.maps.MapUtils;
import com.talnotix.tutaxiintegration.server.ServerUtils;
import com.talnotix.tutaxiintegration.utils.Dialogs;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;

import ro.talnotix.net.ImageDownload;

public class MainActivity extends BaseActivity implements
        MainContract.View {
    public static final String TAG = MainActivity.class.getSimpleName();

    private FloatingActionButton fab;
    public TextView searchA, searchB;
    public ProgressBar loadingA, loadingB, loadingDetails;

    public Button orderTaxi;
    public LinearLayout driverDetails, error, llDetails;
    public RelativeLayout taxiDetails;
    public TextView price, priceKm, distance, errorTitle, errorDesc;
    public ImageView taxiIcon, errorLoading, addressPin;
    /**
     * Set only by an ACTION_VIEW launch that carries a data string: from needs "start" somewhere
     * in that string, and to is parsed whenever data is present, so both can stay null.
     */
    public LatLng from, to;
    /**
     * Set to false in onCreate; while true, both the back key and the toolbar up button open the
     * cancel dialog instead of leaving the screen.
     */
    public boolean orderActive;
    public Itinerary itinerary;
    /**
     * The ServerUtils singleton; it is handed to the progress, cancel and try-again dialogs, and
     * its orderId tags the announcement notifications.
     */
    public ServerUtils server;
    public MainPresenter presenter;
    public NotificationController notificationController;
    /**
     * Null until the first taxi position arrives; once set, it marks that marker has been added,
     * so later positions only move that marker.
     */
    private MarkerOptions markerOptions;
    private Marker marker;
    MapUtils mapUtils;
    /**
     * Created once in setupLocation, connected in onResume and disconnected in onPause and
     * onDestroy, so fixes are only requested while the screen is in the foreground.
     */
    private GPSLocation myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupToolbar, init and setupMap, which all look up views or fragments
        // from this layout.
        setContentView(R.layout.activity_main);

        server = ServerUtils.getInstance();
        orderActive = false;

        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getBundleExtra("bundle");
            if (extras != null) {
                // Gives the bundle the class loader that knows Itinerary, so getSerializable below
                // can rebuild it.
                extras.setClassLoader(Itinerary.class.getClassLoader());
            }

            String dataString = intent.getDataString();
            Log.d(TAG, "dataString: " + dataString);
            if(Intent.ACTION_VIEW.equals(intent.getAction())) {
                if (dataString != null) {
                    Uri uri = Uri.parse(dataString);
                    // The start point is optional and guarded by a substring test on the whole
                    // data string, while the end point is always parsed.
                    if (dataString.contains("start")) {
                        from = parseUri(uri, "start");
                    }
                    to = parseUri(uri, "end");
                }
                // The itinerary is only read for ACTION_VIEW launches that carry the bundle.
                // Otherwise it stays null and the presenter shows the network error panel.
                if (extras != null) {
                    itinerary = (Itinerary) extras.getSerializable("itinerary");
                }
            }
        }

        setupToolbar();

        init();

        setupMap();

        setupLocation(this);

        setUpNotificationSystem();

        // Created last because its constructor at once calls updateTaxiDetails or
        // showNetworkError, which need the views bound in init.
        presenter = new MainPresenter(this, itinerary);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is in the background; onResume reconnects the
        // same tracker.
        if(myLocation != null) {
            myLocation.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(myLocation != null) {
            myLocation.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Announcement notifications posted by the buzz, late and driver-cancel dialogs are
        // removed once the screen is no longer visible.
        notificationController.clearNotifications();
    }

    @Override
    protected void onDestroy() {
        notificationController.clearNotifications();
        super.onDestroy();
        // Here the server is stopped without checking isConnected, unlike onBackPressed.
        server.stopServer();
        if(myLocation != null) {
            myLocation.disconnect();
        }
    }

    protected void setupMap() {
        Log.d(TAG, "setupMap()");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if(mapFragment != null) {
            // MapUtils wraps the map obtained here; updateTaxiPosition later adds the taxi marker
            // through its map field.
            mapUtils = new MapUtils(mapFragment.getMap(), this);
            mapUtils.setupMap();
        }
    }

    /**
     * Binds every view field from activity_main and wires the location, order and cancel buttons;
     * it must run after setContentView and before the presenter exists.
     */
    private void init() {
        searchA = (TextView) findViewById(R.id.etPlecare);
        searchB = (TextView) findViewById(R.id.etSosire);
        price = (TextView) findViewById(R.id.taxiPrice);
        priceKm = (TextView) findViewById(R.id.taxiPricePerKm);
        taxiIcon = (ImageView) findViewById(R.id.taxi_icon);
        distance = (TextView) findViewById(R.id.taxiDistance);
        loadingA = (ProgressBar) findViewById(R.id.loadingPointA);
        loadingB = (ProgressBar) findViewById(R.id.loadingPointB);
        loadingDetails = (ProgressBar) findViewById(R.id.loadingDetails);
        errorLoading = (ImageView) findViewById(R.id.ivPointAError);
        orderTaxi = (Button) findViewById(R.id.orderTaxiBtn);
        Button cancelOrder = (Button) findViewById(R.id.btnCancel);
        taxiDetails = (RelativeLayout) findViewById(R.id.taxiDetailsPannel);
        driverDetails = (LinearLayout) findViewById(R.id.driverDetails);
        error = (LinearLayout) findViewById(R.id.llerror);
        llDetails = (LinearLayout) findViewById(R.id.llDetails);
        errorTitle = (TextView) findViewById(R.id.errorTitle);
        errorDesc = (TextView) findViewById(R.id.errorDesc);
        addressPin = (ImageView) findViewById(R.id.address_pin);
        fab = (FloatingActionButton) findViewById(R.id.taxi_location_fab);

        // The order button starts disabled; only onCityDataSuccess in the presenter enables it, so
        // ordering waits for a location fix and its city data.
        updateOrderButton(false);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Map utils location enabled ?" + MapUtils.checkLocationEnabled(MainActivity.this));
                // With location services on, this centers on the shared currentLocation at zoom
                // 16, and does nothing until a fix has arrived; with them off, it prompts the user
                // to enable location.
                if(MapUtils.checkLocationEnabled(MainActivity.this)) {
                    if(currentLocation != null)
                        mapUtils.setCenter(currentLocation, 16.0F);
                } else {
                    CoreDialogs.showDialogEnableLocation(MainActivity.this);
                }
            }
        });

        orderTaxi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shown before either branch; hideProgressDialog removes it, for example on a
                // registration error or when the countdown finishes.
                showProgressDialog(getString(R.string.taxi_placing_order), false);

                // When not logged in, the presenter registers first and onTaxiRegisterSuccess then
                // starts the same server, so both branches end at startServer.
                if(!TaxiSessionManager.getInstance(MainActivity.this).isLoggedIn()) {
                    Log.d(TAG, "not logged in");

                    presenter.onTaxiRegister(MainActivity.this);

                } else {
                    Log.d(TAG, "logged in");

                    server.startServer(MainActivity.this);
                }
            }
        });

        // This swaps back from the driver panel to the price panel; showDriverDetails later
        // replaces this listener on the same button with one that opens the cancel dialog.
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taxiDetails.setVisibility(View.VISIBLE);
                driverDetails.setVisibility(View.GONE);
            }
        });
    }

    private void setUpNotificationSystem() {
        NotificationManager notificationmanager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationController = new NotificationController(notificationmanager);
    }

    @Override
    public void updateTaxiDetails(TaxiMetadataData taxiMetadata, int travelDistance) {
        // cost_total is shown as given, while cost_km gets a "/km" suffix.
        price.setText(taxiMetadata.cost_total);
        priceKm.setText(taxiMetadata.cost_km + "/km");
        // The metres are read as exact kilometres (scale 3), rounded up to one decimal. For
        // example, 12345 m becomes 12.345, shown as "12.4 km"; 12300 m shows "12.3 km".
        BigDecimal bd = BigDecimal.valueOf(travelDistance, 3).setScale(1, BigDecimal.ROUND_CEILING);
        // A whole number of kilometres still prints one decimal: 12000 m gives 12.000, then 12.0,
        // shown as "12.0 km".
        distance.setText(bd.floatValue() + " km");
        new ImageDownload(taxiMetadata.logo, taxiIcon);
        // Hides the error panel and spinner and shows the details, the reverse of
        // showNetworkError.
        error.setVisibility(View.GONE);
        loadingDetails.setVisibility(View.GONE);
        llDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDriverDetails(final Driver driver, int currentDuration) {
        // Replaces the price panel and address pin with the driver panel.
        driverDetails.setVisibility(View.VISIBLE);
        taxiDetails.setVisibility(View.GONE);
        addressPin.setVisibility(View.GONE);

        // These views are looked up on every call rather than kept in fields.
        ImageView driverPhoto = (ImageView) findViewById(R.id.driver_photo);
        TextView driverName = (TextView) findViewById(R.id.driverName);
        TextView taxiNumber = (TextView) findViewById(R.id.taxiNumber);
        TextView driverRating = (TextView) findViewById(R.id.driver_rating);
        TextView taxiCompany = (TextView) findViewById(R.id.taxi_company);
        TextView taxiCurrentDuration = (TextView) findViewById(R.id.taxiCurrentDuration);
        Button btnCall = (Button) findViewById(R.id.btnCall);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        driverName.setText(driver.name + " " + driver.surname);
        taxiNumber.setText(driver.registration_number);
        driverRating.setText(driver.rating);
        taxiCompany.setText(driver.company);
        // Reads the presenter's field directly; when the presenter calls this method it passes
        // that same field as currentDuration, so the values match.
        taxiCurrentDuration.setText(presenter.currentTaxiDuration + " min");

        new ImageDownload(driver.photo, driverPhoto);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the driver's number filled in as a tel URI;
                // the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",driver.phone,null));
                startActivity(intent);
            }
        });

        // Replaces the listener set in init, so from here cancelling asks for confirmation instead
        // of just switching panels.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelOrderDialog();
            }
        });

    }

    @Override
    public void showNetworkError() {
        errorTitle.setText(getString(R.string.w_noconnection));
        errorDesc.setText(getString(R.string.w_noconnection_tips));
        error.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the details area's space in the layout while the error
        // panel shows.
        llDetails.setVisibility(View.INVISIBLE);
        loadingDetails.setVisibility(View.INVISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgressDialog(String message, boolean showButton) {
        // The server is passed along with showButton, so the dialog can work with the current
        // connection.
        Dialogs.showProgress(getContext(), message, server, showButton);
    }

    @Override
    public void hideProgressDialog() {
        // Skipped once the activity is finishing, so callbacks that arrive during teardown leave
        // the dialog alone.
        if( !this.isFinishing() ) {
            Dialogs.hideProgress();
        }
    }

    @Override
    public void updateTaxiPosition(LatLng position) {
        if(markerOptions == null) {
            markerOptions = new MarkerOptions()
                    .position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location128));
            marker = mapUtils.map.addMarker(markerOptions);
        } else {
            marker.setPosition(position);
        }
    }

    @Override
    public void showOrderFinishedDialog() {
        Dialogs.showOrderFinishedDialog(this);
    }

    @Override
    public void showCancelOrderDialog() {
        Dialogs.showCancelOrderDialog(this, server);
    }

    @Override
    public void showBuzzDialog() {
        Dialogs.showBuzzDialog(this);
        // The notification is keyed by the current server.orderId and is cleared again in onStop
        // and onDestroy.
        notificationController.announcementNotification(server.orderId, getString(R.string.taxi_buzz_description), this);
    }

    @Override
    public void showLateDialog() {
        Dialogs.showLateDialog(this);
        notificationController.announcementNotification(server.orderId, getString(R.string.taxi_late_description), this);
    }

    @Override
    public void showDriverCancelDialog() {
        Dialogs.showDriverCancelDialog(this);
        notificationController.announcementNotification(server.orderId, getString(R.string.taxi_driver_cancel_description), this);
    }

    @Override
    public void updateOrderButton(boolean canOrder) {
        // Both flags are set, so a disabled button both looks disabled and ignores clicks.
        orderTaxi.setEnabled(canOrder);
        orderTaxi.setClickable(canOrder);
    }

    @Override
    public void showTryAgainDialog() {
        Dialogs.showTryAgainDialog(this, server);

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_taxi_comanda));
            // Shows the up arrow without the app icon; a tap on it reaches onOptionsItemSelected
            // as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up is routed through onBackPressed, so an active order opens the cancel dialog
                // here too instead of closing the screen.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        if(orderActive) {
            showCancelOrderDialog();
        } else {
            //disconnect
            if (server.isConnected()) {
                server.stopServer();
            }
            super.onBackPressed();
        }
    }

    public void setupLocation(final Activity ctx) {
        Log.d(TAG, "initLocation()");
        // Guarded so that a repeat call keeps the existing tracker rather than creating a second
        // one.
        if(myLocation == null) {
            myLocation = new GPSLocation(ctx, new GPSLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {

                    if(location != null) {
                        Log.d(TAG, "have location " + location.getLatitude() + ", " + location.getLongitude());
                        // Writes the static field that the location button reads, then starts a
                        // city lookup for each non-null fix.
                        BaseActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        presenter.onGetCurrentCity(location);
                    }

                }
            });
        }
    }

    /**
     * The query keys are point plus "Lat" or "Lng". For example, point "start" reads startLat=1.5
     * and startLng=2.5, giving LatLng(1.5, 2.5). A missing or non-numeric value makes parseDouble
     * throw.
     */
    private LatLng parseUri(Uri uri, String point) {
        String paramLat = point + "Lat";
        String paramLng = point + "Lng";
        double lat = Double.parseDouble(uri.getQueryParameter(paramLat));
        double lng = Double.parseDouble(uri.getQueryParameter(paramLng));
        return new LatLng(lat, lng);
    }
}

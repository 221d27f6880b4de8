/*
 * Configures a map shown by MainActivity and keeps the activity's pick-up point in step with the
 * map center. setupMap runs once the map is ready. It sets UI options, places the camera and
 * installs a camera listener. Once the camera has been still for one second and no order is
 * active, the listener stores the center in main.from, fills the pick-up box and asks the
 * presenter for taxi details. reverseGeocode fills a text box asynchronously through
 * ReverseGeocoder.
 */
package com.talnotix.tutaxiintegration.maps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnotix.tutaxiintegration.R;
import com.talnotix.tutaxiintegration.activity.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapUtils
{
    public static final String TAG = MapUtils.class.getSimpleName();

    public GoogleMap map;
    public Context context;
    private MainActivity main;
    /**
     * Handler and runnable hold the pending center lookup so that a later camera move can cancel
     * it.
     */
    Handler handler; // search center
    Runnable runnable;

    public MapUtils(GoogleMap googleMap, Context context)
    {
        this.map = googleMap;
        this.context = context;
        // The context must be a MainActivity, because setupMap reads and writes its fields; the
        // cast throws otherwise.
        this.main = (MainActivity) context;
    }

    public void setupMap()
    {
        Log.d(TAG, "setUpMap()");
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // A point already in main.from is shown at once at zoom 16; otherwise the camera animates
        // to a fixed coordinate.
        if (main.from != null)
        {
            Log.d(TAG, "center from url point");
            setCenterNoAnimation(main.from, 16);
        }
        else
        {
            Log.d(TAG, "center from location point");
            setCenter(new LatLng(44.4327,26.1038), 16);

        }

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
                // follow the map center only while no order is active
                if (main.orderActive == false)
                {
                    // Cancelling the previous runnable before posting a new one debounces camera
                    // moves. A three-second drag with a change every 200 ms triggers one lookup,
                    // 1000 ms after the last change.
                    if(handler != null && runnable != null)
                    {
                        handler.removeCallbacks(runnable);
                    }
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            // Reads the camera target when the runnable fires rather than from the
                            // event, so it always uses the latest position. It becomes main.from,
                            // the pick-up that the order sends.
                            LatLng pointA = new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                            main.from = pointA;
                            // reverse geocode the startA
                            reverseGeocode(main.searchA, main.loadingA, pointA);
                            // get taxi infos as described in main
                            main.loadingDetails.setVisibility(View.VISIBLE);
                            main.llDetails.setVisibility(View.INVISIBLE);

                            main.presenter.onTaxiDetails(context, pointA, main.to);
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
                else
                {
                    // During an active order any pending lookup is dropped, so main.from is not
                    // overwritten.
                    if(handler != null && runnable != null)
                    {
                        handler.removeCallbacks(runnable);
                    }
                }
            }
        });

        // The destination box is geocoded once here; camera moves do not refresh it.
        reverseGeocode(main.searchB, main.loadingB, main.to);
    }

    public void reverseGeocode(final TextView box, final ProgressBar loading, LatLng point)
    {
        // The placeholder stays when geocoding fails, because only a successful result replaces
        // it; the spinner is hidden in both cases.
        box.setText(context.getString(R.string.sl_point_on_map));
        loading.setVisibility(View.VISIBLE);
        new ReverseGeocoder(point, new ReverseGeocoder.OnCompleteListener() {
            @Override
            public void onComplete(boolean success, String address)
            {
                Log.d(TAG,"Reverse geocode result: " + address);
                loading.setVisibility(View.GONE);
                if (success) box.setText(address);
            }
        });
    }


    public void setCenter(LatLng point, float zoom)
    {
        // Bearing and tilt are reset to 0 along with the move.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, zoom, 0, 0)));
    }

    public void setCenterNoAnimation(LatLng point, float zoom)
    {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }


    public static boolean checkLocationEnabled(Context context)
    {
        LocationManager locationManager = ( LocationManager ) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location counts as enabled if either the GPS or the network provider is on.
        if(gpsEnabled || networkEnabled)return true;
        else return false;
    }
}

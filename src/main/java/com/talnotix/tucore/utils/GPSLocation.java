/*
 * Tracks the device position with the fused location provider and hands a first fix to a callback
 * supplied by the caller. Construction connects at once. onConnected then subscribes to updates
 * and reads the cached fix, while onLocationChanged and onConnectionFailed handle later events.
 * They share the done flag so that the callback is not repeated after a fix or a failure. The
 * newest instance is kept in a static field for lookup.
 */
package com.talnotix.tucore.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.talnotix.tucore.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * Wraps fused location updates through GoogleApiClient. Only the first non-null fix, cached at
 * connect or from onLocationChanged, reaches locationResult, after which done blocks repeats.
 * Every later fix still updates lastLocation and BaseActivity.currentLocation.
 */
public class GPSLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
  private static final String            TAG                    = "GPSLocation";
  public static final int                UPDATE_INTERVAL_IN_SECONDS = 10;
  private static final int               MILLISECONDS_PER_SECOND  = 1000;
  /**
   * 1000 * 10 gives 10000 ms between requested updates, and the int product is widened to long.
   */
  private static final long              UPDATE_INTERVAL          = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
  private static final int               FASTEST_INTERVAL_IN_SECONDS = 5;
  /**
   * 1000 * 5 gives 5000 ms, the shortest spacing at which updates are accepted.
   */
  private static final long              FASTEST_INTERVAL         = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
  GoogleApiClient googleApiClient;
  LocationResult                         locationResult;
  Activity ctx;
  /**
   * Each constructor run overwrites this, so it holds the most recently built instance, and it is
   * null before the first one.
   */
  static GPSLocation lastInstance = null;
  /**
   * Overwritten on every connect and every change, including with null.
   */
  public Location                        lastLocation           = null;
  LocationRequest locationRequest;
  boolean done = false;
  

  
  public GPSLocation(Activity ctx, LocationResult locationResult)
  {
    this.ctx = ctx;
    this.locationResult = locationResult;
    locationRequest = LocationRequest.create(); 
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(UPDATE_INTERVAL);
    locationRequest.setFastestInterval(FASTEST_INTERVAL);
    googleApiClient = new GoogleApiClient.Builder(ctx)
                                         .addApi(LocationServices.API)
                                         .addConnectionCallbacks(this)
                                         .addOnConnectionFailedListener(this)
                                         .build();
    connect();
    lastInstance = this;
  }

    @Override
  public void onConnected(Bundle connectionHint)
  {
    Log.d(TAG, "onConnected()");
    // On Android 6.0 and later, if neither fine nor coarse location is granted, this returns
    // without subscribing or calling gotLocation, so this connect gives the caller no result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
    		&& ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
    {
    		return;
    }
    // Updates are requested before the cached fix is read, so a live fix can still reach
    // gotLocation when the cache is empty.
    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    lastLocation = location;
    if (!done && location != null) 
    {
      Log.d(TAG, "Have location");
    }
    else
    {
      Log.d(TAG, "Location is null");
    }
    // Until a fix has been reported, each connect reports the cached location, or null while
    // there is none; a cached fix sets done, so updates do not report it again.
    if (!done)
    {
      locationResult.gotLocation(location);
      done = location != null;
    }
  }

    @Override
  public void onConnectionSuspended(int cause)
  {
  }

  	@Override
	public void onLocationChanged(Location location) 
	{
  		lastLocation = location;
  		if (location != null) 
  		{
  		    if (!done) 
  		    {
  		    	locationResult.gotLocation(location);
  		    	done = true;
  		    }
    		// Every non-null fix, whether reported or not, refreshes the current position kept in
    		// BaseActivity.
    		BaseActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
  		}
	}
  
  public static GPSLocation getLastInstance()
  {
    return lastInstance;
  }

  public static abstract class LocationResult
  {
    /**
     * Receives null when there is no cached fix at connect time or when the connection fails. A
     * null report followed by a real fix can bring a second call.
     */
    public abstract void gotLocation(Location location);
  }

  
  public void connect()
  {
    Log.d(TAG, "Location connect");
    googleApiClient.connect();
  }

  public void disconnect()
  {
    Log.d(TAG, "Location disconnect");
    googleApiClient.disconnect();
  }
  
 
@Override
public void onConnectionFailed(ConnectionResult result) 
{
	Log.d(TAG, "Connection failed");
    locationResult.gotLocation(null);
    // Marks the result as delivered, so fixes after a later reconnect are not passed to
    // gotLocation.
    done = true;

}


}

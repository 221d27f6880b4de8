/*
 * Turns a free-text address into coordinates through two HTTP geocoding endpoints on the shared
 * Volley request queue, and reports through an OnCompleteListener. The constructor starts
 * nominatimGeocode and returns before any result, so the listener fires later from a Volley
 * callback. mapquestGeocode passes control to nominatimGeocode on a request error, an empty
 * location list or a JSON failure. nominatimGeocode reports false with a null item on each failure
 * path. On success, both methods store the point in geolocation and pass a history suggestion item
 * to the listener.
 */
package com.talnotix.maps;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talnotix.managers.SuggestionManager;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geocoder
{
  private static final String TAG = "Geocoder";
  /**
   * Set just before a successful onComplete call, and null until some lookup succeeds.
   */
  LatLng                      geolocation;
  String                      address;
  /**
   * If this is null, every outcome is dropped silently.
   */
  OnCompleteListener          listener;

  public Geocoder(String address, OnCompleteListener listener)
  {
    this.address = address;
    this.listener = listener;
    nominatimGeocode();
  }

  public void mapquestGeocode()
  {
    Log.d(TAG, "Start mapquestGeocode");
    String URL = "http://www.geo-service.example/api/mapquestGeocode";
    String mapquestKey = "YOUR_MAPQUEST_KEY";
    URL = URL + "?key=" + mapquestKey;
    URL = URL + "&thumbMaps=false&location=" + address;
    Log.d(TAG, URL);
    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL,
        new Response.Listener<JSONObject>()
        {
          @Override
          public void onResponse(JSONObject response)
          {
            Log.d(TAG, "onResponse");
            Log.d(TAG, response.toString());
            try
            {
              // Reads results[0].locations. A missing key or an empty results array throws
              // JSONException, which falls back through the catch below.
              JSONArray locationsArray = response.getJSONArray("results").getJSONObject(0).getJSONArray("locations");
              Log.d(TAG, "Locations: " + locationsArray.toString());
              if (locationsArray.length() == 0)
              {
                Log.d(TAG, "mapquestGeocode no results, call nominatimGeocode");
                nominatimGeocode();
              }
              else
              {
                // Only the first location is used. If street, latLng.lat or latLng.lng is absent,
                // the catch falls back to nominatimGeocode.
                String street = locationsArray.getJSONObject(0).getString("street");
                double lat = locationsArray.getJSONObject(0).getJSONObject("latLng").getDouble("lat");
                double lng = locationsArray.getJSONObject(0).getJSONObject("latLng").getDouble("lng");
                geolocation = new LatLng(lat, lng);
                if (listener != null)
                {
                  // The coordinates are passed as String.valueOf of the parsed doubles.
                  listener.onComplete(true, SuggestionManager.createHistorySuggestionItem(street, String.valueOf(lat), String.valueOf(lng), geolocation));
                }
              }

            }
            catch (JSONException e)
            {
              e.printStackTrace();
              nominatimGeocode();
            }

          }
        }, new Response.ErrorListener()
        {
          @Override
          public void onErrorResponse(VolleyError error)
          {
            Log.d(TAG, "mapquestGeocode error, call nominatimGeocode");
            // Any Volley failure, such as a timeout or a status outside 200 to 299, starts the
            // second lookup instead of reporting.
            nominatimGeocode();
          }
        });
    VolleySingleton.getInstance().getRequestQueue().add(request);
  }

  public void nominatimGeocode()
  {
    Log.d(TAG, "Start nominatimGeocode");
    String URL = "http://www.geo-service.example/api/nominatimGeocode";
    URL = URL + "?format=json&q=" + address;
    JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>()
    {
      @Override
      public void onResponse(JSONArray response)
      {
        Log.d(TAG, "onResponse");
        Log.d(TAG, response.toString());
        // An empty array means there was no match, and it is reported as a failure rather than
        // thrown.
        if (response.length() == 0)
        {
          Log.d(TAG, "nominatimGeocode no results, return false status");
          if (listener != null)
          {
            listener.onComplete(false, null);
          }
        }
        else
        {
          try
          {
            // lat and lon stay strings for the suggestion item and are parsed to doubles only for
            // the LatLng.
            String lat = response.getJSONObject(0).getString("lat");
            String lng = response.getJSONObject(0).getString("lon");
            geolocation = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
            // The street is the text before the first comma of display_name, so "Main Street 5,
            // Old Town" gives "Main Street 5". With no comma, the whole name is used.
            String street = Arrays.asList(response.getJSONObject(0).getString("display_name").split(",")).get(0);
            if (listener != null)
            {
              listener.onComplete(true, SuggestionManager.createHistorySuggestionItem(street, lat, lng, geolocation));
            }

          }
          catch (JSONException e)
          {
            e.printStackTrace();
            if (listener != null)
            {
              listener.onComplete(false, null);
            }
          }
        }
      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        // This endpoint has no further fallback, so a request error ends the lookup with false.
        Log.d(TAG, "nominatimGeocode error, return false status");
        if (listener != null)
        {
          listener.onComplete(false, null);
        }
      }
    });
    VolleySingleton.getInstance().getRequestQueue().add(request);
  }
}

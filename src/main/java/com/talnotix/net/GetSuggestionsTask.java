/*
 * Fetches place and stop suggestions with Volley. The constructor builds the query URL, logs it
 * and queues a GET, and one of the two listeners later reports to onComplete. On an "ok" status,
 * Gson maps the data object onto SuggestionArray, and each suggestion with both coordinates gets a
 * LatLng.
 */
package com.talnotix.net;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talnotix.entities.Suggestion;
import com.talnotix.entities.SuggestionArray;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.JSONObjectRequest;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the transit API for places and stops matching the typed text in a city. The request is
 * sent from the constructor; the listener gets a mutable ArrayList<Suggestion>, each with its
 * location built from lat/lng (null when it has none).
 */
public class GetSuggestionsTask {
    private static final String TAG = "GetSuggestionsTask";
    public static final String URL_GET_SUGGESTIONS = "http://www.transit-api.example/api/suggestions-get.php";

    private final OnCompleteListener onCompleteListener;

    public GetSuggestionsTask(String input, String router, String lang, OnCompleteListener listener) {
        this.onCompleteListener = listener;
        // Only the typed text is percent-encoded, because it can hold spaces and diacritics;
        // "Piata Unirii" becomes "Piata%20Unirii". router and lang are appended as given, so they
        // must already be valid in a query.
        String URL = URL_GET_SUGGESTIONS + "?input=" + Uri.encode(input) + "&router=" + router + "&lang=" + lang;
        Log.d(TAG, URL);

        JSONObjectRequest request = new JSONObjectRequest(Request.Method.GET, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getString("status").equals("ok")) {
                        onCompleteListener.onComplete(false, null);
                        return;
                    }
                    SuggestionArray array = new Gson().fromJson(response.getJSONObject("data").toString(), SuggestionArray.class);
                    // Gson leaves the field null when data has no suggestions array, so an empty
                    // list takes its place and neither the loop nor the listener sees null.
                    ArrayList<Suggestion> suggestions = array.suggestions != null ? array.suggestions : new ArrayList<Suggestion>();
                    for (Suggestion suggestion : suggestions) {
                        // Both coordinates must be present; a suggestion with only one of them
                        // keeps a null location. Malformed text makes Double.valueOf throw, and
                        // that fails the whole response.
                        if (suggestion.lat != null && suggestion.lng != null) {
                            suggestion.location = new LatLng(Double.valueOf(suggestion.lat), Double.valueOf(suggestion.lng));
                        }
                    }
                    onCompleteListener.onComplete(true, suggestions);
                } catch (JSONException | JsonSyntaxException | NumberFormatException e) {
                    e.printStackTrace();
                    onCompleteListener.onComplete(false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse()");
                onCompleteListener.onComplete(false, null);
            }
        });

        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}

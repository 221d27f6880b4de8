/*
 * Wraps one address field that is paired with an opposite box, the two forming the two ends of a
 * route. Text becomes a LatLng in one of two ways: update() applies a picked suggestion, and
 * doGeocoding() looks up the typed text plus the current city. The result goes into location, the
 * matching A or B marker is placed on the activity's map, and route mode starts once both boxes
 * hold a location. The focus, Enter and text-change listeners installed by the constructor drive
 * all of this, and they share the autocomplete, isPressed and location state. setOpposite must be
 * called before Enter or a suggestion is handled, because those paths dereference opposite.
 */
package com.talnotix.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talnotix.adapters.SuggestionsAdapter.LocationType;
import com.talnotix.entities.Suggestion;
import com.talnotix.maps.Geocoder;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchBox {

    private static final String TAG = "SearchBox";

    /**
     * The activity owns the shared state this box reads and writes: searchCurrent, searchA and
     * searchB, the map markers and the suggestion history.
     */
    private TransportUrbanActivity main;
    private Context context;

    public EditText editText;
    public View error;
    public View loading;

    /**
     * One-shot flag set just before a setText from code; onTextChanged consumes it, so that change
     * keeps location and the marker instead of clearing them.
     */
    private boolean autocomplete = false;
    /**
     * The other end of the route; it stays null until setOpposite is called.
     */
    private SearchBox opposite;

    /**
     * Null means the text is not resolved yet, and isGeo() tests exactly this.
     */
    public LatLng location = null;
    /**
     * Holds 0 for an ordinary place, or TYPE_MY_LOCATION when the box shows the device position;
     * in that case any edit empties the whole box.
     */
    public int locationType = 0;

    /**
     * Set by Enter after it starts geocoding, so losing focus does not start a second request for
     * the same text. A change of the text clears it.
     */
    private boolean isPressed = false;

    public SearchBox(Context c, EditText et, View loading, View error) {

        // Throws ClassCastException unless the context is a TransportUrbanActivity.
        this.main = (TransportUrbanActivity) c;
        this.context = c;

        this.editText = et;
        // Selecting all on focus makes typing replace the previous address rather than append to
        // it.
        editText.setSelectAllOnFocus(true);

        this.loading = loading;
        this.error = error;

        this.isPressed = false;

        this.setInputEvents();
    }

    public void setInputEvents() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                if (focussed == true) {
                    // Registering as searchCurrent matters because the text watcher and update()
                    // choose which marker to touch from main.searchCurrent, not from this box.
                    main.searchCurrent = SearchBox.this;
                    if (!main.modeSearch) {
                        main.enableSearchMode();
                    }
                    main.getSuggestions(SearchBox.this.editText.getText().toString());
                } else {
                    // Geocoding on blur runs only when the text is non-empty, has no location yet,
                    // and Enter has not already started a request.
                    if (!SearchBox.this.isGeo() && !SearchBox.this.editText.getText().toString().equals("") && !SearchBox.this.isPressed) {
                        doGeocoding();
                    }
                    // A box that was emptied and then left has its location dropped.
                    if (SearchBox.this.editText.getText().toString().equals("")) {
                        SearchBox.this.location = null;
                    }
                }


            }



        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;

                // Acts only on events that are not ACTION_DOWN, so the down and up of one Enter
                // press do not both run.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!isGeo()) {
                            if (!editText.getText().toString().equals("")) {

                                // isPressed is set before clearFocus() below, which fires the blur
                                // listener; that listener then skips a second doGeocoding.
                                isPressed = true;
                                doGeocoding();

                            }
                            editText.clearFocus();
                            getOpposite().editText.requestFocus();
                        } else {
                            // When both boxes are resolved, route mode starts from searchA to
                            // searchB, whichever box Enter was pressed in.
                            if (opposite.isGeo()) {
                                Log.d(TAG, "ROUTE!!1");
                                main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
                            } else {
                                if (!opposite.editText.hasFocus()) opposite.editText.requestFocus();
                            }
                        }

                        // Enter is consumed in every branch; any other key returns false, so the
                        // EditText handles it as usual.
                        handled = true;
                    }
                }

                return handled;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPressed = false;
                // A user edit drops location, removes the current box's marker and refreshes
                // suggestions with the trimmed text.
                if (autocomplete== false) {
                    location = null;
                    if(main.searchCurrent == main.searchA) {
                        main.mapUtils.removeMarkerPointA();
                    } else if (main.searchCurrent == main.searchB) {
                        main.mapUtils.removeMarkerPointB();
                    }
                    // When the box showed the my-location label, an edit clears it entirely.
                    // setText("") runs with autocomplete set, so the nested onTextChanged only
                    // resets the flag. Cycling focus then runs the blur branch (empty text, so
                    // location stays null) and the focus branch, which asks for suggestions for
                    // "".
                    if (locationType == LocationType.TYPE_MY_LOCATION) {
                        autocomplete = true;
                        editText.setText("");
                        location = null;
                        locationType = 0;
                        editText.clearFocus();
                        editText.requestFocus();
                        Log.d(TAG, "Location type: my location");
                        return;
                    }
                    main.updateSuggestions(s.toString().trim());
                } else {
                    // Programmatic change: the flag is consumed and location is kept.
                    autocomplete = false;
                }
                // Any change hides the error indicator, a programmatic one included, unless the
                // my-location branch returned earlier.
                if (error.getVisibility() == View.VISIBLE) {
                    error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void update(Suggestion oneSuggestion) {
        // My-location suggestions are not saved to the history.
        if (oneSuggestion.type != LocationType.TYPE_MY_LOCATION) {
            // update suggestion history
            main.suggestionManager.addElementToSuggestionHistory(oneSuggestion);
            Log.d("SuggestionManager", "added new element to suggestions");
        }

        if(oneSuggestion.location!=null) {
            location = oneSuggestion.location;
            // Resetting the type to 0 makes a later edit behave as ordinary text rather than
            // clearing the box.
            locationType = 0;
            // autocomplete is set before setText, so the resulting onTextChanged keeps the
            // location assigned just above.
            autocomplete = true;
            editText.setText(oneSuggestion.name);

            if (main.searchCurrent == main.searchA) {
                main.mapUtils.removeMarkerPointA();
                main.mapUtils.addMarkerPointA(location, true, false);
            } else if (main.searchCurrent == main.searchB) {
                main.mapUtils.removeMarkerPointB();
                main.mapUtils.addMarkerPointB(location, true, false);
            }
            // Both boxes resolved starts the route; otherwise focus moves to the opposite box so
            // it can be filled.
            if (isGeo() && opposite.isGeo()) {
                main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
            }  else {
                opposite.editText.requestFocus();
            }
        } else if(oneSuggestion.location==null) {
            if (oneSuggestion.type == LocationType.TYPE_MY_LOCATION) {
                Log.d(TAG, "my location suggestion ");
                // A my-location pick does nothing while the activity has no current position.
                if (TransportUrbanActivity.currentLocation != null) {
                    location = TransportUrbanActivity.currentLocation;
                    locationType = oneSuggestion.type;
                    autocomplete = true;
                    editText.setText(oneSuggestion.name);

                    // When the opposite box already shows the same label, it is emptied and
                    // unresolved. Its autocomplete is set first so its watcher neither removes a
                    // marker nor fetches suggestions.
                    if (editText.getText().toString().equals(opposite.editText.getText().toString())) {
                        opposite.setAutocomplete(true);
                        opposite.editText.setText("");
                        opposite.location = null;
                    }

                    if (main.searchCurrent == main.searchA) {
                        main.mapUtils.removeMarkerPointA();
                        main.mapUtils.addMarkerPointA(TransportUrbanActivity.currentLocation, true, false);
                    } else if (main.searchCurrent == main.searchB) {
                        main.mapUtils.removeMarkerPointB();
                        main.mapUtils.addMarkerPointB(TransportUrbanActivity.currentLocation, true, false);
                    }
                    if (isGeo() && opposite.isGeo()) {
                        main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
                    } else {
                        opposite.editText.requestFocus();
                    }
                }
            } else {
                // A suggestion without coordinates only fills in the name. If this box held focus,
                // moving focus to the opposite box blurs it with unresolved, non-empty text and
                // isPressed cleared by setText, so the blur listener geocodes the name.
                autocomplete = true;
                editText.setText(oneSuggestion.name);
                opposite.editText.requestFocus();
            }
        }
    }

    /**
     * Shows the loading view, sends the URL-encoded text plus ", " and the current city, and fills
     * location from the reply. For example, "Main St" with city "Town" is sent as
     * "Main+St%2C+Town".
     */
    private void doGeocoding() {
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        //take text
        String destination = "";

        try {
            // append the current city to the typed address
            destination = URLEncoder.encode(editText.getText().toString() + ", " + main.currentCity, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new Geocoder(destination, new OnCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object response) {
                // On success the response is cast to Suggestion and its location must be non-null.
                // Its coordinates are copied into a new LatLng, saved to the history, and drawn as
                // this box's marker.
                if (isSuccess) {
                    Suggestion oneSuggestion = (Suggestion) response;
                    Log.d(TAG, "have geolocation: " + oneSuggestion.location.latitude + ", " + oneSuggestion.location.longitude);
                    error.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    location = new LatLng(oneSuggestion.location.latitude, oneSuggestion.location.longitude);
                    // update suggestion history
                    main.suggestionManager.addElementToSuggestionHistory(oneSuggestion);
                    // update marker
                    if (SearchBox.this == main.searchA) {
                        main.mapUtils.removeMarkerPointA();
                        main.mapUtils.addMarkerPointA(location, true, false);
                    } else if (SearchBox.this == main.searchB) {
                        main.mapUtils.removeMarkerPointB();
                        main.mapUtils.addMarkerPointB(location, true, false);
                    }

                    // This box was just resolved, so only the opposite box needs checking before
                    // route mode starts.
                    if (opposite.isGeo()) {
                        Log.d(TAG, "ROUTE!!2");
                        main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
                    }
                } else {
                    // On failure the error view replaces the loading view; location is left as it
                    // was.
                    Log.d(TAG, "no geolocation");
                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean isGeo() {

        return location != null;
    }

    /**
     * Lets the opposite box mark its next text change as programmatic, as update() does when it
     * clears it.
     */
    public void setAutocomplete(boolean autocomplete) {
        this.autocomplete = autocomplete;
    }

    public SearchBox getOpposite() {
        return opposite;
    }

    public void setOpposite(SearchBox opposite) {
        this.opposite = opposite;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Clears location and both indicators; the text and any marker stay.
     */
    public void resetGeo() {
        location = null;
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);

    }

}

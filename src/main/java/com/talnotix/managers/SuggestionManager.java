/*
 * Keeps a short list of recently chosen places, newest first and unique by name, stored as a JSON
 * array in its own SharedPreferences file. The constructor loads the list, and getRecentPlaces
 * rebuilds it from the stored JSON with Gson. addElementToSuggestionHistory prepends a new place,
 * trims the list to MAX_NUMBER_IN_LIST, saves it and reloads it. HISTORY_JSON holds the last JSON
 * read or written.
 */
package com.talnotix.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnotix.adapters.SuggestionsAdapter.LocationType;
import com.talnotix.entities.Suggestion;
import com.talnotix.tucore.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionManager {

	private static final String TAG = "SuggestionManager";

	private static final String HISTORY_PREF = "historyPref";
	private static final String HISTORY_PREF_LIST = "historyPrefList";

	/**
	 * History length limit applied when a new place is added.
	 */
	private static final int MAX_NUMBER_IN_LIST = 3;

	public String HISTORY_JSON = "";

	private SharedPreferences historyPreferences;
	private SharedPreferences.Editor historyPreferencesEditor;

	private ArrayList<Suggestion> suggestionHistory;

	public SuggestionManager(Context context) {
		historyPreferences = context.getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE);
		suggestionHistory = getRecentPlaces();
	}

	/**
	 * Replaces suggestionHistory with a fresh list on every call. If parsing fails partway, the
	 * list keeps the entries read before the error.
	 */
	public ArrayList<Suggestion> getRecentPlaces() {
		if (historyPreferences != null) {
			suggestionHistory = new ArrayList<Suggestion>();
			HISTORY_JSON = historyPreferences.getString(HISTORY_PREF_LIST, "");
			Log.d(TAG, "HISTORY JSON: " + HISTORY_JSON);
			try {
				JSONArray array = new JSONArray(HISTORY_JSON);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					Suggestion s = jsonObjectToSuggestion(object);
					suggestionHistory.add(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return suggestionHistory;
		} else {
			return new ArrayList<Suggestion>();
		}
	}

	/**
	 * Serializes the whole list with Gson, overwriting the stored JSON; apply writes to disk
	 * asynchronously while in-memory reads see the new value at once.
	 */
	private void addHistoryListToSharedPrefs(ArrayList<Suggestion> historySuggestions) {
		HISTORY_JSON = "";
		if (historyPreferences != null) {
			historyPreferencesEditor = historyPreferences.edit();
			Gson gson = new Gson();
			HISTORY_JSON = gson.toJson(historySuggestions);
			historyPreferencesEditor.putString(HISTORY_PREF_LIST, HISTORY_JSON);
			historyPreferencesEditor.apply();
			Log.d(TAG, "added new suggestion item: " + HISTORY_JSON);
		}
	}

	public void addElementToSuggestionHistory(Suggestion suggestion) {

		// Every place added is marked as a history entry, whatever type it arrived with.
		suggestion.type = LocationType.TYPE_HISTORY;
		boolean isAlreadyAdded = false;

		if (suggestionHistory.size() > 0) {
			for (Suggestion s : suggestionHistory) {
				// Places are matched by name only; a repeated name leaves the stored list and its
				// order unchanged.
				if (s.name.equals(suggestion.name)) {
					isAlreadyAdded = true;
				}
			}
		}

		if (!isAlreadyAdded) {

			LinkedList<Suggestion> linkedSuggestionHistory = new LinkedList<Suggestion>();
			linkedSuggestionHistory.addAll(suggestionHistory);
			suggestionHistory = new ArrayList<Suggestion>();
			linkedSuggestionHistory.addFirst(suggestion);

			// With three stored places, addFirst makes four and the loop removes index 3, the
			// oldest, leaving three.
			if (linkedSuggestionHistory.size() >= MAX_NUMBER_IN_LIST) {
				for (int i = MAX_NUMBER_IN_LIST; i < linkedSuggestionHistory.size(); i++) {
					linkedSuggestionHistory.remove(i);
				}
			}

			suggestionHistory.addAll(linkedSuggestionHistory);
			addHistoryListToSharedPrefs(suggestionHistory);

		}
		// Reloads from preferences so suggestionHistory holds the Gson-read copies, not the passed
		// objects.
		getRecentPlaces();
	}

	/**
	 * Uses the same history type as addElementToSuggestionHistory.
	 */
	public static Suggestion createHistorySuggestionItem(String name, String lat, String lng, LatLng location) {
		Suggestion s = new Suggestion();
		s.type = LocationType.TYPE_HISTORY;
		s.name = name;
		s.lat = lat;
		s.lng = lng;
		s.location = location;
		Log.d(TAG, "new suggestion: " + s.toString());
		return s;
	}

	private Suggestion jsonObjectToSuggestion(JSONObject jsonObject) {
		Gson gson = new Gson();
		Suggestion s = gson.fromJson(jsonObject.toString(), Suggestion.class);
		Log.d(TAG, "json object to suggestion: " + s);
		return s;
	}

	/**
	 * Returns the live list held by this manager, not a copy.
	 */
	public ArrayList<Suggestion> getSuggestionHistory() {
		return suggestionHistory;
	}

}

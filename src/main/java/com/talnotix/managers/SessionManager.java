/*
 * Keeps app-wide settings in four SharedPreferences files through static methods: interface
 * language, favorite station ids, one-time tip flags and an app-open counter used for rating
 * prompts. initPrefs must run before the others, since most of them use the stored preference
 * objects without a null check. getLanguage, getFav, clearFav and clearTipsPreferences do tolerate
 * an uninitialized state. Favorites are a single comma-separated string of ids that addToFav,
 * removeFromFav and isFav split and rejoin, with FAV_IDS holding the last value read.
 */
package com.talnotix.managers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.talnotix.transporturban.SplashActivity;
import com.talnotix.tucore.utils.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SessionManager {
	// Shared Preferences
	public static final String NEVER_SHOW = "neverShow";
	public static final String TIMES_OPENED_COUNTER = "timesOpenedCounter";

	private static final String TAG = "SessionManager";

	public static final String SETTINGS_PREFS = "settingsPrefs";
	public static final String SETTINGS_PREFS_LANGUAGE = "language";

	public static final String FAV_PREFS = "favPrefs";
	public static final String FAV_PREFS_LIST = "favlist";

	private static final String TIPS_PREF_NAME = "tipsPrefs";
	private static final String INTRO = "intro";
	private static final String COACH_MENU = "coach_menu";
	private static final String COACH_ROUTES = "coach_routes";

	public static final String RATING_PREFS = "ratingPrefs";

	/**
	 * Cached copy of the favorites string, refreshed by initPrefs and getFav and reset by
	 * clearFav.
	 */
	public static String FAV_IDS = "";

	// Shared Preferences
	private static SharedPreferences favPreferences;
	private static SharedPreferences.Editor favPrefsEditor;

	private static SharedPreferences settingsPreferences;
	private static SharedPreferences.Editor settingsPrefsEditor;

	private static SharedPreferences tipsPreferences;
	private static SharedPreferences.Editor tipsPrefsEditor;

	private static SharedPreferences ratingPreferences;
	private static SharedPreferences.Editor ratingPrefsEditor;

	/**
	 * Opens all four preference files and caches the favorites string; needs a Context before any
	 * other method here is used.
	 */
	public static void initPrefs(Context context) {
		Log.d(TAG, "initPrefs");
		settingsPreferences = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
		favPreferences = context.getSharedPreferences(FAV_PREFS, Context.MODE_PRIVATE);
		tipsPreferences = context.getSharedPreferences(TIPS_PREF_NAME, Context.MODE_PRIVATE);
		ratingPreferences = context.getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE);
		if (favPreferences != null) {
			FAV_IDS = favPreferences.getString(FAV_PREFS_LIST, "");
		}
	}

	/**
	 * Reads, increments and writes the counter with commit, so the new value is on disk when this
	 * returns.
	 */
	public static void setAppOpened() {
		int timesOpened = getAppOpened();
		timesOpened++;
		ratingPrefsEditor = ratingPreferences.edit();
		ratingPrefsEditor.putInt(TIMES_OPENED_COUNTER, timesOpened);
		ratingPrefsEditor.commit();
	}

	public static int getAppOpened() {
		Log.d("SessionManager", "" + ratingPreferences.getInt(TIMES_OPENED_COUNTER, 0));
		return ratingPreferences.getInt(TIMES_OPENED_COUNTER, 0);
	}

	/**
	 * Resets the counter to 0 so counting toward a rating prompt starts over.
	 */
	public static void showLater() {
		ratingPrefsEditor = ratingPreferences.edit();
		ratingPrefsEditor.putInt(TIMES_OPENED_COUNTER, 0);
		ratingPrefsEditor.commit();
	}

	/**
	 * Clears every key in the rating file, not just the counter.
	 */
	public static void clearShowRating() {
		ratingPrefsEditor = ratingPreferences.edit();
		ratingPrefsEditor.clear();
		ratingPrefsEditor.commit();
	}

	public static void setLanguage(String language) {
		settingsPrefsEditor = settingsPreferences.edit();
		settingsPrefsEditor.putString(SETTINGS_PREFS_LANGUAGE, language);
		settingsPrefsEditor.commit();
	}

	/**
	 * Defaults to "ro" both when no language is stored and when initPrefs has not run.
	 */
	public static String getLanguage() {
		if (settingsPreferences != null) {
			return settingsPreferences.getString(SETTINGS_PREFS_LANGUAGE, "ro");
		}
		return "ro";
	}

	/**
	 * Changes only the running locale and resources; setLanguage must be called separately to
	 * persist the choice.
	 */
	public static void changeApplicationLanguage(Context context, String language) {
		Log.d("SessionManager", "changeApplicationLanguage " + language);
		Locale locale = new Locale(language);
		Configuration config = context.getResources().getConfiguration();
		Locale.setDefault(locale);
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Reads the stored string and updates the FAV_IDS cache as a side effect.
	 */
	public static String getFav() {
		String favIds = "";
		if (favPreferences != null) {
			favIds = favPreferences.getString(FAV_PREFS_LIST, "");
			FAV_IDS = favIds;
		}
		return favIds;
	}

	/**
	 * Appends without checking for an existing entry, e.g. "12,7" plus "30" gives "12,7,30";
	 * callers such as the station screen check isFav state first.
	 */
	public static void addToFav(String id) {
		String ids = getFav();
		// An empty list takes the id alone, so no leading comma is written.
		if (ids.length() > 0) {
			ids = ids + "," + id;
		} else {
			ids = id;
		}
		favPrefsEditor = favPreferences.edit();
		favPrefsEditor.putString(FAV_PREFS_LIST, ids);
		favPrefsEditor.commit();
	}


	public static void removeFromFav(String id) {
		String ids = getFav();
		String idsString = "";

		// Nothing stored means nothing to remove.
		if (ids.length() == 0) return;

		// Copied into a LinkedList because Arrays.asList returns a fixed-size list that cannot
		// remove.
		List<String> idsArray = new LinkedList<String>(Arrays.asList(ids.split(",")));
		idsArray.remove(idsArray.indexOf(id));

		// Rejoins the remaining ids with commas between them, e.g. removing "7" from "12,7,30"
		// stores "12,30".
		for (String item : idsArray) {
			idsString += item;
			if (idsArray.indexOf(item) != idsArray.size() -1) idsString+= ",";
		}

		favPrefsEditor = favPreferences.edit();
		favPrefsEditor.putString(FAV_PREFS_LIST, idsString);
		// Written with apply, asynchronously, unlike addToFav which commits synchronously.
		favPrefsEditor.apply();
	}

	/**
	 * Matches whole tokens only, so "1" is not found in "12,7".
	 */
	public static boolean isFav(String id) {
		String ids = getFav();
		List<String> idsArray = Arrays.asList(ids.split(","));

		return (idsArray.contains(id));
	}

	/**
	 * Clears the whole favorites file and the cache.
	 */
	public static void clearFav() {
		FAV_IDS = "";
		if (favPreferences != null) {
			favPrefsEditor = favPreferences.edit();
			favPrefsEditor.clear();
			favPrefsEditor.apply();
		}
	}

	/**
	 * Tip flags are stored as the strings "true"/"false" and default to "true", so each tip counts
	 * as pending until its setNo method runs.
	 */
	public static boolean isIntro() {
		String isIntro = tipsPreferences.getString(INTRO, "true");
		return isIntro.equals("true");
	}

	public static void setNoIntro() {
		tipsPrefsEditor = tipsPreferences.edit();
		tipsPrefsEditor.putString(INTRO, "false");
		tipsPrefsEditor.apply();
	}

	public static boolean isCoachMenu() {
		String isCoachMenu = tipsPreferences.getString(COACH_MENU, "true");
		return isCoachMenu.equals("true");
	}

	public static void setNoCoachMenu() {
		tipsPrefsEditor = tipsPreferences.edit();
		tipsPrefsEditor.putString(COACH_MENU, "false");
		tipsPrefsEditor.apply();
	}

	public static boolean isCoachRoutes() {
		String isCoachRoutes = tipsPreferences.getString(COACH_ROUTES, "true");
		return isCoachRoutes.equals("true");
	}

	public static void setNoCoachRoutes() {
		tipsPrefsEditor = tipsPreferences.edit();
		tipsPrefsEditor.putString(COACH_ROUTES, "false");
		tipsPrefsEditor.apply();
	}

	public static void clearTipsPreferences() {
		if (tipsPreferences != null) {
			tipsPrefsEditor = tipsPreferences.edit();
			tipsPrefsEditor.clear();
			tipsPrefsEditor.apply();
		}
	}

	/**
	 * Schedules SplashActivity through AlarmManager 100 ms ahead, then kills the process with
	 * System.exit so the app restarts cold. FLAG_CANCEL_CURRENT drops any earlier pending intent
	 * with the same request code first.
	 */
	public static void restartFullApplication(Activity activity) {
		Intent mStartActivity = new Intent(activity, SplashActivity.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}
}

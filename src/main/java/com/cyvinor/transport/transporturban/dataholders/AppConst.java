/*
 * Shared constants for the app. They include a log tag, two remote URL strings, short query
 * parameter keys for loading the user's route settings, a view-switch code and a block of handler
 * message codes.
 */
package com.cyvinor.transport.transporturban.dataholders;

import com.cyvinor.transport.transporturban.MainMapActivity;

public interface AppConst {

	/**
	 * The tag is built from MainMapActivity's package name, so it follows that class if the class
	 * moves to another package.
	 */
	public static final String LOG_TAG = MainMapActivity.class.getPackage()
			.getName()
			+ " - "
			+ "Best Route";

	// -------------------------------------
	// stringurile folosite pentru setare
	// -------------------------------------

	public static String settings_file = "http://settings.example/best_route_462/best_route_settings.xml";
	public static String sms_buy_stats_link = "http://tickets.example/tickets.php";

	// -------------------------------------
	// paramii acestia se refera la cum se incarca setarile de la utilizator
	// -------------------------------------

	public static String PARAM_START_LATITUDE = "plat";
	public static String PARAM_START_LONGITUDE = "plng";
	public static String PARAM_STOP_LATITUDE = "slat";
	public static String PARAM_STOP_LONGITUDE = "slng";

	public static String PARAM_USE_METRO = "cm";
	public static String PARAM_USE_BUS = "ca";
	public static String PARAM_USE_TRAM = "ct";
	public static String PARAM_USE_ROUTE_NIGHT = "no";
	public static String PARAM_USE_ROUTE_EXPRESS = "re";
	public static String PARAM_USE_ROUTE_PREORASENESTI = "rp";

	public static String PARAM_SEARCH_PREFER_DIRECT = "pr";
	public static String PARAM_SEARCH_COMPLEXITY = "com";
	public static String PARAM_CURRENT_LANG = "lang";
	public static String PARAM_CURRENT_CITY = "o";

	// -------------------------------------
	// schimbatorii de view
	// -------------------------------------

	public static int SWITCH_PIVOT_VIEW = 0x1F4C;

	// -------------------------------------
	// constante pentru handlere
	// -------------------------------------

	public static int MSG_BLOCK_APP = 0x1E77;
	/**
	 * The message codes are consecutive offsets from MSG_BLOCK_APP; for example,
	 * MSG_DONE_LOADING_SETTINGS is MSG_BLOCK_APP + 3. A new code should take the next unused
	 * offset, 22, so that no two messages share a value.
	 */
	public static int MSG_NO_INTERNET_CONNECTION = MSG_BLOCK_APP + 1;
	public static int MSG_NO_SITE_CONNECTION = MSG_BLOCK_APP + 2;
	public static int MSG_DONE_LOADING_SETTINGS = MSG_BLOCK_APP + 3;
	public static int MSG_CENTER_MAP = MSG_BLOCK_APP + 4;
	public static int MSG_JUST_STARTED_SEARCHING = MSG_BLOCK_APP + 5;
	public static int MSG_SEARCHING = MSG_BLOCK_APP + 6;
	public static int MSG_DONE_SEARCHING = MSG_BLOCK_APP + 7;
	public static int MSG_ROUTE_NOT_FOUND = MSG_BLOCK_APP + 8;
	public static int MSG_SHOW_DIALOG_INFO = MSG_BLOCK_APP + 9;
	public static int MSG_DONE_SEARCHING_AS_CLIENT_INTERRUPTED = MSG_BLOCK_APP + 10;
	public static int MSG_FOUND_CURRENT_LOCATION = MSG_BLOCK_APP + 11;
	public static int MSG_ROUTE_NOT_FOUND_ERROR = MSG_BLOCK_APP + 12;
	public static int MSG_HIDE_DIALOG_ROUTES = MSG_BLOCK_APP + 13;
	public static int MSG_SHOW_DIALOG_ROUTES = MSG_BLOCK_APP + 14;
	public static int MSG_REFRESH_MAP_VIEW = MSG_BLOCK_APP + 15;
	public static int MSG_DONE_LOADING_STATIONS = MSG_BLOCK_APP + 16;
	public static int MSG_DONE_LOADING_STATIONS_ERRORS = MSG_BLOCK_APP + 17;
	public static int MSG_SHOW_DIALOG_STATION_INFO = MSG_BLOCK_APP + 18;
	public static int MSG_SHOW_LOADING_DIALOG = MSG_BLOCK_APP + 19;
	public static int MSG_HIDE_LOADING_DIALOG = MSG_BLOCK_APP + 20;
	public static int MSG_SHOW_MAIN_PANEL = MSG_BLOCK_APP + 21;
}

/*
 * Fetches stations, routes and single-station details over HTTP and hands each response to a JSON
 * parser. The parsers write into lists and holders owned by MainMapActivity. Completion is
 * reported by posting message codes to the activity's handler, so the activity learns of results
 * through messages even when the request ran on the calling thread. The station list loads on its
 * own thread, while route and station-info requests block their caller.
 */
package com.cyvinor.transport.transporturban.manager;

import android.util.Log;

import com.cyvinor.transport.transporturban.MainMapActivity;
import com.cyvinor.transport.transporturban.MapOverlay;
import com.cyvinor.transport.transporturban.dataholders.AppConst;
import com.cyvinor.transport.transporturban.dataholders.ComputingSettingsHolder;
import com.cyvinor.transport.transporturban.dataholders.RouteSettingsHolder;
import com.cyvinor.transport.transporturban.json.parsers.RoutesParser;
import com.cyvinor.transport.transporturban.json.parsers.StationParser;
import com.cyvinor.transport.transporturban.json.parsers.StationsParser;
import com.cyvinor.transport.transporturban.utils.InternetManager;

import java.util.HashMap;

public class SiteManager
{

    MainMapActivity mainContext;

    RoutesParser routesParser;
    StationsParser stationsParser;

    public SiteManager(MainMapActivity context)
    {
        mainContext = context;
    }

    /**
     * Loads over the network on a new thread and returns true as soon as the thread starts, before
     * any data arrives. The outcome arrives later as MSG_DONE_LOADING_STATIONS (done) or
     * MSG_DONE_LOADING_STATIONS_ERRORS (exception).
     */
    public boolean loadStations()
    {
        boolean result;
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The city id is appended with &o=, so the configured URL is expected to
                        // already contain a query part.
                        String targetUrl = mainContext.settingsHolder.urlMainStationsSite;

                        HashMap<String, String> params = new HashMap<String, String>();

                        String rezultat = InternetManager.inputStreamToString(InternetManager.getHttpGetInputStream(targetUrl + "&o=" + MainMapActivity.currentCity, params));

                        // The parser fills mainContext.stationsList from this background thread;
                        // the handler message that follows is what tells the activity the writes
                        // are finished.
                        stationsParser = new StationsParser(rezultat, mainContext.stationsList, mainContext.stationsNo);
                        // The boolean result is not checked, so a JSON error still leads to
                        // MSG_DONE_LOADING_STATIONS with whatever stations were added.
                        stationsParser.parseStations();
                        // The count is read from the list size because the parser cannot change
                        // the int passed to it. The list is not cleared here, so stations left
                        // from an earlier load are counted too.
                        mainContext.stationsNo = mainContext.stationsList.size();
                        Log.d(AppConst.LOG_TAG, "stations loaded " + mainContext.stationsNo);

                        mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_DONE_LOADING_STATIONS);

                    } catch (Exception e) {
                        mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_DONE_LOADING_STATIONS_ERRORS);
                    }
                }
            });

            th.start();

            result = true;
        } catch (Exception e) {
            // Reached only if creating or starting the thread throws; errors during the download
            // are reported from inside run.
            mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_DONE_LOADING_STATIONS_ERRORS);
            result = false;
        }
        return result;
    }

    /**
     * Unlike loadStations, this makes the request on the calling thread. It sends
     * MSG_DONE_SEARCHING after parsing, whatever parseRoutes returns, and MSG_ROUTE_NOT_FOUND_ERROR
     * on an exception.
     */
    public boolean loadRoutes(final String startLat, final String startLong, final String stopLat, final String stopLong, final RouteSettingsHolder settings, final ComputingSettingsHolder computingSettings) {
        boolean result;
        try {
            String targetUrl = mainContext.settingsHolder.urlMainComputationSite;

            HashMap<String, String> params;
            // Mode flags come from settings and the other options from computingSettings, through
            // the two-holder getParams overload.
            params = ComputeHttpPostParamsManager.getParams(startLat, startLong, stopLat, stopLong,
                    settings, computingSettings);

            String rezultat = InternetManager.inputStreamToString(InternetManager.getHttpPostInputStream(targetUrl, params));
            Log.d(AppConst.LOG_TAG, "routes loaded lang " + computingSettings.getCurrentLang());
            Log.d(AppConst.LOG_TAG, "routes loaded " + rezultat);

            // Routes are appended to the activity's routesList, which is not cleared before
            // parsing, and routesInfo is overwritten field by field.
            routesParser = new RoutesParser(rezultat, mainContext.routesList, mainContext.routesInfo, mainContext.routesInfo.getNoOfRoutes());
            routesParser.parseRoutes();

            // An interrupted search still ends with MSG_DONE_SEARCHING, but with an empty list.
            // routesInfo keeps the parsed values.
            if (mainContext.isInterrupted) {
                mainContext.routesList.clear();
            }

            mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_DONE_SEARCHING);

            result = true;
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "exception in site manager" + e);
            // Network errors end here. So does a NumberFormatException from a non-numeric count or
            // id in the response, since parseRoutes catches only JSONException.
            mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_ROUTE_NOT_FOUND_ERROR);
            result = false;
        }

        return result;
    }

    /**
     * Load the station information from the server
     */
    public String loadStationInfo(int id)
    {
        // For city 1 and station 42 this gives ?android=true&o=1&id=42.
        String query = "?android=true&o=" + MainMapActivity.currentCity + "&id=" + id;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("android", "true");
        params.put("id", "" + id);

        String response = InternetManager.inputStreamToString(InternetManager.getHttpGetInputStream("http://transit-info.example/s/" + query, null));

        // The parsed HTML reaches callers only through MapOverlay.stationInfoString, which
        // parseStation sets on success.
        StationParser sp = new StationParser(response, MapOverlay.stationInfoString);
        sp.parseStation();

        // The returned string is the raw body of a second GET to the same URL, not the HTML built
        // by the parser.
        return InternetManager.inputStreamToString(InternetManager.getHttpGetInputStream("http://transit-info.example/s/" + query, null));
    }
}

/*
 * Builds the form-parameter map for a route-search request. Every public method ends in
 * getFormatedParamsFull. That method maps the start and stop coordinates, transport-mode flags,
 * search options, language and city id to short keys. Booleans are written as the strings true and
 * false, and numbers as decimal text. The overloads differ only in where the values come from:
 * fixed defaults (metro, tram and bus on, night lines off, complexity 3, language ro, city 1), a
 * RouteSettingsHolder for the modes, or a ComputingSettingsHolder for the other options. Every
 * overload here passes false for re.
 */
package com.cyvinor.transport.transporturban.manager;

import android.util.Log;

import com.cyvinor.transport.transporturban.dataholders.AppConst;
import com.cyvinor.transport.transporturban.dataholders.ComputingSettingsHolder;
import com.cyvinor.transport.transporturban.dataholders.RouteSettingsHolder;

import java.util.HashMap;

public class ComputeHttpPostParamsManager implements AppConst
{
    public static HashMap<String, String> getDefaultParams()
    {
        // Uses fixed start and stop coordinates instead of caller input, with all other values at
        // their defaults.
        return getFormatedParamsFull("44.4519590449", "26.0473766816", "44.3797163286", "26.1352353085",
                true, true, true, false,
                false, false, 3, false,
                "ro", 1);
    }

    public static HashMap<String, String> getDefaultParams(String startLat, String startLong, String stopLat, String stopLong)
    {
        return getFormatedParamsFull(startLat, startLong, stopLat, stopLong,
                true, true, true, false,
                false, false, 3, false,
                "ro", 1);
    }

    public static HashMap<String, String> getParams(String startLat, String startLong, String stopLat, String stopLong,
                                                    RouteSettingsHolder settings)
    {
        // Only the four transport modes come from settings; rp, complexity, direct preference,
        // language and city keep the defaults.
        return getFormatedParamsFull(startLat, startLong, stopLat, stopLong,
                settings.isUseMetro(), settings.isUseTram(), settings.isUseBus(), settings.isUseNightLines(),
                false, false,
                3,
                false, "ro", 1);
    }

    public static HashMap<String, String> getParams(String startLat, String startLong, String stopLat, String stopLong,
                                                    RouteSettingsHolder settings, ComputingSettingsHolder computingSettings)
    {
        // Arguments are positional: tram is passed before bus to match the useTram, useBus order
        // of the full method, although the map writes the bus key first.
        return getFormatedParamsFull(startLat, startLong, stopLat, stopLong,
                settings.isUseMetro(), settings.isUseTram(), settings.isUseBus(), settings.isUseNightLines(),
                false, computingSettings.isUseRP(),
                computingSettings.getSearchComplexity(),
                computingSettings.isPreferDirect(),
                computingSettings.getCurrentLang(), computingSettings.getCurrentCity());
    }

    /**
     * Same defaults as the four-coordinate overload, except that the caller chooses the language.
     */
    public static HashMap<String, String> getDefaultParams(String startLat, String startLong, String stopLat, String stopLong, String lang)
    {
        return getFormatedParamsFull(startLat, startLong, stopLat, stopLong,
                true, true, true, false,
                false, false, 3, false,
                lang, 1);
    }


    /**
     * A null coordinate or language is stored as a null value, since HashMap accepts null values.
     */
    public static HashMap<String, String> getFormatedParamsFull(String startLatitude, String startLongitude,
                                                 String stopLatitude, String stopLongitude,
                                                 boolean useMetro, boolean useTram, boolean useBus,
                                                 boolean useNightRoutes, boolean useRE, boolean useRP,
                                                 int searchComplexity, boolean preferDirect,
                                                 String currentLang, int currentCityId)
    {
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("plat", startLatitude);
        result.put("plng", startLongitude);
        result.put("slat", stopLatitude);
        result.put("slng", stopLongitude);

        // Bus goes under ca and tram under ct, so swapping those two arguments at a call site
        // would swap the modes with no error.
        result.put("cm", useMetro ? "true" : "false");
        result.put("ca", useBus ? "true" : "false");
        result.put("ct", useTram ? "true" : "false");
        result.put("no", useNightRoutes ? "true" : "false");

        result.put("re", useRE ? "true" : "false");
        result.put("rp", useRP ? "true" : "false");

        result.put("pr", preferDirect ? "true" : "false");

        // With searchComplexity 3 the com entry is the string 3, and o gets the city id the same
        // way.
        result.put("com", Integer.toString(searchComplexity));
        result.put("lang", currentLang);
        result.put("o", String.valueOf(currentCityId));

        Log.d(AppConst.LOG_TAG, "avem " + result.toString() + result.get("no"));

        return result;
    }
}

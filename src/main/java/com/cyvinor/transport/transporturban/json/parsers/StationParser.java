/*
 * Builds an HTML snippet for one station from its JSON. The snippet holds the HTML-escaped name as
 * a heading, then one icon and an escaped line list for each a, m, t or r key in the nested linii
 * object. The finished string leaves the parser only through the static
 * MapOverlay.stationInfoString.
 */
package com.cyvinor.transport.transporturban.json.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.cyvinor.transport.transporturban.MapOverlay;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationParser
{
    private JSONObject jObject;
    private JSONArray jArray;

    String inputStations;
    String outputStation;

    private JSONObject jObjectLines;

    public StationParser(String input, String station)
    {
        inputStations = input;
        outputStation = station;
    }

    /**
     * Returns false when parsing fails. On failure, MapOverlay.stationInfoString keeps its previous
     * value.
     */
    public boolean parseStation() {
        try {
            jObject = new JSONObject(inputStations);

            outputStation = "<h2>" + TextUtils.htmlEncode(jObject.getString("nume").toString()) + "</h2><br>";

            //extract the lines
            String temp = jObject.getString("linii");
            // linii is fetched as text and then parsed as its own JSON object.
            jObjectLines = new JSONObject(temp);
            Iterator<String> iter = jObjectLines.keys();
            while (iter.hasNext()) {
                String type = iter.next();
                String element = TextUtils.htmlEncode(jObjectLines.getString(type));
                Log.d("TU", "output sss " + type + " - " + element);
                // Keys match in any case, so A is treated like a; keys other than a, m, t and r
                // add nothing to the snippet.
                if (type.equalsIgnoreCase("a"))
                {
                    // Key a uses the b.png icon, while m, t and r each use the image named after
                    // their own key.
                    outputStation += "<img src=\"/img/b.png\"/>";
                    outputStation += element + "<br>";
                }
                if (type.equalsIgnoreCase("m"))
                {
                    outputStation += "<img src=\"/img/m.png\"/>";
                    outputStation += element + "<br>";
                }
                if (type.equalsIgnoreCase("t"))
                {
                    outputStation += "<img src=\"/img/t.png\"/>";
                    outputStation += element + "<br>";
                }
                if (type.equalsIgnoreCase("r"))
                {
                    outputStation += "<img src=\"/img/r.png\"/>";
                    outputStation += element + "<br>";
                }
            }
            Log.d("TU", "output sss " + outputStation);
            MapOverlay.stationInfoString = outputStation;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

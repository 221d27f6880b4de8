/*
 * Parses the station list JSON array and appends one Station per entry to the caller's list. The
 * first element carries the station count in nr_statii, and the stations follow it.
 */
package com.cyvinor.transport.transporturban.json.parsers;

import com.cyvinor.transport.transporturban.dataholders.Station;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsParser
{
    private JSONObject jObject;
    private JSONArray jArray;

    String inputStations;
    ArrayList<Station> outputStationsList;
    int outputStationsNo;

    public StationsParser(String input, ArrayList<Station> stationsListOutput, int stationsNoOutput)
    {
        inputStations = input;
        outputStationsList = stationsListOutput;
        outputStationsNo = stationsNoOutput;
    }

    /**
     * Station i is read from index i + 1: with nr_statii 2 the array needs indexes 1 and 2. A
     * shorter array throws JSONException after the earlier stations are added, so the method
     * returns false with a partly filled list.
     */
    public boolean parseStations() {
        try {
            jArray = new JSONArray(inputStations);

            //extract stations no
            outputStationsNo = Integer.parseInt(jArray.getJSONObject(0).getString("nr_statii").toString());

            for (int i = 0; i < outputStationsNo; i++)
            {
                Station tempStation = new Station();
                tempStation.setLatitude(jArray.getJSONObject(i + 1).getString("lat").toString());
                tempStation.setLongitude(jArray.getJSONObject(i + 1).getString("lng").toString());
                tempStation.setId(Integer.parseInt(jArray.getJSONObject(i + 1).getString("id").toString()));
                tempStation.setType(jArray.getJSONObject(i + 1).getString("tip").toString());

                outputStationsList.add(tempStation);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

package com.talnotix.tucore.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One itinerary of a route search, mapped by Gson from the itineraries JSON. duration is in
 * seconds, distance and walkDistance in metres; transfers is -1 when it is not to be shown.
 */
public class Itinerary implements Serializable {
    public int duration;
    public int distance;
    public int walkDistance;
    public int transfers;
    public ArrayList<Link> legs = new ArrayList<>();
    public Metadata metadata;

    public static class Metadata implements Serializable {
        public BikeMetadataData bike;
        public TaxiMetadataData taxi;
    }
}

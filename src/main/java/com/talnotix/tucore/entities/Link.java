package com.talnotix.tucore.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One leg of an itinerary. Colours are hex without '#'; geometry is an encoded polyline;
 * duration is in seconds and distance in metres.
 */
public class Link implements Serializable {
    public String mode;
    public String route;
    public String routeType;
    public String routeColor;
    public String routeTextColor;
    public String geometry;
    public int duration;
    public int distance;
    public String startTime;
    public Stop from;
    public Stop to;
    public ArrayList<Stop> intermediateStops = new ArrayList<>();
}

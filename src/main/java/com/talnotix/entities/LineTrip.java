/*
 * One trip of a line: direction, name, color, geometry and duration strings, plus its stops, which
 * start as an empty list.
 */
package com.talnotix.entities;

import com.talnotix.tucore.entities.Stop;

import java.util.ArrayList;

public class LineTrip {
    public String id;
    public String direction;
    public String name;
    public String color;
    public String geometry;
    public String duration;
    public ArrayList<Stop> stops = new ArrayList<>();

}

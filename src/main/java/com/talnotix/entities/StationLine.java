/*
 * One line serving a station: id, name, short name, a time text and a color string.
 */
package com.talnotix.entities;

public class StationLine {
    public String id;
    public String name;
    public String shortname;
    public String time;

    public String color;

}

/*
 * Holds a station's id, name, type and coordinates, the coordinates kept as strings.
 */
package com.talnotix.entities;

public class Station {
    public String id;
    public String name;
    public String latitude;
    public String longitude;
    public String type;
}

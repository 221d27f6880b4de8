/*
 * Holds a transit line's id, short name, name and color string; toString prints all four fields.
 */
package com.talnotix.entities;

public class Line {
    public String id;
    public String short_name;
    public String name;
    public String color;

    @Override
    public String toString() {
        return "Line{" +
                "id='" + id + '\'' +
                ", short_name='" + short_name + '\'' +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}

/*
 * Groups lines under an agency id and a type; toString prints the lines through Line.toString.
 */
package com.talnotix.entities;

import java.util.ArrayList;

public class LineData {
    public String agency_id;
    public String type;
    public ArrayList<Line> lines;

    @Override
    public String toString() {
        return "LineData{" +
                "agency_id='" + agency_id + '\'' +
                ", type='" + type + '\'' +
                ", lines=" + lines +
                '}';
    }
}

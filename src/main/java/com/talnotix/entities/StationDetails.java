/*
 * Details for one station: its name, a live flag, and its lines grouped under string keys in a map
 * that starts empty.
 */
package com.talnotix.entities;

import java.util.ArrayList;
import java.util.HashMap;

public class StationDetails {
    public String name;
    public boolean live;

    public HashMap<String, ArrayList<StationLine>> lines;

    public StationDetails() {
        lines = new HashMap<>();
    }
}

package com.talnotix.tucore.entities;

import java.io.Serializable;

/**
 * Bike-sharing offer of an itinerary. The optional texts may be null; available_bikes is -1
 * when unknown.
 */
public class BikeMetadataData implements Serializable {
    public String book_url;
    public String logo;
    public String description;
    public String cost_h;
    public String nearest_bike;
    public String button_title;
    public int available_bikes = -1;
}

package com.talnotix.tucore.entities;

import java.io.Serializable;

/**
 * Taxi offer of an itinerary. cost_km and cost_total may be null; online_drivers is -1 when
 * unknown.
 */
public class TaxiMetadataData implements Serializable {
    public String order_url;
    public String logo;
    public String description;
    public String cost_km;
    public String cost_total;
    public int online_drivers = -1;
}

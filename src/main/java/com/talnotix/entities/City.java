/*
 * Holds a city's name and four feature flags, each false until set.
 */
package com.talnotix.entities;

public class City {
    public String name;
    public boolean isLive = false;
    public boolean hasSMSPayment = false;
    public boolean hasTaxiAvailable = false;
    public boolean hasBikeAvailable = false;
}

/*
 * Describes a routing region: id, name, agencies, coordinates kept as strings, SMS details, a live
 * flag, and taxi and bike strings. The constructor creates an empty SMS, so sms starts non-null
 * and agencies starts as an empty list. toString prints every field, including the nested SMS and
 * the agency list.
 */
package com.talnotix.entities;

import java.util.ArrayList;

public class Router {

    public String id;
    public String name;
    public ArrayList<Agency> agencies = new ArrayList<>();
    public String lat;
    public String lng;
    public SMS sms;
    public boolean live;
    public String taxi;
    public String bike;

    public Router() {
        sms = new SMS();
    }

    @Override
    public String toString() {
        return "Router{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", agencies=" + agencies +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", sms=" + sms +
                ", live=" + live +
                ", taxi='" + taxi + '\'' +
                ", bike='" + bike + '\'' +
                '}';
    }
}

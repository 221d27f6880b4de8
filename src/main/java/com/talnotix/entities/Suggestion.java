/*
 * A search suggestion: a type code, a display name, coordinates as strings and as a LatLng.
 * toString lists every field.
 */
package com.talnotix.entities;

import com.google.android.gms.maps.model.LatLng;

public class Suggestion {
    public int type;
    public String name;
    public String lat;
    public String lng;
    /**
     * SearchBox reads this LatLng rather than lat and lng; a null value marks a suggestion without
     * coordinates.
     */
    public LatLng location;

    @Override
    public String toString(){
        return"Suggestion{"+
            "type="+type+
            ", name='"+name+'\''+
            ", lat='"+lat+'\''+
            ", lng='"+lng+'\''+
            ", location="+location+
            '}';
    }

}

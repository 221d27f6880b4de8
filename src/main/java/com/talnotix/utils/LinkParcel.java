package com.talnotix.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element type for the legs array in ItineraryParcel; it writes no fields.
 */
public class LinkParcel implements Parcelable{

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

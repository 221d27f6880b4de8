/*
 * A Parcelable that writes no data, and whose creator returns a new empty instance, so a round
 * trip carries no state.
 */
package com.talnotix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkParcel implements Parcelable{

    public static final Parcelable.Creator<LinkParcel> CREATOR = new Creator<LinkParcel>() {
        @Override
        public LinkParcel createFromParcel(Parcel source) {
            return new LinkParcel();
        }

        @Override
        public LinkParcel[] newArray(int size) {
            // The array starts with every slot null, for the Parcel to fill.
            return new LinkParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

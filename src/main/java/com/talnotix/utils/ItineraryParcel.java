/*
 * Carries an Itinerary across a Parcel as a fixed sequence of fields: duration, walk distance,
 * transfers, the legs array and distance. writeToParcel writes them and CREATOR reads them back,
 * so both must keep the same order. The itinerary must be set through setItinerary before writing.
 */
package com.talnotix.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnotix.tucore.entities.Itinerary;

public class ItineraryParcel implements Parcelable{

    private Itinerary itinerary;

    /**
     * Builds a new Itinerary from the parcel and wraps it in a fresh ItineraryParcel.
     */
    public static final Parcelable.Creator<ItineraryParcel> CREATOR = new Creator<ItineraryParcel>() {
        @Override
        public ItineraryParcel createFromParcel(Parcel source) {

            ItineraryParcel ip = new ItineraryParcel();
            Itinerary it = new Itinerary();


            // These reads mirror the writes in writeToParcel one for one; reordering either side
            // shifts every later value.
            it.duration = source.readInt();
            it.walkDistance = source.readInt();
            it.transfers = source.readInt();
            Parcelable[] pars = source.readParcelableArray(LinkParcel.class.getClassLoader());
            for(int i=0;i<pars.length;i++){
                Parcelable parcelable = pars[i];
                new Parcelable.Creator<LinkParcel>() {
                    @Override
                    public LinkParcel createFromParcel(Parcel in) {
                        return null;
                    }

                    @Override
                    public LinkParcel[] newArray(int size) {
                        return null;
                    }
                };
            }
            // Distance is written after the legs array, so it can only be read once that array has
            // been consumed.
            it.distance = source.readInt();

            ip.setItinerary(it);

            return ip;
        }

        @Override
        public ItineraryParcel[] newArray(int size) {
            return null;
        }
    };

    public Itinerary getItinerary() {
        return itinerary;
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Dereferences the itinerary directly, so writing before setItinerary throws a
        // NullPointerException.
        dest.writeInt(itinerary.duration);
        dest.writeInt(itinerary.walkDistance);
        dest.writeInt(itinerary.transfers);
        // The legs list is copied into a LinkParcel array, so every element must be a LinkParcel
        // or the copy throws ArrayStoreException.
        dest.writeParcelableArray(itinerary.legs.toArray(new LinkParcel[itinerary.legs.size()]),0);
        dest.writeInt(itinerary.distance);
    }
}

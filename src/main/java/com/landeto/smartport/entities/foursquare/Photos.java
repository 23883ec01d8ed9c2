/*
 * Parcels a venue's photo groups as a one-byte presence flag, followed by the list itself when the
 * flag is set. The protected constructor reads back exactly what writeToParcel writes, and CREATOR
 * hands each parcel to that constructor.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Photos of a venue, in groups. A null list and an empty list stay distinct across parceling.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Photos implements Parcelable {

    private ArrayList<ItemPhotos> groups;

    public Photos() {
    }

    public ArrayList<ItemPhotos> getGroups() {
        return groups;
    }

    protected Photos(Parcel in) {
        // A flag of 0x01 means writeToParcel wrote a list, so a new empty list is filled in place.
        // Any other byte, such as the 0x00 written for a null list, leaves groups null.
        if (in.readByte() == 0x01) {
            groups = new ArrayList<ItemPhotos>();
            in.readList(groups, ItemPhotos.class.getClassLoader());
        } else {
            groups = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (groups == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(groups);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photos> CREATOR = new Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}

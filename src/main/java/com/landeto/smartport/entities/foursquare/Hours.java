/*
 * Holds a venue's opening status text, bound by Jackson with other hours keys skipped. It parcels
 * as one string for PortProximityResource to carry.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Opening hours of a venue; only the status text (e.g. "Open until 11:00 PM") is read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Hours implements Parcelable {

    private String status;

    public Hours() {
    }

    /**
     * Null when the reply had no status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Reads back the single string written by writeToParcel, so a null status stays null.
     */
    protected Hours(Parcel in) {
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Hours> CREATOR = new Creator<Hours>() {
        @Override
        public Hours createFromParcel(Parcel in) {
            return new Hours(in);
        }

        @Override
        public Hours[] newArray(int size) {
            return new Hours[size];
        }
    };
}

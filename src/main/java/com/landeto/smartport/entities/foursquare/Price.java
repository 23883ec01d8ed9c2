/*
 * Carries a venue's price message through a Parcel as a single string, which the protected
 * constructor called by CREATOR reads back.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Price level of a venue; only its message (e.g. "Moderate") is read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Price implements Parcelable {

    private String message;

    public Price() {
    }

    public String getMessage() {
        return message;
    }

    protected Price(Parcel in) {
        // The message is the only value in the parcel, so reading it first matches writeToParcel.
        // A null message is written and read back as null.
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}

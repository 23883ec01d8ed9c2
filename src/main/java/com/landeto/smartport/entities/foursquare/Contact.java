/*
 * Holds a venue's phone number, bound by Jackson with every other contact key skipped. It parcels
 * as a single string so that PortProximityResource can carry it through writeValue.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Contact data of a venue; only the phone is read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Contact implements Parcelable {

    private String phone;

    public Contact() {
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Reads back the one string that writeToParcel writes, so a missing phone round-trips as null.
     */
    protected Contact(Parcel in) {
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}

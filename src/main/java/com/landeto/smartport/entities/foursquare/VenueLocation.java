/*
 * Moves a venue's address and position through a Parcel as seven strings in a fixed order.
 * writeToParcel writes them, and the protected constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Where a venue is. All values are kept as text: lat/lng in degrees, distance in metres from the
 * point searched around.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class VenueLocation implements Parcelable {

    private String address;

    /**
     * The JSON key is postalCode. Without this mapping the camel-case key would not match the
     * lower-case field, and ignoreUnknown would silently leave the value null.
     */
    @JsonProperty("postalCode")
    private String postalcode;

    private String city;

    private String state;

    private String distance;

    private String lat;

    private String lng;

    public VenueLocation() {
    }

    public String getAddress() {
        return address;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Reads in the order writeToParcel writes, address through lng. Since all seven values are
     * strings, swapping two lines in either method would put values in the wrong fields without
     * raising any error.
     */
    protected VenueLocation(Parcel in) {
        address = in.readString();
        postalcode = in.readString();
        city = in.readString();
        state = in.readString();
        distance = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null; writeString keeps the null, so the reader gets null
        // back.
        dest.writeString(address);
        dest.writeString(postalcode);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(distance);
        dest.writeString(lat);
        dest.writeString(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VenueLocation> CREATOR = new Creator<VenueLocation>() {
        @Override
        public VenueLocation createFromParcel(Parcel in) {
            return new VenueLocation(in);
        }

        @Override
        public VenueLocation[] newArray(int size) {
            return new VenueLocation[size];
        }
    };
}

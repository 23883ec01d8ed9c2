/*
 * Holds one boat that Jackson reads from JSON, skipping unknown keys, and lets it travel between
 * screens as a Parcelable. Every field is a string kept as received, including the sizes and the
 * type index, so no numbers are parsed here. The parcel constructor reads the seven strings in the
 * order writeToParcel writes them, and CREATOR builds instances through that constructor.
 */
package com.landeto.smartport.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A boat of the user, from "boats" of get_user_info. type is an index (as a string) into
 * R.array.boat_types; sizes are strings as shown and sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Boat implements Parcelable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private String type;

    @JsonProperty("vessel_registration")
    private String vesselRegistration;

    @JsonProperty("beam")
    private String beam;

    @JsonProperty("length")
    private String length;

    @JsonProperty("draught")
    private String draught;

    @JsonProperty("boat_image")
    private String boatImage;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated private fields.
     */
    public Boat() {
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVesselRegistration() {
        return vesselRegistration;
    }

    public String getBeam() {
        return beam;
    }

    public String getLength() {
        return length;
    }

    public String getDraught() {
        return draught;
    }

    public String getBoatImage() {
        return boatImage;
    }

    /**
     * The read order must match writeToParcel exactly. Because every field is a string, swapping
     * two reads would silently put, for example, the beam value into length.
     */
    protected Boat(Parcel in) {
        name = in.readString();
        type = in.readString();
        vesselRegistration = in.readString();
        beam = in.readString();
        length = in.readString();
        draught = in.readString();
        boatImage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(vesselRegistration);
        dest.writeString(beam);
        dest.writeString(length);
        dest.writeString(draught);
        dest.writeString(boatImage);
    }

    public static final Creator<Boat> CREATOR = new Creator<Boat>() {
        @Override
        public Boat createFromParcel(Parcel in) {
            return new Boat(in);
        }

        @Override
        public Boat[] newArray(int size) {
            return new Boat[size];
        }
    };
}

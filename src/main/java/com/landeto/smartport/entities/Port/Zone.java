/*
 * Holds one zone of ports bound by Jackson, mapping the JSON key image_iphone_640 to
 * imageIphone640, and passes it between screens as a Parcelable.
 */
package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A zone of the coast that groups ports; unknown JSON properties are ignored during binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Zone implements Parcelable {
    private String id;
    private String name;
    @JsonProperty("image_iphone_640")
    private String imageIphone640;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the fields.
     */
    public Zone() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * URL of the list image; null when the zone has none.
     */
    public String getImageIphone640() {
        return imageIphone640;
    }

    /**
     * Reads id, name and image URL in the order writeToParcel writes them, and a null image URL
     * comes back as null.
     */
    protected Zone(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageIphone640 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageIphone640);
    }

    /**
     * Android finds this field by reflection when unparcelling. That is why it is public, static
     * and named CREATOR, and why an unused warning is suppressed on it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };
}

/*
 * Holds one port category bound by Jackson, where the JSON key image_iphone_640 maps to
 * imageIphone640. It travels between screens as a Parcelable whose three strings are written and
 * read in the same order.
 */
package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A category of ports; unknown JSON properties are ignored during binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {
    private String id;
    private String name;
    @JsonProperty("image_iphone_640")
    private String imageIphone640;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public Category() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * URL of the list image; null when the category has none.
     */
    public String getImageIphone640() {
        return imageIphone640;
    }

    /**
     * Reads id, then name, then image URL, the order writeToParcel uses. A null image URL comes
     * back from the round trip as null.
     */
    protected Category(Parcel in) {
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

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}

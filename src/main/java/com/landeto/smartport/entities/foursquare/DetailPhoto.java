/*
 * Holds one photo's URL parts and size, bound by Jackson with unknown keys skipped, and parcels
 * them as two strings followed by two ints. Callers build the URL by joining prefix, a size and
 * suffix. For example, prefix "p/", width 300, height 500 and suffix ".jpg" give "p/300x500.jpg".
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One photo. Its URL is prefix + width + "x" + height + suffix (or another size in the middle).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DetailPhoto implements Parcelable {

    private String prefix;

    private String suffix;

    private int width;

    private int height;

    public DetailPhoto() {
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected DetailPhoto(Parcel in) {
        prefix = in.readString();
        suffix = in.readString();
        // A width or height absent from the JSON keeps its default of 0 and round-trips as 0. The
        // ints come after the strings, matching writeToParcel.
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prefix);
        dest.writeString(suffix);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailPhoto> CREATOR = new Creator<DetailPhoto>() {
        @Override
        public DetailPhoto createFromParcel(Parcel in) {
            return new DetailPhoto(in);
        }

        @Override
        public DetailPhoto[] newArray(int size) {
            return new DetailPhoto[size];
        }
    };
}

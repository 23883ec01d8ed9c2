package com.landeto.smartport.entities.keys;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A key renting of the keys service (read with Gson from the parkings list or inside
 * KeysResponse.rentings); only its name is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Renting implements Parcelable {

    private String name;

    public Renting() {
    }

    public String getName() {
        return name;
    }

    protected Renting(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<Renting> CREATOR = new Creator<Renting>() {
        @Override
        public Renting createFromParcel(Parcel in) {
            return new Renting(in);
        }

        @Override
        public Renting[] newArray(int size) {
            return new Renting[size];
        }
    };
}

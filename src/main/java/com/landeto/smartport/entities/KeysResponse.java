/*
 * Response body holding an error, a hash, a user id, a push value, an open code and a list of
 * Renting entries. Jackson can bind it, and it can pass between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. A one-byte flag records whether the renting list was null.
 */
package com.landeto.smartport.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.smartport.entities.keys.Renting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeysResponse implements Parcelable {
    private ResponseError error;
    private String hash;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("has_push")
    private int push;

    @SerializedName("open_Code")
    private String openCode;
    private List<Renting> rentings;

    public KeysResponse() {}

    /**
     * Returns the stored int unchanged despite the is- prefix; no conversion to boolean happens
     * here.
     */
    public int isPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public String getOpenCode() {
        return openCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }


    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    public List<Renting> getRentings() {
        return rentings;
    }

    public void setRentings(List<Renting> rentings) {
        this.rentings = rentings;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // implementacion parcelable
    protected KeysResponse(Parcel in) {
        // readValue reads back the type tag that writeValue wrote, so a null error comes back as
        // null.
        error = (ResponseError) in.readValue(ResponseError.class.getClassLoader());
        hash = in.readString();
        userId = in.readString();
        push = in.readInt();
        openCode = in.readString();
        // A flag byte of 0x01 means a list follows; any other value restores null rather than an
        // empty list, matching writeToParcel.
        if (in.readByte() == 0x01) {
            rentings = new ArrayList<Renting>();
            in.readList(rentings, Renting.class.getClassLoader());
        } else {
            rentings = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(error);
        dest.writeString(hash);
        dest.writeString(userId);
        dest.writeInt(push);
        dest.writeString(openCode);
        // The flag keeps null and empty apart: an empty list writes 0x01 followed by a zero-length
        // list.
        if (rentings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(rentings);
        }
    }

    public static final Creator<KeysResponse> CREATOR = new Creator<KeysResponse>() {
        @Override
        public KeysResponse createFromParcel(Parcel in) {
            return new KeysResponse(in);
        }

        @Override
        public KeysResponse[] newArray(int size) {
            return new KeysResponse[size];
        }
    };
}

package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A resource in or next to a port (store, hotel, restaurant, transport, bar, others), told
 * apart by category. Coordinates stay strings as received; the detail screen expects every text
 * field non-null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PortResource implements Parcelable {
    private String category;
    private String name;
    private String address;
    private String lat;
    @JsonProperty("long")
    private String longitude;
    private String img_med;
    private String description;
    private String web;
    private String time;
    private String phone;
    private String email;

    public PortResource() {
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getImg_med() {
        return img_med;
    }

    public String getDescription() {
        return description;
    }

    public String getWeb() {
        return web;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    protected PortResource(Parcel in) {
        category = in.readString();
        name = in.readString();
        address = in.readString();
        lat = in.readString();
        longitude = in.readString();
        img_med = in.readString();
        description = in.readString();
        web = in.readString();
        time = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(longitude);
        dest.writeString(img_med);
        dest.writeString(description);
        dest.writeString(web);
        dest.writeString(time);
        dest.writeString(phone);
        dest.writeString(email);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PortResource> CREATOR = new Parcelable.Creator<PortResource>() {
        @Override
        public PortResource createFromParcel(Parcel in) {
            return new PortResource(in);
        }

        @Override
        public PortResource[] newArray(int size) {
            return new PortResource[size];
        }
    };
}

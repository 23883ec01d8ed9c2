package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A resource in or next to a port (store, hotel, restaurant, transport, bar, others), told
 * apart by category. The server sends it with the fields of a nautical service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PortResource extends NauticalService {

    public PortResource() {
    }

    protected PortResource(Parcel in) {
        super(in);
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

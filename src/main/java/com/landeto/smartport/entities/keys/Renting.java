/*
 * Carries a key renting between screens through a Parcel. The four plain fields travel as strings
 * and a byte, while the nested parking space and the parking, with its list of doors, each travel
 * as one Java-serialised object. The protected constructor reads in the order writeToParcel
 * writes, and CREATOR calls it.
 */
package com.landeto.smartport.entities.keys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A key renting of the keys service (read with Gson from the parkings list or inside
 * KeysResponse.rentings): its name, hours, the parking space and the parking with its doors.
 */
public class Renting implements Parcelable {

    private String name;

    /**
     * Gson maps the snake_case keys to these fields; for example, "whole_time": true sets
     * wholeTime.
     */
    @SerializedName("whole_time")
    private boolean wholeTime;

    @SerializedName("start_hour")
    private String startHour;

    @SerializedName("end_hour")
    private String endHour;

    @SerializedName("parking_space")
    private ParkingSpace parkingSpace;

    private Parking parking;

    public Renting() {
    }

    public String getName() {
        return name;
    }

    public boolean isWholeTime() {
        return wholeTime;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public ParkingSpace getParkingSpace() {
        return parkingSpace;
    }

    public Parking getParking() {
        return parking;
    }

    protected Renting(Parcel in) {
        name = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        wholeTime = in.readByte() != 0;
        startHour = in.readString();
        endHour = in.readString();
        // The nested types implement Serializable rather than Parcelable, so they go through
        // readSerializable and are cast back. A null written for either comes back as null.
        parkingSpace = (ParkingSpace) in.readSerializable();
        parking = (Parking) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (wholeTime ? 1 : 0));
        dest.writeString(startHour);
        dest.writeString(endHour);
        dest.writeSerializable(parkingSpace);
        dest.writeSerializable(parking);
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

    /** The space (mooring) of the renting. */
    public static class ParkingSpace implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /** The parking (marina) of the renting and the doors the key opens. */
    public static class Parking implements Serializable {
        private String name;
        private String address;
        private String city;
        /**
         * The list is serialised along with the parking, so every Door must be Serializable too.
         */
        private List<Door> doors;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public List<Door> getDoors() {
            return doors;
        }
    }

    /**
     * One door of the parking, as listed in Parking.doors.
     */
    public static class Door implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}

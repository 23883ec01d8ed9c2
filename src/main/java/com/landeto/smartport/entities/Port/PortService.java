/*
 * Describes one service of a port as Jackson binds it from JSON, and passes it between Android
 * components as a Parcelable. The string constants hold the general service names this class
 * recognises. hashServicesOn maps each of those same strings to a drawable resource, so a
 * generalname can be looked up directly to pick its drawable. Port indexes its services by that
 * same generalname.
 */
package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.smartport.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PortService implements Parcelable {
    /*PORT SERVICE VARIABLES*/

    public static final String CAPITANIA_SERVICE = "Capitania";
    /**
     * Values are matched exactly, including the spaces and lower case in this one.
     */
    public static final String DIQUE_SERVICE = "dique de espera";
    public static final String MARINASECA_SERVICE = "MarinaSeca";
    public static final String PARKING_SERVICE = "PARKING";
    public static final String WATER_SERVICE = "AGUA";
    public static final String ELECTRICIDAD_SERVICE = "ELECTRICIDAD";
    public static final String FIRSTAID_SERVICE = "AUXILIOS";
    public static final String TRAVELLIFT_SERVICE = "TRAVELLIFT";
    public static final String WIRELES_SERVICE = "VHF";
    public static final String WIFI_SERVICE = "WIFI";
    public static final String WASHER_SERVICE = "LAVANDARIA";
    public static final String SHOWER_SERVICE = "DUCHAS";
    public static final String RECYCLING_SERVICE = "RESIDUOS";
    public static final String STATION_SERVICE = "GASOLINERA";



    /**
     * Read-only after class initialisation: the unmodifiable view makes put throw
     * UnsupportedOperationException. Lookups are exact and case-sensitive, so parking misses the
     * PARKING entry. get returns null for any name not listed, which must be checked before
     * unboxing to int.
     */
    private static final Map<String, Integer> hashServicesOn;

    static {
        // The keys are literals equal to the constants' values, so changing a constant's value
        // does not update its key here.
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        aMap.put("Capitania", R.drawable.ic_port_tab_captaincy);
        aMap.put("dique de espera", R.drawable.ic_port_tab_dique);
        aMap.put("PARKING", R.drawable.ic_port_tab_parking);
        aMap.put("MarinaSeca", R.drawable.ic_port_tab_boat);
        aMap.put("AGUA", R.drawable.ic_port_tab_water);
        aMap.put("ELECTRICIDAD", R.drawable.ic_port_tab_electricity);
        aMap.put("AUXILIOS", R.drawable.ic_port_tab_firstaid);
        aMap.put("TRAVELLIFT", R.drawable.ic_port_tab_travellift);
        aMap.put("VHF", R.drawable.ic_port_tab_wireless);
        aMap.put("WIFI", R.drawable.ic_port_tab_wifi);
        aMap.put("LAVANDARIA", R.drawable.ic_port_tab_washer);
        aMap.put("DUCHAS", R.drawable.ic_port_tab_shower);
        aMap.put("RESIDUOS", R.drawable.ic_port_tab_recycling);
        aMap.put("GASOLINERA", R.drawable.ic_port_tab_station);

        hashServicesOn = Collections.unmodifiableMap(aMap);
    }


    /**
     * Key under which Port.createHashPortServices indexes this service.
     */
    private String generalname;

    /**
     * Bound from the JSON key timegeneral; time is a separate field bound from time.
     */
    @JsonProperty("timegeneral")
    private String timeGeneral;
    private String name;
    private String time;
    @JsonProperty("lat")
    private String lat;
    @JsonProperty("long")
    private String longitude;
    private String phone;
    private String email;

    public PortService() {
    }


    public String getGeneralname() {
        return generalname;
    }

    public void setGeneralname(String generalname) {
        this.generalname = generalname;
    }

    public String getTimeGeneral() {
        return timeGeneral;
    }

    public void setTimeGeneral(String timeGeneral) {
        this.timeGeneral = timeGeneral;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the shared unmodifiable map itself, not a copy.
     */
    public static Map<String, Integer> getHashServicesOn() {
        return hashServicesOn;
    }

    @Override
    public String toString() {
        // Example: generalname WIFI, timeGeneral 24h, name Wifi, lat 41.1 and long 2.2 give "
        // WIFI/24h/Wifi/Lat:41.1-2.2"; null fields print as null.
        return " "+ generalname + "/" + timeGeneral + "/" + name + "/Lat:" + getLat()+"-"+getLongitude();
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them; phone and email come last.
     */
    protected PortService(Parcel in) {
        generalname = in.readString();
        timeGeneral = in.readString();
        name = in.readString();
        time = in.readString();
        lat = in.readString();
        longitude = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(generalname);
        dest.writeString(timeGeneral);
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(lat);
        dest.writeString(longitude);
        dest.writeString(phone);
        dest.writeString(email);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PortService> CREATOR = new Parcelable.Creator<PortService>() {
        @Override
        public PortService createFromParcel(Parcel in) {
            return new PortService(in);
        }

        @Override
        public PortService[] newArray(int size) {
            return new PortService[size];
        }
    };
}

/*
 * Describes one port as Jackson binds it from JSON, with snake_case keys mapped through
 * @JsonProperty and unknown keys ignored. It also passes between Android components as a
 * Parcelable. It serves as a map ClusterItem by turning its string coordinates into a LatLng.
 * Services arrive as a list, which createHashPortServices can index by general name into
 * portServicesHash. images maps size keys such as the IMAGE_ constants to URLs, read through
 * getURLImageForBackground.
 */
package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Port implements Parcelable, ClusterItem {
    public static String SERVICE_TYPE_BASIC = "basic";
    public static String SERVICE_TYPE_PREMIUM = "premium";
    /**
     * These keys are looked up in the images map; IMAGE_PORT_IMG_FULL also serves as the fallback
     * in getURLImageForBackground.
     */
    public static String IMAGE_PORT_IMG_FULL = "port_img_full";
    public static String IMAGE_PORT_IMG_SMALL = "port_img_small";
    public static String IMAGE_PORT_IMG_MED = "port_img_med";
    public static String IMAGE_PORT_IPHONE_640_270 = "iphone_640_270";
    public static String IMAGE_PORT_IPHONE_640_850 = "iphone_640_850";
    public static String IMAGE_PORT_IPAD_1536 = "ipad_h_1536";
    public static String IMAGE_PORT_IPHONE_640_180 = "iphone_640_180";
    public static String IMAGE_PORT_IMG_H_1280 = "iphone_h_1280";


    public static final String EXTRA_PORT = "port";

    /*PORT VARIABLES*/
    private String id;
    private String generalname;
    @JsonProperty("service_type")
    private String serviceType;
    private String address;
    private String location;
    private String localizacion;
    @JsonProperty("lat")
    private String lat;
    @JsonProperty("long")
    private String longitude;
    @JsonProperty("canal_UHF")
    private String channel;
    private String phone;
    private String phone2;
    private String email;
    private String numamarres;

    private String name;
    private String description;
    @JsonProperty("is_userfav")
    private boolean fav;

    /**
     * Maps each image size key to a URL; it stays null when the JSON carries no images entry.
     */
    private HashMap<String, String> images;
    @JsonProperty("port_services")
    private ArrayList<PortService> portServices;
    /**
     * Index of services by general name; it is null until createHashPortServices or the setter
     * fills it.
     */
    private HashMap<String, PortService> portServicesHash;

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public Port() {
    }

    /*PORT GETTER AND SETTERS*/
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGeneralname() {
        return generalname;
    }

    public void setGeneralname(String generalname) {
        this.generalname = generalname;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNumamarres() {
        return numamarres;
    }

    public void setNumamarres(String numamarres) {
        this.numamarres = numamarres;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public HashMap<String, String> getImages() {
        return images;
    }

    public void setImages(HashMap<String, String> images) {
        this.images = images;
    }

    public ArrayList<PortService> getPortServices() {
        return portServices;
    }

    public void setPortServices(ArrayList<PortService> portServices) {
        this.portServices = portServices;
    }

    public HashMap<String, PortService> getPortServicesHash() {
        return portServicesHash;
    }

    public void setPortServicesHash(HashMap<String, PortService> portServicesHash) {
        this.portServicesHash = portServicesHash;
    }

    /**
     * Replaces portServicesHash with a new map keyed by each service's general name. services must
     * be non-null, and when two services share a name the later one in the list wins. It indexes
     * the argument, not the portServices field.
     */
    public void createHashPortServices(ArrayList<PortService> services) {
        portServicesHash = new HashMap<String, PortService>();
        for (PortService service : services) {
            portServicesHash.put(service.getGeneralname(), service);
        }
    }

    /**
     * Does the same indexing as createHashPortServices but returns a new map and leaves every
     * field alone, so it needs no Port instance.
     */
    public static HashMap<String, PortService> createHashPortServicesStatic(ArrayList<PortService> services) {
        HashMap<String, PortService> map = new HashMap<String, PortService>();
        for (PortService service : services) {
            map.put(service.getGeneralname(), service);
        }
        return map;
    }


    /**
     * Looks up key first, then falls back to the full-size image: with images {port_img_full:
     * a.jpg} and key iphone_640_270 it returns a.jpg. It returns null when images is null or
     * neither key is present.
     */
    public String getURLImageForBackground(String key) {
        String url = null;
        if (images != null) {
            url = images.get(key);
            if (url == null) {
                url = images.get(IMAGE_PORT_IMG_FULL);
            }
        }
        return url;
    }

    /**
     * Requires serviceType to be non-null; the comparison is case-sensitive and uses the same
     * literal as SERVICE_TYPE_PREMIUM, so Premium does not match.
     */
    public boolean isPremium() {
        return serviceType.equals("premium");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any added field must take the
     * same slot in both methods.
     */
    protected Port(Parcel in) {
        id = in.readString();
        generalname = in.readString();
        serviceType = in.readString();
        address = in.readString();
        location = in.readString();
        localizacion = in.readString();
        lat = in.readString();
        longitude = in.readString();
        channel = in.readString();
        phone = in.readString();
        phone2 = in.readString();
        email = in.readString();
        numamarres = in.readString();
        name = in.readString();
        description = in.readString();
        // readValue returns the map that writeValue wrote, or null if images was null.
        images = (HashMap) in.readValue(HashMap.class.getClassLoader());
        // A 0x01 flag means a service list follows; otherwise portServices is restored as null,
        // not as an empty list.
        if (in.readByte() == 0x01) {
            portServices = new ArrayList<PortService>();
            in.readList(portServices, PortService.class.getClassLoader());
        } else {
            portServices = null;
        }
        // Uses PortService's class loader so the map's PortService values can be rebuilt.
        portServicesHash = (HashMap) in.readValue(PortService.class.getClassLoader());
        // fav was written as a single byte, 0x01 for true.
        fav = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(generalname);
        dest.writeString(serviceType);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(localizacion);
        dest.writeString(lat);
        dest.writeString(longitude);
        dest.writeString(channel);
        dest.writeString(phone);
        dest.writeString(phone2);
        dest.writeString(email);
        dest.writeString(numamarres);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeValue(images);
        if (portServices == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(portServices);
        }
        // writeValue writes each map entry with its own Parcelable data, and a null map comes back
        // as null.
        dest.writeValue(portServicesHash);
        dest.writeByte((byte) (fav ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Creator<Port> CREATOR = new Creator<Port>() {
        @Override
        public Port createFromParcel(Parcel in) {
            return new Port(in);
        }

        @Override
        public Port[] newArray(int size) {
            return new Port[size];
        }
    };

    @Override
    public String toString() {
        return "Port:{name: " + getName() + ",id: " + getId() + "}";
    }

    @Override
    public LatLng getPosition() {
        double lat = Double.valueOf(getLat());
        double lon = Double.valueOf(getLongitude());
        return new LatLng(lat,lon);
    }
}

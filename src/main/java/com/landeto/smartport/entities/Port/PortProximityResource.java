/*
 * Holds one venue near a port: five strings and five nested objects (location, contact, hours,
 * price and photos), passed between screens as a Parcelable. Jackson fills it from the reply and
 * skips unknown keys, and any nested object absent from the reply stays null. The nested objects
 * are written with writeValue, which records their type and accepts null, and are read back with
 * readValue using each class's own loader.
 */
package com.landeto.smartport.entities.Port;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.smartport.entities.foursquare.Contact;
import com.landeto.smartport.entities.foursquare.Hours;
import com.landeto.smartport.entities.foursquare.Photos;
import com.landeto.smartport.entities.foursquare.Price;
import com.landeto.smartport.entities.foursquare.VenueLocation;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A venue near a port. Scalars are kept as text (rating e.g. "8.4"); the nested objects may be
 * null when the reply lacks them. categoryFilter is not sent by the service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PortProximityResource implements Parcelable {

    private String id;
    private String name;
    private String url;
    /**
     * The rating is kept as text, so any numeric comparison must parse it first.
     */
    private String rating;
    private String categoryFilter;
    private VenueLocation location;
    private Contact contact;
    private Hours hours;
    private Price price;
    private Photos photos;

    public PortProximityResource() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getRating() {
        return rating;
    }

    public String getCategoryFilter() {
        return categoryFilter;
    }

    public VenueLocation getLocation() {
        return location;
    }

    public Contact getContact() {
        return contact;
    }

    public Hours getHours() {
        return hours;
    }

    public Price getPrice() {
        return price;
    }

    public Photos getPhotos() {
        return photos;
    }

    // Read order must match writeToParcel.
    protected PortProximityResource(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        rating = in.readString();
        categoryFilter = in.readString();
        // readValue needs a class loader that can find the venue classes. Each cast holds because
        // writeValue wrote either an object of exactly that type or null.
        location = (VenueLocation) in.readValue(VenueLocation.class.getClassLoader());
        contact = (Contact) in.readValue(Contact.class.getClassLoader());
        hours = (Hours) in.readValue(Hours.class.getClassLoader());
        price = (Price) in.readValue(Price.class.getClassLoader());
        photos = (Photos) in.readValue(Photos.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(rating);
        dest.writeString(categoryFilter);
        // writeValue accepts null, so a venue without contact or hours still parcels. Each object
        // present is written through its own writeToParcel; Contact, for example, writes only its
        // phone.
        dest.writeValue(location);
        dest.writeValue(contact);
        dest.writeValue(hours);
        dest.writeValue(price);
        dest.writeValue(photos);
    }

    public static final Creator<PortProximityResource> CREATOR = new Creator<PortProximityResource>() {
        @Override
        public PortProximityResource createFromParcel(Parcel in) {
            return new PortProximityResource(in);
        }

        @Override
        public PortProximityResource[] newArray(int size) {
            return new PortProximityResource[size];
        }
    };
}

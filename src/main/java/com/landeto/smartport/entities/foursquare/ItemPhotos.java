/*
 * Holds a list of DetailPhoto objects that Jackson fills from the "items" key and that Android can
 * pass between components as a Parcelable. The parcel form is a presence byte followed by the list
 * only when it exists. A null list and an empty list therefore come back from the round trip as
 * different values.
 */
package com.landeto.smartport.entities.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ItemPhotos implements Parcelable{

    private ArrayList<DetailPhoto> items;

    public ArrayList<DetailPhoto> getItems() {
        return items;
    }

    public void setItems(ArrayList<DetailPhoto> items) {
        this.items = items;
    }

    public ItemPhotos() {
    }

    /**
     * Reads in the exact order writeToParcel wrote: the flag byte first, then the list only when
     * the flag is 0x01, using DetailPhoto's class loader.
     */
    protected ItemPhotos(Parcel in) {
        if (in.readByte() == 0x01) {
            items = new ArrayList<DetailPhoto>();
            in.readList(items, DetailPhoto.class.getClassLoader());
        } else {
            items = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ItemPhotos> CREATOR = new Parcelable.Creator<ItemPhotos>() {
        @Override
        public ItemPhotos createFromParcel(Parcel in) {
            return new ItemPhotos(in);
        }

        @Override
        public ItemPhotos[] newArray(int size) {
            return new ItemPhotos[size];
        }
    };
}

package com.landeto.smartport.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

/**
 * Maps this class to the "Alert" class on the Parse backend; fields are read and written through
 * the ParseObject key map, the id and creation date through the object's own metadata.
 */
@ParseClassName("Alert")
public class Alert extends ParseObject implements Parcelable {
    String url;

    public Alert() {
    }

    public void setImage(String image) {

    }

    public String getTitle() {
        return getString("title");
    }

    public String getText() {
        return getString("text");
    }

    public void setText(String text) {
        put("text", text);
    }

    /**
     * Returns null when the object has no "icon" file.
     */
    public String getIcon() {
        ParseFile file = getParseFile("icon");
        if (file != null) {
            return file.getUrl();
        } else {
            return null;
        }
    }

    /**
     * Stores the value only in the local url field, which is neither put to the Parse object nor
     * written to the parcel, so getIcon never returns it.
     */
    public void setIcon(String avatar) {
        url = avatar;
    }

    public int getAuthorId() {
        return getInt("authorId");
    }

    private void setAuthorId(int authorId) {
        put("authorId", authorId);
    }

    public String getAuthor() {
        return getString("author");
    }

    private void setAuthor(String author) {
        put("author", author);
    }

    public Date getDate() {
        return getCreatedAt();
    }

    public String getID() {
        return getObjectId();
    }

    private void setID(String objectId) {
        setObjectId(objectId);
    }

    public String getVideo() {
        return getString("video");
    }

    private void setTitle(String title) {
        put("title", title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, title, author and authorId cross the parcel, in this order, which the Parcel
        // constructor must read back identically.
        dest.writeString(getID());
        dest.writeString(getTitle());
        dest.writeString(getAuthor());
        dest.writeInt(getAuthorId());
    }

    /**
     * Rebuilds the alert from the four parcelled values, the id as its object id and the rest as
     * Parse keys; text, icon, video and date are not restored.
     */
    protected Alert(Parcel in) {
        setID(in.readString());
        setTitle(in.readString());
        setAuthor(in.readString());
        setAuthorId(in.readInt());

    }

    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}

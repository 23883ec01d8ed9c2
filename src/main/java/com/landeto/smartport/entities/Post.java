/*
 * Maps this class to the Parse Post class. Each field is read from the object's key map, and the
 * id and date come from its metadata. Image URLs come from Parse file fields named Image through
 * Image4.
 */
package com.landeto.smartport.entities;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;

@ParseClassName("Post")
public class Post extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getText() {
        return getString("text");
    }

    public void setText(String text) {
        put("text", text);
    }

    public String getImage() {
        ParseFile file = getParseFile("Image");
        if (file != null) {
            return file.getUrl();
        } else {
            return null;
        }
    }

    /**
     * Checks the five file keys in order and appends the URL of each one present, so the list
     * holds zero to five entries and positions shift. With only Image and Image3 set, it returns
     * their two URLs at positions 0 and 1.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> array = new ArrayList<String>();

        ParseFile mfile = getParseFile("Image");
        if (mfile != null) {
            array.add(mfile.getUrl());
        }

        mfile = getParseFile("Image1");
        if (mfile != null) {
            array.add(mfile.getUrl());
        }

        mfile = getParseFile("Image2");
        if (mfile != null) {
            array.add(mfile.getUrl());
        }
        mfile = getParseFile("Image3");
        if (mfile != null) {
            array.add(mfile.getUrl());
        }
        mfile = getParseFile("Image4");
        if (mfile != null) {
            array.add(mfile.getUrl());
        }
        return array;
    }

    public String getAuthorId() {
        return getString("authorId");
    }

    public String getAuthor() {
        return getString("author");
    }

    public Date getDate() {
        // getCreatedAt is null until the object has been saved or fetched.
        return getCreatedAt();
    }

    public String getID() {
        return getObjectId();
    }

    public String getVideo() {
        return getString("video");
    }

}

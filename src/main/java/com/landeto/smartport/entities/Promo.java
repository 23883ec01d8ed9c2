/*
 * Maps this class to the Parse Promo class. Name, text, author fields and video are read from the
 * key map, and the id and date from object metadata. It has the same shape and image keys as Post.
 */
package com.landeto.smartport.entities;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;

@ParseClassName("Promo")
public class Promo extends ParseObject {

    public Promo() {
    }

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

    /**
     * Returns only the Image file's URL, the same one getImages puts first when present, or null
     * without it.
     */
    public String getImage() {
        ParseFile file = getParseFile("Image");
        if (file != null) {
            return file.getUrl();
        } else {
            return null;
        }
    }


    /**
     * Collects URLs from Image, then Image1 through Image4, skipping absent files, so an object
     * with only Image2 set yields a one-element list holding that URL.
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

    public void setImage(String image) {


    }

    public String getAuthorId() {
        return getString("authorId");
    }

    public String getAuthor() {
        return getString("author");
    }

    public Date getDate() {
        return getCreatedAt();
    }

    public String getID() {
        return getObjectId();
    }

    public String getVideo() {
        return getString("video");
    }
}

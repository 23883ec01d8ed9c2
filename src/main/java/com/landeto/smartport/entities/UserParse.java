/*
 * Maps this class to a Parse class named User, exposing its username string and the URL of its
 * image file, or null when no image is set.
 */
package com.landeto.smartport.entities;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("User")
public class UserParse extends ParseObject {

    public String getUsername() {
        return getString("username");
    }


    public String getImage() {
        ParseFile file = getParseFile("image");
        if (file != null) {
            return file.getUrl();
        } else {
            return null;
        }
    }
}

/*
 * Jackson binding target whose only field holds a FLickrPhotoInfo under the JSON key photos; other
 * keys are skipped.
 */
package com.landeto.smartport.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlickrPhoto {

    private FLickrPhotoInfo photos;

    public FLickrPhotoInfo getPhotos() {
        return photos;
    }

    public void setPhotos(FLickrPhotoInfo photos) {
        this.photos = photos;
    }

}

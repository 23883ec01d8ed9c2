package com.landeto.smartport.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "photos" object of FlickrPhoto. Nothing reads its fields, so the whole object is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FLickrPhotoInfo {
}

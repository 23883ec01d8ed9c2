/*
 * Top-level JSON envelope for a tips response: Jackson puts "meta" into a Meta and "response" into
 * a ResponseTip, ignoring other keys.
 */
package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ResponseNRTip {

    private Meta meta;

    private ResponseTip response;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public ResponseTip getResponse() {
        return response;
    }

    public void setResponse(ResponseTip response) {
        this.response = response;
    }
}

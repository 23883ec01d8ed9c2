package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One tip left on a venue. url may be null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ItemTip {

    private String text;

    private String url;

    private TipUser user;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public TipUser getUser() {
        return user;
    }
}

/*
 * Paging state bound from JSON, with max_page mapped through @JsonProperty; both values stay
 * strings, so callers must parse them before comparing pages numerically.
 */
package com.landeto.smartport.entities.Port;

import org.codehaus.jackson.annotate.JsonProperty;

public class Paginator {
    @JsonProperty("max_page")
    private String maxPage;
    private String current;

    public Paginator() {
    }

    public String getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(String maxPage) {
        this.maxPage = maxPage;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }
}

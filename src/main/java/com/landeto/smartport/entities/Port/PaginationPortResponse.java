/*
 * Jackson binding target for a paged port listing: portlist holds one page of Port objects and
 * paginator holds the paging positions; unknown keys are ignored.
 */
package com.landeto.smartport.entities.Port;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginationPortResponse {
    private ArrayList<Port> portlist;
    private Paginator paginator;

    public ArrayList<Port> getPortlist() {
        return portlist;
    }

    public void setPortlist(ArrayList<Port> portlist) {
        this.portlist = portlist;
    }

    public Paginator getPaginator() {
        return paginator;
    }

    public void setPaginator(Paginator paginator) {
        this.paginator = paginator;
    }
}

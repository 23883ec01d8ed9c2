/*
 * Jackson binding target that keeps only the portlist array of Port objects from a response and
 * skips any other keys.
 */
package com.landeto.smartport.entities;

import com.landeto.smartport.entities.Port.Port;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapperResponse {

    private ArrayList<Port> portlist;

    public ArrayList<Port> getPortlist() {
        return portlist;
    }

    public void setPortlist(ArrayList<Port> portlist) {
        this.portlist = portlist;
    }
}

/*
 * Plain holder for a list of Port objects, exposed through a getter and setter.
 */
package com.landeto.smartport.entities.Port;

import java.util.List;

public class PortFav {
    List<Port> portlist;

    public List<Port> getPortlist() {
        return portlist;
    }

    public void setPortlist(List<Port> portlist) {
        this.portlist = portlist;
    }
}

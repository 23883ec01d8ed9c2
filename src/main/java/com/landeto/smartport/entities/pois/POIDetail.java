/*
 * Serializable entry that wraps one FWCore under the field fw_core.
 */
package com.landeto.smartport.entities.pois;

import java.io.Serializable;

public class POIDetail implements Serializable {

    FWCore fw_core;

    public FWCore getFw_core() {
        return fw_core;
    }

    public void setFw_core(FWCore fw_core) {
        this.fw_core = fw_core;
    }
}

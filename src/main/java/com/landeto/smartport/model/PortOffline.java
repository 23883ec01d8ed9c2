package com.landeto.smartport.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A port kept in Realm for offline use: its id and the port as Gson JSON.
 */
public class PortOffline extends RealmObject {

    @PrimaryKey
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

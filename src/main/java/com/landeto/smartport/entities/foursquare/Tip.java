/*
 * Innermost layer of the tips response: Jackson fills the "items" array into a list of ItemTip,
 * skipping unknown keys.
 */
package com.landeto.smartport.entities.foursquare;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Tip {

    private ArrayList<ItemTip> items;

    public ArrayList<ItemTip> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemTip> items) {
        this.items = items;
    }
}

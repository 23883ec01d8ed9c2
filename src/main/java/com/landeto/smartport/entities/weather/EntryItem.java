/*
 * List row of the Item kind that carries one Renting; isSection is always false, so callers treat
 * it as an entry, not a header.
 */
package com.landeto.smartport.entities.weather;

import com.landeto.smartport.entities.keys.Renting;

public class EntryItem implements Item {
    public final Renting renting;

    public EntryItem(Renting renting) {
        this.renting = renting;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public Renting getItem() { return renting; }
}

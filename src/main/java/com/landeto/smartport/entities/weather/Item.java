/*
 * Contract for list rows that are either section headers or Renting entries.
 */
package com.landeto.smartport.entities.weather;

import com.landeto.smartport.entities.keys.Renting;

public interface Item {
    boolean isSection();
    Renting getItem();
}

package com.landeto.smartport.ui.weather.dummy;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder list read by WeatherTreeHoursFragment.onItemClick. Nothing fills it, and that
 * listener is never registered, so it stays empty.
 */
public class DummyContent {

    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static class DummyItem {
        public String id;
    }
}

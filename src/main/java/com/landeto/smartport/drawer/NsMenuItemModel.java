/*
 * Plain mutable holder for one menu row: title, icon resource id, header flag and counter are
 * public fields. The shorter constructors chain down, setting counter to 0 and isHeader to false.
 */
package com.landeto.smartport.drawer;

public class NsMenuItemModel {
    public String title;
    public String icon;
    public int iconRes;
    public boolean isHeader;
    public int counter;

    public NsMenuItemModel(String title, int iconRes, boolean isHeader, int counter) {
        this.title = title;
        this.iconRes = iconRes;
        this.isHeader = isHeader;
        this.counter = counter;
    }

    public NsMenuItemModel(String title, int iconRes, boolean isHeader) {
        this(title, iconRes, isHeader, 0);
    }

    public NsMenuItemModel(String title, int iconRes) {
        this(title, iconRes, false);
    }
}

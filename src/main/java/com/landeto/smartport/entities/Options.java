/*
 * One selectable row: a label, a check mark that screens toggle through setCheck, and an id. The
 * whole row can move between screens as a Parcelable.
 */
package com.landeto.smartport.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the pick-one list of ModifyPersonalInfoActivity: a label, its check mark and an id.
 */
public class Options implements Parcelable {

    private String id;
    private String name;
    private boolean check;

    /**
     * Leaves id null. A null id is written to the parcel and read back as null.
     */
    public Options(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Changes this instance in place, so any list holding the row sees the new mark.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    protected Options(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The boolean travels as one byte, 1 for checked and 0 otherwise, matching writeToParcel.
        check = in.readByte() == 0x01;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (check ? 0x01 : 0x00));
    }

    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel in) {
            return new Options(in);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
}

/*
 * Describes one user record with an id, push flag, open code, hash and phone, readable from JSON
 * and passable between Android components as a Parcelable. The two mapping libraries see it
 * differently. Gson follows the SerializedName keys, so idSmartport comes from "email". Jackson
 * only ignores unknown keys and otherwise matches by property name. The parcel layout is a fixed
 * sequence of five strings and one int, shared by the Parcel constructor and writeToParcel.
 */
package com.landeto.smartport.entities.keys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserIOMando implements Parcelable{

    private String id;

    /**
     * Gson reads and writes this field under "email", which is also the label toString prints for
     * it.
     */
    @SerializedName("email")
    private String idSmartport;

    /**
     * Held as an int, not a boolean, so it keeps whatever number Gson reads from "has_push".
     */
    @SerializedName("has_push")
    private int push;

    @SerializedName("open_code")
    private String openCode;

    private String hash;

    private String phone;

    public UserIOMando() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdSmartport() {
        return idSmartport;
    }

    public void setIdSmartport(String idSmartport) {
        this.idSmartport = idSmartport;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public String getOpenCode() {
        return openCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }

    /**
     * The read order here must match writeToParcel exactly; swapping two reads, say hash and
     * phone, would silently put each value into the other field.
     */
    protected UserIOMando(Parcel in) {
        id = in.readString();
        idSmartport = in.readString();
        push = in.readInt();
        openCode = in.readString();
        hash = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idSmartport);
        dest.writeInt(push);
        dest.writeString(openCode);
        dest.writeString(hash);
        dest.writeString(phone);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserIOMando> CREATOR = new Parcelable.Creator<UserIOMando>() {
        @Override
        public UserIOMando createFromParcel(Parcel in) {
            return new UserIOMando(in);
        }

        @Override
        public UserIOMando[] newArray(int size) {
            return new UserIOMando[size];
        }
    };

    @Override
    public String toString(){
        return "id:"+getId()+",email:"+getIdSmartport()+",push:"+getPush()+",openCode:"+getOpenCode()+",hash:"+getHash()+",phone:"+getPhone();
    }
}

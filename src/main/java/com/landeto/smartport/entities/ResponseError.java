/*
 * Holds an error body with a code and a message. Both are strings, so callers compare the code as
 * text, such as "105", rather than as a number. Jackson ignores other keys, the setters let code
 * build an error by hand, and the parcel form lets it travel between screens with code written
 * before message.
 */
package com.landeto.smartport.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Error body {code, message} of the own backend, read with Gson and Jackson; the code is a
 * string ("105", "108", "200", ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError implements Parcelable {

    private String code;
    private String message;

    public ResponseError() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The order must match writeToParcel: code first, then message.
     */
    protected ResponseError(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Creator<ResponseError> CREATOR = new Creator<ResponseError>() {
        @Override
        public ResponseError createFromParcel(Parcel in) {
            return new ResponseError(in);
        }

        @Override
        public ResponseError[] newArray(int size) {
            return new ResponseError[size];
        }
    };
}

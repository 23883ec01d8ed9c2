/*
 * Holds the logged-in user, which Jackson reads from JSON and Gson writes back out. The two
 * libraries use different annotations, so first_name and last_name carry both. Fields without
 * @SerializedName, such as email, android_id and password, keep their field names as Gson keys.
 */
package com.landeto.smartport.entities;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The logged-in user: "user_info" of the user web services (Jackson), kept in the preferences as
 * Gson JSON. android_id is the device id added on this side.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    @JsonProperty("id")
    private String id;

    @JsonProperty("first_name")
    @SerializedName("first_name")
    private String firstName;

    @JsonProperty("last_name")
    @SerializedName("last_name")
    private String lastName;

    @JsonProperty("email")
    private String email;

    /**
     * Has no Jackson annotation, and Gson writes it under the key android_id, the field's own
     * name.
     */
    private String android_id;

    /**
     * No getter returns it, so only Gson serialization reads it back.
     */
    private String password;

    @SerializedName("device_type")
    private String deviceType;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets firstName; the class has no other name field.
     */
    public void setName(String name) {
        this.firstName = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}

/*
 * Jackson binds a user reply here: user_info into a User, login_token into a string and boats into
 * a list of Boat. Absent keys leave their fields null, and unknown keys are skipped.
 */
package com.landeto.smartport.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * Body of login, register and get_user_info: {"user_info": User, "login_token": "...",
 * "boats": [Boat]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {

    @JsonProperty("user_info")
    private User user_info;

    @JsonProperty("login_token")
    private String login_token;

    @JsonProperty("boats")
    private List<Boat> boats;

    public UserResponse() {
    }

    public User getUser_info() {
        return user_info;
    }

    public String getLogin_token() {
        return login_token;
    }

    public List<Boat> getBoats() {
        return boats;
    }
}

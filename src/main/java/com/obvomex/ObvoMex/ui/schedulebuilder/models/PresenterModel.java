package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One presenter of a schedule session: name, title, picture and a short biography (HTML).
 * Serializable, because screens pass a session's presenter list in an intent.
 */
public class PresenterModel implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("designation")
    private String designation;
    @SerializedName("profile_picture")
    private String profilePicture;
    @SerializedName("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getDescription() {
        return description;
    }
}

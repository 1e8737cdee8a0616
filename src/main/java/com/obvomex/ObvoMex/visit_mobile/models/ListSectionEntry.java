package com.obvomex.ObvoMex.visit_mobile.models;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.List;

/**
 * One point of interest of a store directory section: where it is, how to reach it, what it
 * offers (features and subcategories, which the filters read) and the user who runs it. It is a
 * map cluster item at its coordinates.
 */
public class ListSectionEntry implements ClusterItem {
    private int id;
    private String title;
    private String image_path;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone_number;
    private String website;
    private String description;
    private String additional_description;
    private String username;
    private double latitude;
    private double longitude;
    private List<String> features;
    private List<String> subcategories;
    private double distance_from_current_location;
    private boolean is_favourite;

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The address line shown under the title on the map. */
    @Override
    public String getSnippet() {
        return address;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /** The entry's coordinates as a location, to measure distances from the user. */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public String getImagePath() {
        return image_path;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getWebsite() {
        return website;
    }

    /** HTML. */
    public String getDescription() {
        return description;
    }

    /** HTML. */
    public String getAdditionalDescription() {
        return additional_description;
    }

    /** The username of the entry's owner (whose profile the detail opens), or empty. */
    public String getUsername() {
        return username;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<String> getFeatures() {
        return features;
    }

    public List<String> getSubcategories() {
        return subcategories;
    }

    /** Miles from the user, once measured. */
    public double getDistanceFromCurrentLocation() {
        return distance_from_current_location;
    }

    public void setDistanceFromCurrentLocation(double distance) {
        this.distance_from_current_location = distance;
    }

    public boolean isFavourite() {
        return is_favourite;
    }

    public void setFavourite(boolean favourite) {
        this.is_favourite = favourite;
    }

    /** The entry offers the given feature (or subcategory, when subcategory is true). */
    public boolean offers(String value, boolean subcategory) {
        List<String> values = subcategory ? subcategories : features;
        if (TextUtils.isEmpty(value)) return true;
        return values != null && values.contains(value);
    }
}

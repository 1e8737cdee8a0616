package com.obvomex.ObvoMex.visit_mobile.models;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the visit-mobile store directory (a city or a store): its look (icon, colour),
 * its map centre, the labels and icons of its two filters and its points of interest. A section
 * with internal content is a page to show instead of a list.
 */
public class StoreData extends Response {

    public static final APIParsingModule<StoreData> PARSER = new APIParsingModule<StoreData>() {
        @Override
        public StoreData parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, StoreData.class);
        }
    };

    private int id;
    private String title;
    private String icon_path;
    private String color;
    private String internal_content;
    private double latitude;
    private double longitude;
    private double zoom_level;
    private String feature_filter_label;
    private String feature_filter_icon_url;
    private String subcat_filter_label;
    private String subcat_filter_icon_url;
    private boolean open_externally_on_android;
    private List<ListSectionEntry> list_section_entries;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return icon_path;
    }

    /** The section's colour as "#RRGGBB", or empty for the app's theme colour. */
    public String getColor() {
        return color;
    }

    /** HTML shown as a page instead of the list; empty for a list of points of interest. */
    public String getInternalContent() {
        return internal_content;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The map zoom on the section's centre when it has no entries to fit. */
    public Double getZoomLevel() {
        return zoom_level;
    }

    public String getFeatureFilterLabel() {
        return feature_filter_label;
    }

    public String getFeatureFilterIconUrl() {
        return feature_filter_icon_url;
    }

    public String getSubcatFilterLabel() {
        return subcat_filter_label;
    }

    public String getSubcatFilterIconUrl() {
        return subcat_filter_icon_url;
    }

    /** Entry websites open in the app's own browser (true) or through a view intent. */
    public boolean getOpenExternallyOnAndroid() {
        return open_externally_on_android;
    }

    /** The section's points of interest (never null). */
    public List<ListSectionEntry> getListSectionEntries() {
        if (list_section_entries == null) list_section_entries = new ArrayList<>();
        return list_section_entries;
    }

    /** The entry with the given id, or null. */
    public ListSectionEntry getSectionEntry(int entryId) {
        for (ListSectionEntry entry : getListSectionEntries()) {
            if (entry.getId() == entryId) return entry;
        }
        return null;
    }
}

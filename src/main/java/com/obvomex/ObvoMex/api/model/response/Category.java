/*
 * Holds one community category for the community browser, parsed from a "categories" array with
 * its nested communities. The list always carries the request's error, and it stays empty when
 * there is an error or no array. The selected flag starts false unless sent, and toggle changes it
 * only in memory.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of communities in the community browser (umbrella app), with the communities in it.
 * The selection is the user's, on this screen only.
 */
public class Category extends Response {

    /** {"categories": [...]} */
    public static final APIParsingModule<ResponseList<Category>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Category>>() {
        @Override
        public ResponseList<Category> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<Category> result = new ResponseList<>();
            result.setRestError(error);
            // Guards the null body before optJSONArray; the array is read even with an error but
            // used only when the error is null.
            JSONArray items = jsonObject == null ? null : jsonObject.optJSONArray("categories");
            if (error == null && items != null) {
                for (int i = 0; i < items.length(); i++) {
                    // optJSONObject gives null for a non-object element, and parseGson then adds a
                    // blank Category instead of skipping it.
                    result.add(parseGson(items.optJSONObject(i), null, Category.class));
                }
            }
            return result;
        }
    };

    private String id;
    private String name;
    private String image_url;
    private List<Community> communities;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image_url;
    }

    /** Never null. */
    public List<Community> getCommunities() {
        // Without communities a fresh empty list is returned, so adding to it does not change this
        // category.
        return communities == null ? new ArrayList<Community>() : communities;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggle() {
        selected = !selected;
    }
}

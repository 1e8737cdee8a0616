package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The store a user runs in the visit-mobile directory: the section (city list) and the entry (the
 * point of interest) it is listed under. Ids of 0 mean the user has no listed store.
 */
public class StorePOIInfo extends Response {

    public static final APIParsingModule<StorePOIInfo> PARSER = new APIParsingModule<StorePOIInfo>() {
        @Override
        public StorePOIInfo parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, StorePOIInfo.class);
        }
    };

    private int list_section_id;
    private int list_section_entry_id;
    private String username;

    public int getList_section_id() {
        return list_section_id;
    }

    public int getList_section_entry_id() {
        return list_section_entry_id;
    }

    public String getUsername() {
        return username;
    }
}

/*
 * Builds a page of users from a list answer. Each entry of the users array goes through the user
 * model's own parser. Paging is read only when the call succeeded.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of users ({"users": [...], "page_info": {...}}), as the suggestion and search calls
 * answer.
 */
public class MainUserList extends ResponseList<MainUser> {

    public static final APIParsingModule<MainUserList> PARSER = new APIParsingModule<MainUserList>() {
        @Override
        public MainUserList parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            MainUserList list = new MainUserList();
            // The error is attached before anything else, so a failed call still yields an empty
            // list that carries it.
            list.setRestError(error);
            if (error == null && jsonObject != null) {
                JSONArray users = jsonObject.optJSONArray("users");
                if (users != null) {
                    for (int i = 0; i < users.length(); i++) {
                        // optJSONObject gives null for an entry that is not an object, and that
                        // null is passed to the user parser as it is; each entry is parsed with a
                        // null error.
                        list.add(MainUser.PARSER.parse(requestType, users.optJSONObject(i), null));
                    }
                }
                list.setPageInfo(parsePageInfo(jsonObject));
            }
            return list;
        }
    };
}

/*
 * Holds one store category and parses the categories array of an answer into a list, one Gson
 * object per entry. The list always keeps the call's error, and entries are read only when there
 * is no error.
 */
package com.obvomex.ObvoMex.api.model.response;

/**
 * A category of the community's merchandise store.
 */
public class MerchandiseCategories {
    // merch: the category's id and name, and the list answer of the categories call
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** {"categories": [{"id": 1, "name": "Apparel"}, ...]} */
    public static final APIParsingModule<ResponseList<MerchandiseCategories>> PARSER_OF_ARRAY =
            new APIParsingModule<ResponseList<MerchandiseCategories>>() {
                @Override
                public ResponseList<MerchandiseCategories> parse(com.obvomex.ObvoMex.api.client.RequestType requestType,
                                                                  org.json.JSONObject jsonObject,
                                                                  com.obvomex.ObvoMex.api.exeption.RestError error) {
                    ResponseList<MerchandiseCategories> result = new ResponseList<>();
                    result.setRestError(error);
                    // A null body and a missing categories key both leave this null, so the list
                    // comes back empty, holding only the error if there is one.
                    org.json.JSONArray categories = jsonObject == null ? null : jsonObject.optJSONArray("categories");
                    if (error == null && categories != null) {
                        for (int i = 0; i < categories.length(); i++) {
                            // Each entry is turned back into JSON text and mapped by Gson. No
                            // paging is read here, so getPageInfo() on the result stays at
                            // PageInfo.NULL.
                            result.add(GSON.fromJson(categories.optJSONObject(i).toString(), MerchandiseCategories.class));
                        }
                    }
                    return result;
                }
            };
}

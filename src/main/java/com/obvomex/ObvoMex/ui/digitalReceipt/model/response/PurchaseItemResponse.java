/*
 * Holds one page of a purchase history answer. PARSER passes the JSON object, any error and this
 * class to parseGson, which builds the instance. The tab reads getData for the page's rows and
 * getPagination to learn whether a next page exists (next is null on the last one).
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's purchases of one type, with its paging.
 */
public class PurchaseItemResponse extends Response {

    /**
     * Shared parser for every purchase history request. The request type is ignored, so each
     * type's answer is read into this one shape.
     */
    public static final APIParsingModule<PurchaseItemResponse> PARSER = new APIParsingModule<PurchaseItemResponse>() {
        @Override
        public PurchaseItemResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, PurchaseItemResponse.class);
        }
    };

    private ArrayList<PurchasedItem> data;
    private Pagination pagination;

    /**
     * The page's purchases; null when the call failed.
     */
    public List<PurchasedItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}

package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The live state of a deal card: whether it is sold out (with the text to show), and how many
 * redemptions are left.
 */
public class DealDetailBean extends Response {

    public static final APIParsingModule<DealDetailBean> PARSER = new APIParsingModule<DealDetailBean>() {
        @Override
        public DealDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, DealDetailBean.class);
        }
    };

    private boolean is_sold_out;
    private String sold_out_text;
    private int redemptions_left;

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }

    public int getRedemptions_left() {
        return redemptions_left;
    }
}

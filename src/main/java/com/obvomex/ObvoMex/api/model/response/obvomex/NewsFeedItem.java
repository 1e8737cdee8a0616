package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * A card of the feed: its type and content. A product card's id is the product's id.
 */
public class NewsFeedItem extends Response {

    public static final APIParsingModule<NewsFeedItem> PARSER = new APIParsingModule<NewsFeedItem>() {
        @Override
        public NewsFeedItem parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, NewsFeedItem.class);
        }
    };

    private int _id;
    private String type;
    private String name;
    private NewsFeedItemContent content;

    public int get_id() {
        return _id;
    }

    public String getId() {
        return String.valueOf(_id);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public NewsFeedItemContent getContent() {
        return content;
    }

    public void setContent(NewsFeedItemContent content) {
        this.content = content;
    }
}

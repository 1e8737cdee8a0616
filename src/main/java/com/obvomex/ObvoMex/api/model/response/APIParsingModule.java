package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON body of one request type into its model. Models declare their parsers as
 * anonymous subclasses (PARSER, PARSER_OF_ARRAY) and the request types name them.
 */
public abstract class APIParsingModule<T> {
    protected static final Gson GSON = new GsonBuilder().create();

    public abstract T parse(RequestType requestType, JSONObject jsonObject, RestError error);

    /**
     * The body as the given model; with an error or no body, an empty model carrying the error.
     */
    protected <R> R parseGson(JSONObject jsonObject, RestError error, Class<R> cls) {
        R result;
        if (error != null || jsonObject == null) {
            try {
                result = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(cls.getName() + " needs a no-argument constructor", e);
            }
        } else {
            result = GSON.fromJson(jsonObject.toString(), cls);
        }
        if (result instanceof Response) ((Response) result).setRestError(error);
        return result;
    }

    protected PageInfo parsePageInfo(JSONObject jsonObject) {
        return PageInfo.from(jsonObject);
    }

    /**
     * Some fields come as JSON text inside a string; they are replaced by the object they hold.
     */
    protected void putWrappedStringAsObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) return;
        Object value = jsonObject.opt(key);
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                if (text.startsWith("{")) jsonObject.put(key, new JSONObject(text));
                else if (text.startsWith("[")) jsonObject.put(key, new org.json.JSONArray(text));
            } catch (JSONException ignored) {
                // not wrapped JSON: left as it is
            }
        }
    }

    // forum

    /**
     * The list under key (an array of cls objects), with the answer's paging; with an error or no
     * body, an empty list carrying the error.
     */
    protected <R> ResponseList<R> parseList(JSONObject jsonObject, RestError error, String key, Class<R> cls) {
        ResponseList<R> list = new ResponseList<>();
        list.setRestError(error);
        if (error != null || jsonObject == null) return list;
        org.json.JSONArray array = jsonObject.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(GSON.fromJson(item.toString(), cls));
            }
        }
        list.setPageInfo(parsePageInfo(jsonObject));
        return list;
    }
}

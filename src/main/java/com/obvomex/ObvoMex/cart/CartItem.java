/*
 * A cart line that the parsers build from server JSON with Gson. PARSER reads a single object and
 * PARSER_OF_ARRAY reads the "cart_items" array. Parceling writes the whole object as one JSON
 * string with a new Gson instance, and CREATOR reads that string back the same way.
 */
package com.obvomex.ObvoMex.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.cart.model.Merchandise;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of the shopping cart: the product with the variant values chosen, the quantity and
 * whether it is a gift (with its message). It travels between screens as a Parcelable (its JSON).
 */
public class CartItem extends Response implements Parcelable {

    public static final APIParsingModule<CartItem> PARSER = new APIParsingModule<CartItem>() {
        @Override
        public CartItem parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, CartItem.class);
        }
    };

    /** {"cart_items": [...]}: the signed-in user's cart. */
    public static final APIParsingModule<ResponseList<CartItem>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CartItem>>() {
        @Override
        public ResponseList<CartItem> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<CartItem> items = new ResponseList<>();
            items.setRestError(error);
            // When jsonObject is null or the key is missing, the result is an empty list that
            // still carries the error.
            JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray("cart_items");
            // When an error is given, no items are parsed even if the array is present.
            if (error == null && array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into a string and parsed on its own with the
                    // shared GSON.
                    items.add(GSON.fromJson(array.optJSONObject(i).toString(), CartItem.class));
                }
            }
            return items;
        }
    };

    /**
     * Has no setter, so only Gson parsing or unparceling sets it.
     */
    private int id;
    private int quantity;
    private Merchandise merchandise;
    private boolean is_gifted;
    private String gift_msg;

    public CartItem() {
    }

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Merchandise getMerchandise() {
        return merchandise;
    }

    public void setMerchandise(Merchandise merchandise) {
        this.merchandise = merchandise;
    }

    public boolean isIs_gifted() {
        return is_gifted;
    }

    public void setIs_gifted(boolean is_gifted) {
        this.is_gifted = is_gifted;
    }

    public String getGift_msg() {
        return gift_msg;
    }

    public void setGift_msg(String gift_msg) {
        this.gift_msg = gift_msg;
    }

    /** The price of this line: the product's price times the quantity. */
    public float getLinePrice() {
        // Multiplies the unit price by the quantity in float: a price of 2.5 and a quantity of 3
        // give 7.5. With no merchandise the result is 0.
        return merchandise == null ? 0 : merchandise.getPrice() * quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, and createFromParcel reads exactly one string, so the two
        // must stay in step.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CartItem.class);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };
}

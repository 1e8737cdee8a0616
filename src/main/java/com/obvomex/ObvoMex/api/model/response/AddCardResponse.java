/*
 * Holds one payment card the server keeps for the user and carries it between screens as a
 * Parcelable. PARSER builds it from a response body through parseGson, and the Parcel constructor
 * and writeToParcel copy the six card fields field by field. Those two must read and write the
 * same fields in the same order and types, or every later value lands in the wrong field.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * A payment card the server keeps for the user (never the number itself): its id, the name on it,
 * the last four digits, the brand and the expiry.
 */
public class AddCardResponse extends Response implements Parcelable {

    /**
     * parseGson fills the fields by their JSON names; with an error or no body it returns a blank
     * card whose RestError is set.
     */
    public static final APIParsingModule<AddCardResponse> PARSER = new APIParsingModule<AddCardResponse>() {
        @Override
        public AddCardResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, AddCardResponse.class);
        }
    };

    private String id;
    private String name_on_card;
    private String card_last4;
    private String card_type;
    /**
     * Gson leaves these at 0 when the JSON omits them, so a month of 0 means no expiry was sent.
     */
    private int exp_month;
    private int exp_year;

    public AddCardResponse() {
    }

    /**
     * Reads four strings and then two ints, mirroring writeToParcel exactly.
     */
    protected AddCardResponse(Parcel in) {
        id = in.readString();
        name_on_card = in.readString();
        card_last4 = in.readString();
        card_type = in.readString();
        exp_month = in.readInt();
        exp_year = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getNameOnCard() {
        return name_on_card;
    }

    public String getCardLast4() {
        return card_last4;
    }

    /**
     * The brand as the card processor names it, e.g. "Visa", "MasterCard", "American Express".
     */
    public String getCardType() {
        return card_type == null ? "" : card_type;
    }

    public int getExpMonth() {
        return exp_month;
    }

    public int getExpYear() {
        return exp_year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name_on_card);
        dest.writeString(card_last4);
        dest.writeString(card_type);
        dest.writeInt(exp_month);
        dest.writeInt(exp_year);
    }

    /**
     * Android rebuilds the card through the Parcel constructor; newArray only sizes a typed array.
     */
    public static final Creator<AddCardResponse> CREATOR = new Creator<AddCardResponse>() {
        @Override
        public AddCardResponse createFromParcel(Parcel in) {
            return new AddCardResponse(in);
        }

        @Override
        public AddCardResponse[] newArray(int size) {
            return new AddCardResponse[size];
        }
    };
}

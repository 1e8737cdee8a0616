/*
 * Models a user's swag record, with balance, score, quantity and date fields read from JSON.
 * PARSER turns one JSON object into an instance through parseGson. PARSER_OF_ARRAY walks the
 * "wrap_array" array and runs PARSER on each element. Dates and quantity stay as raw strings, and
 * ConversionHelper converts them on every getter call. Equality and hashing combine the superclass
 * result with _id.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSwagContent extends Response {

    @Expose
    private String _id;
    @Expose
    private double coin_balance;
    @Expose
    private double score;
    @Expose
    private SwagContent swag;
    @Expose
    private boolean awarded;
    @Expose
    private String quantity;
    @Expose
    private String _create_date;
    @Expose
    private String _expires;


    /**
     * Builds a list that always carries the incoming RestError. When there is an error or no JSON,
     * the list stays empty; otherwise one parsed entry is added per array element, in array order.
     */
    public static final APIParsingModule<ResponseList<UserSwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserSwagContent>>() {
        @Override
        public ResponseList<UserSwagContent> parse(final RequestType requestType, JSONObject jsonObject, final RestError restError) {
            final ResponseList<UserSwagContent> responseList = new ResponseList<>();
            responseList.setRestError(restError);

            if (restError == null) {
                if (jsonObject != null) {
                    JSONArray arr = jsonObject.optJSONArray("wrap_array");
                    // Checking arr in the loop condition handles a missing "wrap_array" key by
                    // ending the loop at once.
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        // PARSER is declared below but is only read when this method runs, after
                        // class initialization, so it is already set.
                        UserSwagContent book = PARSER.parse(requestType, arr.optJSONObject(i), restError);
                        responseList.add(book);
                    }
                }
            }

            return responseList;
        }
    };

    public static final APIParsingModule<UserSwagContent> PARSER = new APIParsingModule<UserSwagContent>() {
        @Override
        public UserSwagContent parse(final RequestType requestType, JSONObject jsonObject, final RestError restError) {
            // Logs the error message and then the raw JSON before parsing, then delegates to
            // parseGson with this class.
            if (restError != null) {
                AndroidLogger.logErrorMessage(restError.getMessage());
            }
            if (jsonObject != null) {
                AndroidLogger.logErrorMessage(jsonObject.toString());
            }
            return parseGson(jsonObject, restError, UserSwagContent.class);
        }
    };

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final String getId() {
        return _id;
    }

    public final Date getExpires() {
        return ConversionHelper.parseAffinityDate(_expires);
    }

    public final double getQuantity() {
        return ConversionHelper.stringToDouble(quantity);
    }

    public double getCoin_balance() {
        return coin_balance;
    }

    public void setCoin_balance(double coin_balance) {
        this.coin_balance = coin_balance;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        UserSwagContent content = (UserSwagContent) obj;
        // Requires _id to be non-null: a null id here, or in hashCode, throws a
        // NullPointerException.
        if (!_id.equals(content._id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + _id.hashCode();
        return result;
    }

    public SimpleSwagContent getSwag() {
        return swag;
    }

    public boolean isAwarded() {
        return awarded;
    }

    public void setAwarded(boolean awarded) {
        this.awarded = awarded;
    }
}

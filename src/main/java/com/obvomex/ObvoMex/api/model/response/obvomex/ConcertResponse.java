/*
 * Response model for a list of concerts, the server's current time and two purchase-reward
 * settings. PARSER builds it from a JSON response through the Gson-based parse inherited from
 * Response. As a Parcelable, it carries only the concert list between components.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class ConcertResponse extends Response implements Parcelable {

    /**
     * Passes the JSON and any RestError straight to parseGson with ConcertResponse as the target
     * type. The request type argument is not used.
     */
    public static final APIParsingModule<ConcertResponse> PARSER = new APIParsingModule<ConcertResponse>() {
        @Override
        public final ConcertResponse parse(RequestType type, JSONObject response, RestError error) {
            return parseGson(response, error, ConcertResponse.class);
        }
    };

    @Expose
    @SerializedName("concerts")
    private List<Concert> concerts = null;
    @Expose
    @SerializedName("current_time")
    private String currentTime;

    @SerializedName("hide_reward_coin_on_purchase")
    private boolean hideRewardCoinOnPurchase;

    @SerializedName("reward_coin_on_purchase")
    private int rewardCoinOnPurchase;

    public ConcertResponse() {
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isHideRewardCoinOnPurchase() {
        return hideRewardCoinOnPurchase;
    }

    public void setHideRewardCoinOnPurchase(boolean hideRewardCoinOnPurchase) {
        this.hideRewardCoinOnPurchase = hideRewardCoinOnPurchase;
    }

    public int getRewardCoinOnPurchase() {
        return rewardCoinOnPurchase;
    }

    public void setRewardCoinOnPurchase(int rewardCoinOnPurchase) {
        this.rewardCoinOnPurchase = rewardCoinOnPurchase;
    }

    public List<Concert> getConcerts() {
        return concerts;
    }

    public void setConcerts(List<Concert> concerts) {
        this.concerts = concerts;
    }

    /**
     * Reads back only what writeToParcel writes, which is the concert list, built through
     * Concert.CREATOR. A rebuilt instance therefore has a null currentTime, false
     * hideRewardCoinOnPurchase and 0 rewardCoinOnPurchase.
     */
    private ConcertResponse(Parcel in) {
        concerts = in.createTypedArrayList(Concert.CREATOR);
    }

    public static final Creator<ConcertResponse> CREATOR = new Creator<ConcertResponse>() {
        @Override
        public ConcertResponse createFromParcel(Parcel in) {
            return new ConcertResponse(in);
        }

        @Override
        public ConcertResponse[] newArray(int size) {
            return new ConcertResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null. So a null concert list stays null across the round trip.
        dest.writeTypedList(concerts);
    }
}

/*
 * Carries a purchase hold from the JSON answer, through Gson, and between Android components as a
 * Parcelable. The parcel holds the three int fields, written and read in the same order: purchase
 * id, product id, quantity. The transport state inherited from Response is transient and is not
 * written. A copy rebuilt from a parcel therefore has no error and reports success.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * A hold on a product while the buyer checks out: the purchase id the payment (or the release of
 * the hold) names, the product and the quantity held.
 */
public class MerchandiseResponseBean extends Response implements Parcelable {

    public static final APIParsingModule<MerchandiseResponseBean> PARSER = new APIParsingModule<MerchandiseResponseBean>() {
        @Override
        public MerchandiseResponseBean parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, MerchandiseResponseBean.class);
        }
    };

    @SerializedName("purchase_id")
    private int purchaseId;
    @SerializedName("merchandise_id")
    private int merchandiseId;
    private int quantity;

    public MerchandiseResponseBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. All three are ints, so changing one
     * order without the other swaps values without any failure.
     */
    protected MerchandiseResponseBean(Parcel in) {
        purchaseId = in.readInt();
        merchandiseId = in.readInt();
        quantity = in.readInt();
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public int getMerchandiseId() {
        return merchandiseId;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        // The parcel holds only ints and no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(purchaseId);
        dest.writeInt(merchandiseId);
        dest.writeInt(quantity);
    }

    public static final Creator<MerchandiseResponseBean> CREATOR = new Creator<MerchandiseResponseBean>() {
        @Override
        public MerchandiseResponseBean createFromParcel(Parcel in) {
            return new MerchandiseResponseBean(in);
        }

        @Override
        public MerchandiseResponseBean[] newArray(int size) {
            return new MerchandiseResponseBean[size];
        }
    };
}

package com.obvomex.ObvoMex.api.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;

/**
 * A card checkout handed to the card screen: what is bought (a ticket or a digital purchase, and
 * the package it may include), the card to charge, the buyer's address and the idempotency keys
 * that keep a retried payment from charging twice. It travels as a Parcelable (as its JSON).
 */
public class TicketPurchaseRequest implements Parcelable {

    private String id;
    private String email;
    private boolean parmanent_add;
    private boolean is_auto_renew;
    private boolean trial;
    private String package_id;
    private int package_type;
    private String discount_code;
    private String idempotency_key;
    private String package_idempotency_key;
    private String digital_idempotency_key;
    private DigitalPurchase digitalPurchase;
    public String shipping_address;
    public String city;
    public String state;
    public String country;
    public String zip_code;

    public TicketPurchaseRequest() {
    }

    public DigitalPurchase getDigitalPurchase() {
        return digitalPurchase;
    }

    public void setDigitalPurchase(DigitalPurchase digitalPurchase) {
        this.digitalPurchase = digitalPurchase;
    }

    public String getId() {
        return id;
    }

    /**
     * The saved card to charge.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Whether the card is kept for later purchases.
     */
    public boolean isParmanent_add() {
        return parmanent_add;
    }

    public void setParmanent_add(boolean parmanent_add) {
        this.parmanent_add = parmanent_add;
    }

    public void setIs_auto_renew(boolean is_auto_renew) {
        this.is_auto_renew = is_auto_renew;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPackage_type(int package_type) {
        this.package_type = package_type;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }

    public void setIdempotency_key(String idempotency_key) {
        this.idempotency_key = idempotency_key;
    }

    public void setPackage_idempotency_key(String package_idempotency_key) {
        this.package_idempotency_key = package_idempotency_key;
    }

    public void setDigital_idempotency_key(String digital_idempotency_key) {
        this.digital_idempotency_key = digital_idempotency_key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<TicketPurchaseRequest> CREATOR = new Creator<TicketPurchaseRequest>() {
        @Override
        public TicketPurchaseRequest createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), TicketPurchaseRequest.class);
        }

        @Override
        public TicketPurchaseRequest[] newArray(int size) {
            return new TicketPurchaseRequest[size];
        }
    };

    // merch: what a merchandise order pays for (a held product or the whole cart) and its keys
    private Integer merchandise_purchase_id;
    private boolean from_cart;

    /** The hold (purchase id) of the product being paid. */
    public Integer getMerchandise_purchase_id() {
        return merchandise_purchase_id;
    }

    public void setMerchandise_purchase_id(Integer merchandise_purchase_id) {
        this.merchandise_purchase_id = merchandise_purchase_id;
    }

    /** The order pays for everything in the user's cart. */
    public boolean isFrom_cart() {
        return from_cart;
    }

    public void setFrom_cart(boolean from_cart) {
        this.from_cart = from_cart;
    }

    public String getDiscount_code() {
        return discount_code;
    }

    public String getIdempotency_key() {
        return idempotency_key;
    }
}

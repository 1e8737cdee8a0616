/*
 * Holds what one locked item costs when bought alone, together with the plan it can be changed to.
 * It travels between screens as a single JSON string: writeToParcel serialises the whole object
 * with Gson, including the nested package_plan, and CREATOR parses it back. Because of this, no
 * field order has to be kept in step, and any field Gson can serialise crosses over. The setters
 * let a screen attach the chosen plan before the object is parcelled. What was set at writing time
 * is what the next screen receives.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;

/**
 * What a locked card or event costs when it is bought on its own: the store product ids, the web
 * price, the call-to-action text, and the package plan the purchase can be upgraded to. It travels
 * between screens as a Parcelable (as its JSON).
 */
public class DigitalPurchase implements Parcelable {

    private String android_product_id;
    private String ios_product_id;
    private String web_product_id;
    /**
     * Kept as a double from the JSON and narrowed to a float by getCost.
     */
    private double cost;
    private String cta_text;
    private String purchase_name;
    private String popup_checkbox_text;
    private String package_plan_id;
    private PackagePlan package_plan;
    /**
     * 0 monthly, 1 annually, 2 season pass, 3 fixed price.
     */
    private int plan_type;
    private String package_description_text;
    private String package_upgrade_title_label;
    private String package_upgrade_description_text;
    private String package_downgrade_title_label;
    private String package_downgrade_description_text;
    /**
     * Both flags stay false when the JSON omits them, so an item is unavailable unless the server
     * says otherwise.
     */
    private boolean available_in_android;
    private boolean available_in_web;

    public DigitalPurchase() {
    }

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public String getIos_product_id() {
        return ios_product_id;
    }

    public String getWeb_product_id() {
        return web_product_id;
    }

    /**
     * The cast keeps about seven significant digits, which is exact enough for prices of ordinary
     * size.
     */
    public float getCost() {
        return (float) cost;
    }

    public String getCta_text() {
        return cta_text;
    }

    public String getPurchase_name() {
        return purchase_name;
    }

    public String getPopup_checkbox_text() {
        return popup_checkbox_text;
    }

    public String getPackage_plan_id() {
        return package_plan_id;
    }

    /**
     * Set before parcelling, so the plan id is part of the JSON that writeToParcel writes.
     */
    public void setPackage_plan_id(String package_plan_id) {
        this.package_plan_id = package_plan_id;
    }

    public PackagePlan getPackagePlan() {
        return package_plan;
    }

    /**
     * The nested plan is serialised with this object, so the receiving screen gets its own copy
     * rebuilt by Gson.
     */
    public void setPackage_plan(PackagePlan package_plan) {
        this.package_plan = package_plan;
    }

    public int getPlan_type() {
        return plan_type;
    }

    public String getPackage_description_text() {
        return package_description_text;
    }

    public String getPackage_upgrade_title_label() {
        return package_upgrade_title_label;
    }

    public String getPackage_upgrade_description_text() {
        return package_upgrade_description_text;
    }

    public String getPackage_downgrade_title_label() {
        return package_downgrade_title_label;
    }

    public String getPackage_downgrade_description_text() {
        return package_downgrade_description_text;
    }

    public boolean isAvailable_in_android() {
        return available_in_android;
    }

    public boolean isAvailable_in_web() {
        return available_in_web;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses a default Gson, so the JSON keys are the field names as declared here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DigitalPurchase> CREATOR = new Creator<DigitalPurchase>() {
        @Override
        public DigitalPurchase createFromParcel(Parcel in) {
            // Must use the same class and Gson setup as writeToParcel, or fields written under one
            // name are lost when read back.
            return new Gson().fromJson(in.readString(), DigitalPurchase.class);
        }

        @Override
        public DigitalPurchase[] newArray(int size) {
            return new DigitalPurchase[size];
        }
    };
}

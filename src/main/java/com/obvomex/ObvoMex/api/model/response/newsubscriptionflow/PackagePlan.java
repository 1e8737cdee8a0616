/*
 * Models a subscription package, and its parser builds the list of packages by hand from the
 * "package_plans" array. The price and trial getters derive their answers from the nested Plan,
 * which holds up to four PlanSkus (monthly, annually, season pass, fixed period), and return null
 * or false when that part is missing. The merchandise flags can be set after parsing. For
 * Parcelable, the whole object is written as one Gson JSON string and read back the same way.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A subscription package the community sells (e.g. "Gold"): its rank among the packages, the plans
 * it can be paid with, the text shown after purchase and which plans ship merchandise. It travels
 * between the checkout screens as a Parcelable (as its JSON).
 */
public class PackagePlan extends Response implements Parcelable {

    public static final APIParsingModule<ResponseList<PackagePlan>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<PackagePlan>>() {
        @Override
        public ResponseList<PackagePlan> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            // The result always carries the RestError, so callers can check it on the list itself.
            ResponseList<PackagePlan> result = new ResponseList<>();
            result.setRestError(error);
            // A missing body or a missing "package_plans" key gives an empty list instead of a
            // failure.
            JSONArray plans = jsonObject == null ? null : jsonObject.optJSONArray("package_plans");
            if (error == null && plans != null) {
                for (int i = 0; i < plans.length(); i++) {
                    // Each element is parsed on its own with a null error, because the error has
                    // already been put on the list.
                    result.add(parseGson(plans.optJSONObject(i), null, PackagePlan.class));
                }
            }
            return result;
        }
    };

    private long _id;
    private String title;
    private String description;
    private String description_after_purchase;
    /**
     * 1 is the highest package; a lower rank number is a better package.
     */
    private int package_rank;
    private Plan plans;
    private boolean monthly_merchandise_fulfillment;
    private boolean annually_merchandise_fulfillment;
    private boolean season_pass_merchandise_fulfillment;
    private boolean fixed_period_merchandise_fulfillment;

    public PackagePlan() {
    }

    public long get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription_after_purchase() {
        return description_after_purchase;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public Plan getPlans() {
        return plans;
    }

    public boolean isMonthly_merchandise_fulfillment() {
        return monthly_merchandise_fulfillment;
    }

    public void setMonthly_merchandise_fulfillment(boolean monthly_merchandise_fulfillment) {
        this.monthly_merchandise_fulfillment = monthly_merchandise_fulfillment;
    }

    public boolean isAnnually_merchandise_fulfillment() {
        return annually_merchandise_fulfillment;
    }

    public void setAnnually_merchandise_fulfillment(boolean annually_merchandise_fulfillment) {
        this.annually_merchandise_fulfillment = annually_merchandise_fulfillment;
    }

    public boolean isSeason_pass_merchandise_fulfillment() {
        return season_pass_merchandise_fulfillment;
    }

    public void setSeason_pass_merchandise_fulfillment(boolean season_pass_merchandise_fulfillment) {
        this.season_pass_merchandise_fulfillment = season_pass_merchandise_fulfillment;
    }

    public boolean isFixed_period_merchandise_fulfillment() {
        return fixed_period_merchandise_fulfillment;
    }

    public void setFixed_period_merchandise_fulfillment(boolean fixed_period_merchandise_fulfillment) {
        this.fixed_period_merchandise_fulfillment = fixed_period_merchandise_fulfillment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object travels as one JSON string, so every field Gson writes survives the parcel
        // with no per-field write order to keep.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<PackagePlan> CREATOR = new Creator<PackagePlan>() {
        @Override
        public PackagePlan createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel; the two sides must stay
            // paired one to one.
            return new Gson().fromJson(in.readString(), PackagePlan.class);
        }

        @Override
        public PackagePlan[] newArray(int size) {
            return new PackagePlan[size];
        }
    };

    // merch: the prices of the plan types as the card step shows them
    private int custom_days;

    /**
     * Formats the price with String.valueOf(double): 9.99 gives "9.99" and 10 gives "10.0". A
     * missing plan gives null, not "0.0".
     */
    private String priceOf(PlanSkus sku) {
        return sku == null ? null : String.valueOf(sku.getPrice());
    }

    /**
     * Null when the package has no plans or no monthly plan; the other amount getters follow the
     * same rule.
     */
    public String getMonthly_amount() {
        return plans == null ? null : priceOf(plans.getMonthly());
    }

    public String getAnnualAmount() {
        return plans == null ? null : priceOf(plans.getAnnually());
    }

    public String getSeason_pass_amount() {
        return plans == null ? null : priceOf(plans.getSeason_pass());
    }

    /** The name of the season pass plan, or null when the package has none. */
    public String getSeason_pass_label() {
        return plans == null || plans.getSeason_pass() == null ? null : plans.getSeason_pass().getTitle();
    }

    /** The days a season pass lasts. */
    public int getCustom_days() {
        // A top-level field, not part of Plan, so it reads as 0 when the key is absent.
        return custom_days;
    }

    public String getFixed_period_amount() {
        return plans == null ? null : priceOf(plans.getFixed_period());
    }

    public String getFixed_period_end_date() {
        // Returns the server's end date text of the fixed period plan unchanged.
        return plans == null || plans.getFixed_period() == null ? null : plans.getFixed_period().getFixed_period_end_date();
    }

    /** Some plan of the package starts with a free trial. */
    public boolean isTrial_enabled() {
        if (plans == null) return false;
        // Checks monthly, annually, season pass and fixed period in that order and stops at the
        // first with trial_period_days > 0. For example, a monthly plan with 7 trial days returns
        // true, and four plans at 0 days return false.
        for (PlanSkus sku : new PlanSkus[]{plans.getMonthly(), plans.getAnnually(), plans.getSeason_pass(), plans.getFixed_period()}) {
            if (sku != null && sku.hasTrial()) return true;
        }
        return false;
    }
}

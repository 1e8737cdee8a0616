/*
 * Holds a plan's id and four flags, one per payment type, telling whether that type ships
 * merchandise. Gson fills each field from the answer key of the same name.
 */
package com.obvomex.ObvoMex.api.model.response;

/**
 * A package plan's id and which of its payment types ship merchandise.
 */
public class PackagePlans {

    private long _id;
    /**
     * Each flag stays false when its key is missing from the answer, so an absent payment type
     * reads as not shipping merchandise.
     */
    private boolean monthly_merchandise_fulfillment;
    private boolean annually_merchandise_fulfillment;
    private boolean season_pass_merchandise_fulfillment;
    private boolean fixed_period_merchandise_fulfillment;

    public long get_id() {
        return _id;
    }

    public boolean isMonthly_merchandise_fulfillment() {
        return monthly_merchandise_fulfillment;
    }

    public boolean getAnnually_merchandise_fulfillment() {
        return annually_merchandise_fulfillment;
    }

    public boolean getSeason_pass_merchandise_fulfillment() {
        return season_pass_merchandise_fulfillment;
    }

    public boolean getFixed_period_merchandise_fulfillment() {
        return fixed_period_merchandise_fulfillment;
    }
}

package com.obvomex.ObvoMex.api.model.response;

/**
 * One plan of a subscription package as the store sells it: the package, how it is paid, the
 * store product it is bought as, the period a fixed-price plan covers and whether it ships
 * merchandise.
 */
public class CurrentPackagePlan extends PackagePlans {

    private long package_id;
    private String type;
    private String android_product_id;
    private String fixed_period_start_date;
    private String fixed_period_end_date;
    private boolean merchandise_enable;

    public long getPackage_id() {
        return package_id;
    }

    /** "monthly", "annually", "season_pass" or "fixed_price". */
    public String getType() {
        return type;
    }

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public String getFixed_period_start_date() {
        return fixed_period_start_date;
    }

    public String getFixed_period_end_date() {
        return fixed_period_end_date;
    }

    public boolean isMerchandiseEnable() {
        return merchandise_enable;
    }
}

package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;

/**
 * One way to pay for a package plan (monthly, annually, season pass or a fixed period): its price,
 * the Play product id and the trial it starts with.
 */
public class PlanSkus implements Serializable {

    private String title;
    private double price;
    private String currency;
    private String android_product_id;
    private int trial_period_days;
    private String fixed_period_start_date;
    private String fixed_period_end_date;

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public int getTrial_period_days() {
        return trial_period_days;
    }

    public boolean hasTrial() {
        return trial_period_days > 0;
    }

    public String getFixed_period_start_date() {
        return fixed_period_start_date;
    }

    public String getFixed_period_end_date() {
        return fixed_period_end_date;
    }
}

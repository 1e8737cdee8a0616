/*
 * Groups up to four subscription SKU options (monthly, annual, season pass, fixed period) and
 * exposes them by field, as a list, or by index.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;
import java.util.ArrayList;

public class Plan implements Serializable {


    private PlanSkus monthly;
    private PlanSkus annually;
    private PlanSkus season_pass;
    private PlanSkus fixed_period;
    private ArrayList<PlanSkus> planSkusList = new ArrayList<>();

    public PlanSkus getMonthly() {
        return monthly;
    }

    /**
     * Returns the same list instance every time, filled in the order monthly, annually, season
     * pass, fixed period, with null entries skipped. A caller holding the list sees it change on
     * the next call.
     */
    public ArrayList<PlanSkus> getPlanSkusList() {
        // rebuild on each call so repeated calls don't duplicate entries
        planSkusList.clear();
        if (monthly != null)
            planSkusList.add(monthly);
        if (annually != null)
            planSkusList.add(annually);
        if (season_pass != null)
            planSkusList.add(season_pass);
        if (fixed_period != null)
            planSkusList.add(fixed_period);
        return planSkusList;
    }


    public void setMonthly(PlanSkus monthly) {
        this.monthly = monthly;
    }

    public PlanSkus getAnnually() {
        return annually;
    }

    public void setAnnually(PlanSkus annually) {
        this.annually = annually;
    }

    public PlanSkus getSeason_pass() {
        return season_pass;
    }

    public void setSeason_pass(PlanSkus season_pass) {
        this.season_pass = season_pass;
    }

    public PlanSkus getFixed_period() {
        return fixed_period;
    }

    public void setFixed_period(PlanSkus fixed_period) {
        this.fixed_period = fixed_period;
    }

    /**
     * Indexes follow the fixed field order, not the compacted list. With monthly unset, index 0
     * returns null while getPlanSkusList().get(0) is the annual plan. Any index outside 0 to 3
     * also returns null.
     */
    public PlanSkus getSelectedPlan(int index) {
        switch (index) {
            case 0:
                return monthly;
            case 1:
                return annually;
            case 2:
                return season_pass;
            case 3:
                return fixed_period;
        }
        return null;
    }
}

package com.obvomex.ObvoMex.api.model.response;

/**
 * A swag as the shop lists it; the nested SimpleSwagContent fields plus its price and description.
 */
public class SwagContent extends SimpleSwagContent {

    private double cost;
    private String description;

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }
}

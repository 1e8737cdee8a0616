package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * A supporter status level of the community (Bronze, Silver, Gold, Platinum, in that order) and the
 * score it takes.
 */
public class SupporterLevel {

    private String name;
    private double min_score;

    public String getName() {
        return name;
    }

    public double getMin_score() {
        return min_score;
    }
}

package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * One answer of a poll card: its id, text and the share of the votes it has.
 */
public class PollsOptionContent {

    private String _id;
    private String title;
    private Integer percentage;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }
}

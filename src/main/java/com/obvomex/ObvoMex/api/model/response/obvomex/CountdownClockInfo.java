package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The countdown clock shown over the home carousel: its title, the moment it counts down to
 * (epoch milliseconds) and its colours.
 */
public class CountdownClockInfo {

    private String title;
    private long end_time;
    private String text_color;
    private String background_color;
    private String finished_text;

    public String getTitle() {
        return title;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getText_color() {
        return text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getFinished_text() {
        return finished_text;
    }
}

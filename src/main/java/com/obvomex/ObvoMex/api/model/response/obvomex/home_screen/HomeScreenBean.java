/*
 * Holds the home screen settings as parsed values: strings for images, names and colours, booleans
 * for the switches, and three nested beans for the carousel, the user status bar and the banner
 * CTA. Getters return the fields as read, with no defaults or checks.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The client's home screen settings: background, carousel, user status bar, the events and
 * merchandise strips, the banner CTA and the HTML widget switch.
 */
public class HomeScreenBean {

    /**
     * Three separate background image strings are kept, and nothing here picks between them; each
     * is null when its key is absent.
     */
    private String background_image;
    private String hm_bg_image;
    private String mobile_event_bg_image;
    /**
     * The nested beans are null when their key is missing, so callers must check them before
     * asking, for example, getCarousel().isEnabled().
     */
    private CarouselBean carousel;
    private USBBean user_status_bar;
    private EventCTAButtonBean event_cta_button;
    /**
     * Every switch is a boolean, so a missing key reads as off.
     */
    private boolean display_events;
    private String event_name;
    private String event_text_color;
    private String event_background_color;
    private boolean display_merchandise;
    private String merchandise_name;
    private String merchandise_text_color;
    private boolean enable_feed_topic;
    private boolean hs_widget_enabled;
    private boolean mosaic_layout;

    public String getBackground_image() {
        return background_image;
    }

    public String getHm_bg_image() {
        return hm_bg_image;
    }

    public String getMobile_event_bg_image() {
        return mobile_event_bg_image;
    }

    public CarouselBean getCarousel() {
        return carousel;
    }

    public USBBean getUser_status_bar() {
        return user_status_bar;
    }

    public EventCTAButtonBean getEvent_cta_button() {
        return event_cta_button;
    }

    public boolean isDisplay_events() {
        return display_events;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_text_color() {
        return event_text_color;
    }

    public String getEvent_background_color() {
        return event_background_color;
    }

    public boolean isDisplay_merchandise() {
        return display_merchandise;
    }

    public String getMerchandise_name() {
        return merchandise_name;
    }

    public String getMerchandise_text_color() {
        return merchandise_text_color;
    }

    public boolean isEnable_feed_topic() {
        return enable_feed_topic;
    }

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    /** The home screen is the mosaic of CTA rows rather than the classic layout. */
    public boolean isMosaic_layout() {
        return mosaic_layout;
    }
}

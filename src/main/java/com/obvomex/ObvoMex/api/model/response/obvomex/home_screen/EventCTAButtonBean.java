package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The banner button of the home screen: its title and image, and the CTA a tap performs.
 */
public class EventCTAButtonBean {

    private String cta_button_title;
    private String cta_button_image;
    private CTAButtonBean cta_button;

    public String getCta_button_title() {
        return cta_button_title;
    }

    public String getCta_button_image() {
        return cta_button_image;
    }

    public CTAButtonBean getCtaButtonBeanObject() {
        return cta_button;
    }
}

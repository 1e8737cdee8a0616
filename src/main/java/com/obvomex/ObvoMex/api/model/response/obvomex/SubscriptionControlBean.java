/*
 * Holds the VIP subscription settings as plain values read from the client settings, with one
 * getter per field and no logic of its own. No field carries a SerializedName, so each JSON key
 * comes from the field name as spelled here, and renaming a field changes the key it reads.
 * Missing keys leave strings null and booleans false, and no getter substitutes a default.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The community's VIP subscription settings from its client settings: the texts and icons of the
 * VIP popup, the alternative (web) purchase link and the fixed-price subscription period.
 */
public class SubscriptionControlBean {

    private String subscription_program_name;
    private String subscription_icon;
    private String subscription_small_icon;
    private String premium_logo_icon;
    private String vip_access_icon;
    private String subscription_overlay_title;
    private String subscription_overlay_description;
    private String subscription_info_android;
    private String subscription_url_text;
    private String avp_description;
    private String trial_popup_description;
    private String vip_lock_text;
    /**
     * Its getter keeps the field's own name, is_alt_purchase_enabled(), with no get or is prefix
     * added. When it is false, alt_puchase_url and alt_puchase_url_text are still returned as
     * sent.
     */
    private boolean is_alt_purchase_enabled;
    private String alt_puchase_url;
    private String alt_puchase_url_text;
    private boolean open_internaly;
    private boolean fixed_price_enabled;
    /**
     * The two dates are kept as the strings the server sends. Nothing here parses them, orders
     * them or checks them against fixed_price_enabled, so callers must handle a null or unparsable
     * value.
     */
    private String fixed_price_start_date;
    private String fixed_price_end_date;

    public String getSubscription_program_name() {
        return subscription_program_name;
    }

    public String getSubscription_icon() {
        return subscription_icon;
    }

    public String getSubscription_small_icon() {
        return subscription_small_icon;
    }

    public String getPremium_logo_icon() {
        return premium_logo_icon;
    }

    public String getVip_access_icon() {
        return vip_access_icon;
    }

    public String getSubscription_overlay_title() {
        return subscription_overlay_title;
    }

    public String getSubscription_overlay_description() {
        return subscription_overlay_description;
    }

    public String getSubscription_info_android() {
        return subscription_info_android;
    }

    public String getSubscription_url_text() {
        return subscription_url_text;
    }

    public String getAvp_description() {
        return avp_description;
    }

    public String getTrial_popup_description() {
        return trial_popup_description;
    }

    public String getVip_lock_text() {
        return vip_lock_text;
    }

    public boolean is_alt_purchase_enabled() {
        return is_alt_purchase_enabled;
    }

    public String getAlt_puchase_url() {
        return alt_puchase_url;
    }

    public String getAlt_puchase_url_text() {
        return alt_puchase_url_text;
    }

    /**
     * Open the alternative purchase link in the app's web view instead of the browser.
     */
    public boolean isopenInternaly() {
        return open_internaly;
    }

    public boolean isFixed_price_enabled() {
        return fixed_price_enabled;
    }

    public String getFixed_price_start_date() {
        return fixed_price_start_date;
    }

    public String getFixed_price_end_date() {
        return fixed_price_end_date;
    }
}

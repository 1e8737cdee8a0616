package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * Settings of the package (new) subscription flow: whether Android users may buy packages in the
 * app.
 */
public class NewSubscriptionInfoBean {

    private boolean enabled_for_android;

    public boolean isEnabled_for_android() {
        return enabled_for_android;
    }
}

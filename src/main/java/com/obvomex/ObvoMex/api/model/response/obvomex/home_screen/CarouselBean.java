package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * Whether the home screen shows its carousel of featured cards.
 */
public class CarouselBean {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}

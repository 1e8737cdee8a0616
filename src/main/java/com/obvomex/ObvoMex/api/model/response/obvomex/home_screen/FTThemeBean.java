package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * The colours of a feed topic's screens.
 */
public class FTThemeBean {
}

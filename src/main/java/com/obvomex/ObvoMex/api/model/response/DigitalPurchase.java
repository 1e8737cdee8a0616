package com.obvomex.ObvoMex.api.model.response;

/**
 * The digital purchase that unlocks a piece of content: on which stores it is sold and the
 * product id on each.
 */
public class DigitalPurchase {

    private boolean available_in_android;
    private boolean available_in_web;
    private String android_product_id;
    private String ios_product_id;
    private String web_product_id;

    public boolean isAvailable_in_android() {
        return available_in_android;
    }

    public boolean isAvailable_in_web() {
        return available_in_web;
    }

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public String getIos_product_id() {
        return ios_product_id;
    }

    public String getWeb_product_id() {
        return web_product_id;
    }
}

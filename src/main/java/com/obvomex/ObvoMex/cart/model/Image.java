package com.obvomex.ObvoMex.cart.model;

/**
 * A product picture in two sizes: small for lists and rows, large for the product page.
 */
public class Image {

    private String small;
    private String large;

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    /** The large picture, or the small one when the product has no large picture. */
    public String getLarge() {
        return large == null ? small : large;
    }
}

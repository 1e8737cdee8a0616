package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The charges a cart order adds to its items: the shipping method and price, and the tax.
 */
public class CartProductPurchase {

    private final String shippingName;
    private final String shippingPrice;
    private final float tax;

    public CartProductPurchase(String shippingName, String shippingPrice, float tax) {
        this.shippingName = shippingName;
        this.shippingPrice = shippingPrice;
        this.tax = tax;
    }

    public String getShippingName() {
        return shippingName;
    }

    /** The price as the server writes it, e.g. "5.00". */
    public String getShippingPrice() {
        return shippingPrice;
    }

    public float getTax() {
        return tax;
    }
}

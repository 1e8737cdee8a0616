package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.shopify;

/**
 * Starts the purchase history tab of the store (Shopify) orders once its view exists.
 */
public class ShopifyMerchandisePresenter {
    private final ShopifyMerchandiseContract.View view;

    public ShopifyMerchandisePresenter(ShopifyMerchandiseContract.View view) {
        this.view = view;
    }

    public void startPresenter(android.view.View rootView) {
        view.initializeView(rootView);
    }
}

package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.digitalpurchase;

/**
 * Starts the purchase history tab of the digital purchases once its view exists.
 */
public class DigitalPurchasePresenter {
    private final DigitalPurchaseContract.View view;

    public DigitalPurchasePresenter(DigitalPurchaseContract.View view) {
        this.view = view;
    }

    public void startPresenter(android.view.View rootView) {
        view.initializeView(rootView);
    }
}

package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.merchandise;

/**
 * Starts the purchase history tab of the merchandise orders once its view exists.
 */
public class MerchandisePresenter {
    private final MerchandiseContract.View view;

    public MerchandisePresenter(MerchandiseContract.View view) {
        this.view = view;
    }

    public void startPresenter(android.view.View rootView) {
        view.initializeView(rootView);
    }
}

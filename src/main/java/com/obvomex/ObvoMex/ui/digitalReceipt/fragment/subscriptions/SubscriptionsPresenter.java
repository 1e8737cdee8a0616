package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.subscriptions;

/**
 * Starts the purchase history tab of the subscriptions once its view exists.
 */
public class SubscriptionsPresenter {
    private final SubscriptionsContract.View view;

    public SubscriptionsPresenter(SubscriptionsContract.View view) {
        this.view = view;
    }

    public void startPresenter(android.view.View rootView) {
        view.initializeView(rootView);
    }
}

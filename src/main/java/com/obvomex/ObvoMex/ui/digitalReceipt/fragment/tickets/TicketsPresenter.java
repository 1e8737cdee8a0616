package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.tickets;

/**
 * Starts the purchase history tab of the tickets once its view exists.
 */
public class TicketsPresenter {
    private final TicketsContract.View view;

    public TicketsPresenter(TicketsContract.View view) {
        this.view = view;
    }

    public void startPresenter(android.view.View rootView) {
        view.initializeView(rootView);
    }
}

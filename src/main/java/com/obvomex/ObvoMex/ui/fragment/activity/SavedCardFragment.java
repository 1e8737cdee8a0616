/*
 * Shows a saved payment card read from the fragment arguments and passes button taps to callbacks
 * the host sets. Argument flags decide which controls appear: the auto-renew checkbox only for a
 * digital purchase, Pay now and Use another card only when not opened from settings. Remove asks
 * the server to drop the card behind a progress dialog and calls onCardRemoved only on success.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.listeners.SavedCardCallbacks;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The buyer's saved card (brand, last four digits, name and expiry) with Pay now, Use another
 * card, and Remove (the server forgets the card).
 */
public class SavedCardFragment extends BaseFragment {

    /**
     * Optional; while either listener is null the matching taps or checks are ignored.
     */
    private SavedCardCallbacks savedCardCallbacks;
    private CheckBoxListener autoRenewCheckListener;

    public void setSavedCardCallbacks(SavedCardCallbacks savedCardCallbacks) {
        this.savedCardCallbacks = savedCardCallbacks;
    }

    public void setAutoRenewCheckListener(CheckBoxListener autoRenewCheckListener) {
        this.autoRenewCheckListener = autoRenewCheckListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments act as an empty bundle, so every flag reads false and the card is
        // null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final AddCardResponse card = args.getParcelable("extra_card_info");
        // Without card info the layout stays as inflated, with no text filled and no listeners, so
        // Remove does nothing.
        if (card == null) return;
        ((TextView) view.findViewById(R.id.tv_saved_card_number)).setText(getString(R.string.txt_card_ending, card.getCardType(), card.getCardLast4()));
        ((TextView) view.findViewById(R.id.tv_saved_card_name)).setText(card.getNameOnCard());
        ((TextView) view.findViewById(R.id.tv_saved_card_expiry)).setText(getString(R.string.txt_card_expiry, card.getExpMonth(), card.getExpYear()));
        CheckBox autoRenew = view.findViewById(R.id.checkbox_saved_card_auto_renew);
        autoRenew.setVisibility(args.getBoolean("is_from_digital_purchase", false) ? View.VISIBLE : View.GONE);
        autoRenew.setOnCheckedChangeListener((button, checked) -> {
            if (autoRenewCheckListener != null) autoRenewCheckListener.onCheckChanged(checked);
        });
        TextView payNow = view.findViewById(R.id.tv_saved_card_pay_now);
        boolean fromSettings = args.getBoolean("is_from_settings", false);
        payNow.setVisibility(fromSettings ? View.GONE : View.VISIBLE);
        // Pay now takes the CMS primary colour from the activity as its background.
        payNow.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        payNow.setOnClickListener(v -> {
            if (savedCardCallbacks != null) savedCardCallbacks.onPayNowClicked();
        });
        View another = view.findViewById(R.id.tv_use_another_card);
        another.setVisibility(fromSettings ? View.GONE : View.VISIBLE);
        another.setOnClickListener(v -> {
            if (savedCardCallbacks != null) savedCardCallbacks.onUseAnotherCardClicked();
        });
        view.findViewById(R.id.tv_remove_card).setOnClickListener(v -> removeCard(card));
    }

    private void removeCard(AddCardResponse card) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.removePaymentCard(card.getId(), response -> {
            // If the activity is gone, the dialog is not dismissed and the host hears nothing.
            if (getLifecycleActivity() == null) return;
            dismissProgressDialog();
            // On failure the error is shown and the host is not told, so the card stays on screen.
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            if (savedCardCallbacks != null) savedCardCallbacks.onCardRemoved();
        });
    }
}

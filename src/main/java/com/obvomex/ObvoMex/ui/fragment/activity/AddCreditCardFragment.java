/*
 * Reads card number, name, expiry and CVV, and checks them in two passes: simple form checks, then
 * Stripe's Card validators. It then asks Stripe for a token and hands the token to
 * RestContext.savePaymentCardAsync together with the Save-card tick. The saved card goes to the
 * AddCreditCardListener that the host must set: cardSavedOnServer when opened from the settings,
 * or payNowClicked with the card's id otherwise. The host may also set a CheckBoxListener to hear
 * the auto-renew box, which is shown only for digital purchases. One progress dialog spans the
 * token and server calls and is dismissed in each callback while the fragment still has an
 * activity.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AddCreditCardListener;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;

/**
 * The new-card form of the checkout: the card is checked by the card processor's rules on the
 * device, turned into a token by the processor, kept by the server (for later too when the buyer
 * ticks Save card) and then paid with, or shown as the saved card when opened from the settings.
 */
public class AddCreditCardFragment extends BaseFragment {

    /**
     * Argument flag asking for the Save-card box; it is honoured only for a signed-in user.
     */
    public static final String IS_TO_SHOW_SAVE_CARD = "is_to_show_save_card";

    private EditText etCardNumber, etNameOnCard, etExpirationDate, etCVV;
    private CheckBox checkboxSaveCard, checkboxAutoRenew;
    /**
     * Set by the host; without it a saved card is not passed on anywhere.
     */
    private AddCreditCardListener addCreditCardListener;
    private CheckBoxListener autoRenewCheckListener;
    /**
     * From "is_from_settings": sets the button text, the Save-card box's starting tick and which
     * listener method receives the card.
     */
    private boolean isFromSettings;

    public void setAddCreditCardListener(AddCreditCardListener addCreditCardListener) {
        this.addCreditCardListener = addCreditCardListener;
    }

    public void setAutoRenewCheckListener(CheckBoxListener autoRenewCheckListener) {
        this.autoRenewCheckListener = autoRenewCheckListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_subscription_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are read as an empty bundle, so every flag takes its false default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        isFromSettings = args.getBoolean("is_from_settings", false);
        etCardNumber = view.findViewById(R.id.et_card_number);
        etNameOnCard = view.findViewById(R.id.et_name_on_card);
        etExpirationDate = view.findViewById(R.id.et_expiration_date);
        etCVV = view.findViewById(R.id.et_cvv);
        checkboxSaveCard = view.findViewById(R.id.checkbox_save_card);
        checkboxAutoRenew = view.findViewById(R.id.checkbox_auto_renew);
        // The trial note of the shared layout is always hidden in this form.
        view.findViewById(R.id.tv_card_added_trial).setVisibility(View.GONE);
        boolean canSave = AppSession.getInstance().getMainUser() != null && args.getBoolean(IS_TO_SHOW_SAVE_CARD, false);
        checkboxSaveCard.setVisibility(canSave ? View.VISIBLE : View.GONE);
        // Ticked from the settings even when the box is hidden, so a card added there is still
        // sent with the save flag true.
        checkboxSaveCard.setChecked(isFromSettings);
        // The auto-renew box is shown only for a digital purchase.
        boolean digital = args.getBoolean("is_from_digital_purchase", false);
        checkboxAutoRenew.setVisibility(digital ? View.VISIBLE : View.GONE);
        // The listener is looked up on each change, so the host may set it after the view is
        // created.
        checkboxAutoRenew.setOnCheckedChangeListener((button, checked) -> {
            if (autoRenewCheckListener != null) autoRenewCheckListener.onCheckChanged(checked);
        });
        TextView tvMakePayment = view.findViewById(R.id.tv_make_payment);
        tvMakePayment.setText(isFromSettings ? R.string.txt_save_card : R.string.txt_pay_now);
        tvMakePayment.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        tvMakePayment.setOnClickListener(v -> onPayClicked());
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** The form's own checks first, then the card processor's checks of the card, then the token. */
    private void onPayClicked() {
        // All four fields empty gives one general warning; otherwise the first failing field below
        // gives its own warning.
        if (TextUtils.isEmpty(text(etCardNumber)) && TextUtils.isEmpty(text(etNameOnCard))
                && TextUtils.isEmpty(text(etExpirationDate)) && TextUtils.isEmpty(text(etCVV))) {
            showWarningDialog(R.string.err_enter_details);
            return;
        }
        // Expiry must be "MM/YYYY": "08/2027" splits into "08" and "2027" and passes; "08/27"
        // fails the four-digit year; an empty month is checked apart because an empty string
        // counts as digits only.
        String[] expiry = text(etExpirationDate).split("/");
        if (TextUtils.isEmpty(text(etCardNumber))) {
            showWarningDialog(R.string.err_enter_valid_card_no);
        } else if (text(etNameOnCard).length() < 3) {
            showWarningDialog(R.string.err_enter_valid_name);
        } else if (expiry.length != 2 || !TextUtils.isDigitsOnly(expiry[0]) || !TextUtils.isDigitsOnly(expiry[1])
                || expiry[0].isEmpty() || expiry[1].length() != 4) {
            showWarningDialog(R.string.err_enter_valid_expiry_date);
        } else if (text(etCVV).length() < 3) {
            showWarningDialog(R.string.err_enter_valid_cvv);
        } else {
            // Spaces are removed from the number, so "4242 4242 4242 4242" is sent as 16 digits;
            // the digit checks above keep both expiry parts numeric.
            Card card = new Card(text(etCardNumber).replace(" ", ""), Integer.parseInt(expiry[0]), Integer.parseInt(expiry[1]), text(etCVV));
            card.setName(text(etNameOnCard));
            // Stripe's own checks in turn (number, expiry not past, CVC, then the card as a
            // whole); only a card passing all four is sent for a token.
            if (!card.validateNumber()) showWarningDialog(R.string.err_enter_valid_card_no);
            else if (!card.validateExpiryDate()) showWarningDialog(R.string.err_enter_valid_expiry_date);
            else if (!card.validateCVC()) showWarningDialog(R.string.err_enter_valid_cvv);
            else if (!card.validateCard()) showWarningDialog(R.string.err_enter_valid_card_detail);
            else getTokenFromStripe(card);
        }
    }

    private void getTokenFromStripe(Card card) {
        showProgressDialog(R.string.dialog_msg_wait);
        // Token created on Stripe's side with the publishable key from the string resources; the
        // result arrives in the callback.
        new Stripe(getLifecycleActivity(), getString(R.string.STRIPE_PUBLISHABLE_KEY)).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                // The progress dialog stays up, because the server call that follows dismisses it.
                saveCardOnServer(token.getId());
            }

            @Override
            public void onError(Exception error) {
                // Fragment already detached: nothing is shown.
                if (getLifecycleActivity() == null) return;
                dismissProgressDialog();
                // Stripe's error text when there is one, otherwise the general server-error text.
                String message = error != null && error.getMessage() != null ? error.getMessage()
                        : getString(R.string.warning_msg_unidentified_server_error);
                Toast.makeText(getLifecycleActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveCardOnServer(String token) {
        // The token is sent along with the Save-card tick as read at this moment.
        RestContext.savePaymentCardAsync(token, checkboxSaveCard.isChecked(), response -> {
            // Results arriving after the fragment lost its activity are dropped.
            if (getLifecycleActivity() == null) return;
            dismissProgressDialog();
            // The server's error text is unwrapped by showCardError.
            if (!response.isSuccess()) {
                showCardError(response.getRestError().getErrorText());
                return;
            }
            AddCardResponse card = (AddCardResponse) response;
            if (addCreditCardListener == null) return;
            // From the settings the whole saved card is handed over; in a checkout only its id, to
            // pay with.
            if (isFromSettings) addCreditCardListener.cardSavedOnServer(card);
            else addCreditCardListener.payNowClicked(card.getId());
        });
    }

    private void showCardError(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // The server error may be JSON whose "errors" holds another JSON string, such as
            // {"errors":"{\"error\":\"Card declined\"}"}, which gives "Card declined"; with no
            // "error" inside, the whole text is kept.
            if (json.has("errors")) message = new JSONObject(json.getString("errors")).optString("error", message);
        } catch (Exception notJson) {
            // the message is the server's text already
        }
        // An empty message is replaced by the general something-went-wrong text.
        showWarningDialog(TextUtils.isEmpty(message) ? getString(R.string.vr_something_went_wrong) : message);
    }
}

/*
 * Collects payment-card details for a subscription purchase, formats the card number and expiry
 * date as the user types, and turns the entered card into a server-side payment card. When the pay
 * button or a host calls startSubscriptionPurchase, the form is checked locally, then by the
 * Stripe Card validators, then tokenized by Stripe. The token id is saved through RestContext with
 * the save-card flag. On success the returned card id and the auto-renew choice go to the
 * SubscriptionPurchaseListener. The arguments bundle decides which of the save-card option,
 * auto-renew option and pay button are visible.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.PurchaseSubscriptionCallback;
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.Calendar;
import java.util.Objects;

import org.json.JSONObject;

public class AddSubscriptionCardFragment extends BaseFragment implements View.OnClickListener, PurchaseSubscriptionCallback {

    public static final String SHOW_PAY_NOW_BUTTON = "show_pay_now_button";
    public static final String SHOW_AUTO_RENEW_OPTION = "show_auto_renew_option";
    public static final String IS_TO_SHOW_SAVE_CARD_OPTION = "is_to_show_save_card";
    /**
     * Card numbers are capped at 16 digits. With a divider after each group of four, the formatted
     * text is at most 19 symbols.
     */
    private static final int TOTAL_DIGITS = 16;
    private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
    private static final char DIVIDER = ' ';
    private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000

    private EditText etCardNumber, etNameOnCard, etExpirationDate, etCVV;
    private CheckBox checkboxSaveCard, checkboxAutoRenew;

    /**
     * Filled once in onViewCreated. The expiry watcher uses them to reject dates earlier than the
     * current month.
     */
    private int CURRENT_YEAR, CURRENT_MONTH;
    private SubscriptionPurchaseListener subscriptionPurchaseListener;
    private boolean isTrial;

    /**
     * When no listener is set, a saved card is not turned into a payment; saveNewCardToServer
     * skips the call.
     */
    public void setSubscriptionPurchaseListener(SubscriptionPurchaseListener subscriptionPurchaseListener) {
        this.subscriptionPurchaseListener = subscriptionPurchaseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_subscription_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calendar.MONTH counts from zero, so one is added to give months 1 to 12, matching the MM
        // part the user types.
        CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
        CURRENT_MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The trial flag comes from the host activity's intent, not from the fragment arguments.
        isTrial = Objects.requireNonNull(getLifecycleActivity()).getIntent().getBooleanExtra("is_trial", false);
        // init must run before setListeners, because the watchers use the EditText fields that
        // init looks up.
        init(view);
        setListeners(view);
    }

    private void init(View view) {
        etCardNumber = view.findViewById(R.id.et_card_number);
        etNameOnCard = view.findViewById(R.id.et_name_on_card);
        etExpirationDate = view.findViewById(R.id.et_expiration_date);
        etCVV = view.findViewById(R.id.et_cvv);
        checkboxSaveCard = view.findViewById(R.id.checkbox_save_card);
        checkboxAutoRenew = view.findViewById(R.id.checkbox_auto_renew);
        if (isTrial)
            view.findViewById(R.id.tv_card_added_trial).setVisibility(View.VISIBLE);

        etCardNumber.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), PorterDuff.Mode.SRC_ATOP);
        etExpirationDate.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), PorterDuff.Mode.SRC_ATOP);
        etNameOnCard.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), PorterDuff.Mode.SRC_ATOP);
        etCVV.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), PorterDuff.Mode.SRC_ATOP);
        CompoundButtonCompat.setButtonTintList(checkboxAutoRenew,
                AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkboxSaveCard,
                AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()), getResources().getColor(android.R.color.darker_gray)));
        // getArguments() is not null-checked, so the fragment must be created with an arguments
        // bundle holding these flags.
        boolean showSaveCardOption = getArguments().getBoolean(IS_TO_SHOW_SAVE_CARD_OPTION);
        // The save-card checkbox is hidden when the session has no main user or when the argument
        // flag is true.
        if (AppSession.getInstance().getMainUser() == null || showSaveCardOption)
            checkboxSaveCard.setVisibility(View.GONE);
        if (getArguments().getBoolean(SHOW_AUTO_RENEW_OPTION)) {
            checkboxAutoRenew.setVisibility(View.VISIBLE);
        } else {
            checkboxAutoRenew.setVisibility(View.GONE);
        }

        boolean showPayNowButtonValue = getArguments().getBoolean(SHOW_PAY_NOW_BUTTON);
        TextView tvMakePayment = view.findViewById(R.id.tv_make_payment);
        if (showPayNowButtonValue) {
            tvMakePayment.setOnClickListener(this);
            tvMakePayment.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        } else {
            tvMakePayment.setVisibility(View.GONE);
        }
    }

    private void setListeners(View view) {
        // Returning false from onCreateActionMode stops the cut/copy/paste menu from opening.
        // Pasted text therefore can't bypass the character-by-character rules in the watcher
        // below.
        etExpirationDate.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        etExpirationDate.addTextChangedListener(new TextWatcher() {
            // Set in beforeTextChanged when exactly one existing character is being replaced.
            // afterTextChanged uses it so that a backspace from "11/" to "11" does not add the
            // slash back.
            private boolean isCharDelete = false;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isCharDelete = count == 1;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", start + "-" + before + "-" + count);
            }

            public void afterTextChanged(Editable s) {
                // The watcher detaches while it edits s and reattaches afterwards, so its own
                // inserts and deletes don't re-enter afterTextChanged. Every exit path reattaches
                // it.
                etExpirationDate.removeTextChangedListener(this);

                try {
                    // The newest character is removed when the text passes 7 symbols (MM/YYYY),
                    // when a one- or two-symbol month is above 12 (typing "13" leaves "1"), or
                    // when the year being typed can't reach a date from the current month on.
                    // Empty text makes parseInt throw, and the catch below absorbs it.
                    if (s.length() > 7 || ((s.length() < 3 && Integer.parseInt(s.toString()) > 12) || isEnteringYearNotValid(s))) {
                        s.delete(s.length() - 1, s.length());
                        etExpirationDate.addTextChangedListener(this);
                        return;
                    }

                    // A first digit from 2 to 9 can only start a single-digit month, so "5"
                    // becomes "05/". After two typed digits, "11" becomes "11/".
                    if (s.length() == 1 && Integer.parseInt(s.toString()) > 1) {
                        s.insert(0, "0");
                        s.insert(2, "/");
                    } else if (s.length() == 2 && !isCharDelete) {
                        s.insert(2, "/");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                etExpirationDate.addTextChangedListener(this);
            }

            // Pads a partial year with 9s to four digits before comparing, so a year still being
            // typed is kept unless even its largest completion is past. For example, "02/1" is
            // checked as year 1999. "12/" splits into one part because split drops the trailing
            // empty string, so no year check runs.
            private boolean isEnteringYearNotValid(Editable s) {
                String str = s.toString();
                String[] expDateArr = str.split("/");
                if (expDateArr.length == 2) {
                    String year = expDateArr[1];
                    int yearLength = year.length();

                    if (yearLength != 4) {
                        for (int i = 0; i < 4 - yearLength; i++) {
                            expDateArr[1] = expDateArr[1] + "9";
                        }
                    }

                    // A year below CURRENT_YEAR is rejected. In the current year, a month below
                    // CURRENT_MONTH is rejected.
                    if (
                            ((Integer.parseInt(expDateArr[1])) < CURRENT_YEAR) || ((Integer.parseInt(s.subSequence(0, 2).toString()) < CURRENT_MONTH && Integer.parseInt(expDateArr[1]) == CURRENT_YEAR))) {
                        return true;
                    }
                }

                return false;
            }
        });

        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that already fits the pattern is left alone. Otherwise the digits are
                // pulled out and regrouped, so typing "12345" is rewritten to "1234 5".
                if (!isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    s.replace(0, s.length(), buildCorrectString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
                }
                // The cursor is moved to the end after every change, because a rewrite would
                // otherwise leave it at an arbitrary position.
                etCardNumber.setSelection(etCardNumber.getText().toString().length());
            }

            // Valid text has a divider at every index i where (i + 1) % 5 == 0, that is at 4, 9
            // and 14, and a digit everywhere else. The length must be at most totalSymbols.
            private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
                boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
                for (int i = 0; i < s.length(); i++) { // check that every element is right
                    if (i > 0 && (i + 1) % dividerModulo == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            // The divider goes after each digit at index 3, 7 and 11, but not after index 15.
            // Unfilled slots hold the zero char and are skipped. A rebuilt string with 4, 8 or 12
            // digits therefore ends with a divider, for example "1234 5678 ".
            private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }
                return formatted.toString();
            }

            // Takes digits in order and ignores spaces and other symbols. It stops at size, so
            // digits past the sixteenth are dropped.
            private char[] getDigitArray(final Editable s, final int size) {
                char[] digits = new char[size];
                int index = 0;
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digits[index] = current;
                        index++;
                    }
                }
                return digits;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_make_payment:
                startSubscriptionPurchase();
                break;
        }
    }

    @Override
    public void startSubscriptionPurchase() {
        // Runs the local form checks first. Only then does it split the expiry, which isFormValid
        // has ensured is a 7-symbol "MM/YYYY" with two parts, so parseInt gets both values.
        if (isFormValid()) {
            String[] stringArr = etExpirationDate.getText().toString().split("/");
            // Spaces between the digit groups are replaced with hyphens in the number handed to
            // the Stripe Card.
            Card card = new Card(etCardNumber.getText().toString().replace(" ", "-"), Integer.parseInt(stringArr[0]), Integer.parseInt(stringArr[1]), etCVV.getText().toString());
            card.setName(etNameOnCard.getText().toString().trim());
            // Only the first failing Stripe check shows a warning, in the order number, expiry,
            // CVC, then whole card. Only a card that passes all four checks is tokenized.
            if (!card.validateNumber())
                showWarningDialog(R.string.err_enter_valid_card_no);
            else if (!card.validateExpiryDate())
                showWarningDialog(R.string.err_enter_valid_expiry_date);
            else if (!card.validateCVC())
                showWarningDialog(R.string.err_enter_valid_cvv);
            else if (!card.validateCard())
                showWarningDialog(R.string.err_enter_valid_card_detail);
            else
                getTokenFromStripe(card);
        }
    }

    private boolean isFormValid() {
        // The checks stop at the first failure, so the user sees one warning at a time. All fields
        // blank gets its own message.
        if (isAllFieldsBlank()) {
            showWarningDialog(R.string.err_enter_details);
            return false;
        }
        if (TextUtils.isEmpty(etCardNumber.getText().toString().trim())) {
            showWarningDialog(R.string.err_enter_valid_card_no);
            return false;
        }
        if (etNameOnCard.getText().toString().length() < 3) {
            showWarningDialog(R.string.err_enter_valid_name);
            return false;
        }
        // The expiry must be exactly 7 characters and split into two parts on "/", matching what
        // the watcher builds.
        if (TextUtils.isEmpty(etExpirationDate.getText().toString().trim())
                || etExpirationDate.getText().toString().split("/").length != 2
                || etExpirationDate.getText().toString().length() != 7) {
            showWarningDialog(R.string.err_enter_valid_expiry_date);
            return false;
        }
        if (etCVV.getText().toString().trim().length() < 3) {
            showWarningDialog(R.string.err_enter_valid_cvv);
            return false;
        }
        return true;
    }

    private boolean isAllFieldsBlank() {
        return TextUtils.isEmpty(etCardNumber.getText().toString().trim())
                && TextUtils.isEmpty(etNameOnCard.getText().toString().trim())
                && TextUtils.isEmpty(etExpirationDate.getText().toString().trim())
                && TextUtils.isEmpty(etCVV.getText().toString().trim());
    }

    private void getTokenFromStripe(Card card) {
        // The wait dialog stays up through both the Stripe call and the server save. It is
        // dismissed on a Stripe error or in saveNewCardToServer's result.
        showProgressDialog(R.string.dialog_msg_wait);
        Stripe stripe = new Stripe(getLifecycleActivity(), getString(R.string.STRIPE_PUBLISHABLE_KEY));    // add listener for get token from stripe
        stripe.createToken(card, new TokenCallback() {
            public void onSuccess(Token token) {
                // Only the token id reaches the app's server. The card details themselves go to
                // Stripe.
                saveNewCardToServer(token.getId());
            }

            public void onError(Exception error) {
                dismissProgressDialog();
                String errorMsg = (error != null && error.getMessage() != null) ? error.getMessage() : getString(R.string.warning_msg_unidentified_server_error);
                Toast.makeText(getLifecycleActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void saveNewCardToServer(String id) {
        // The saved card's server id, not the Stripe token, is what goes to the purchase listener,
        // together with the auto-renew checkbox state.
        RestContext.savePaymentCardAsync(id, checkboxSaveCard.isChecked(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // A null activity means the fragment is detached. The result is then dropped
                // without touching dialogs or views.
                if (getLifecycleActivity() == null) return;

                dismissProgressDialog();
                if (response.isSuccess()) {
                    AddCardResponse addCardResponse = (AddCardResponse) response;
                    if (subscriptionPurchaseListener != null) {
                        subscriptionPurchaseListener.makeSubscriptionPayment(addCardResponse.getId(), checkboxAutoRenew.isChecked());
                    }
                } else {
                    String msg = getString(R.string.vr_something_went_wrong);
                    try {
                        // The server's error message is read as JSON. Any parse failure is caught
                        // and leaves the generic message.
                        JSONObject jsonObj = new JSONObject(response.getRestError().getErrorMsg());
                        if (jsonObj.has("errors")) {
                            // getString returns the JSON text whether "errors" holds a nested
                            // object or a string-encoded one, so both shapes parse here. Without
                            // "errors.error" the generic message is shown.
                            JSONObject errorObj = new JSONObject(jsonObj.getString("errors"));
                            if (errorObj.has("error")) {
                                msg = errorObj.getString("error");
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    showWarningDialog(msg);
                }
            }
        });
    }
}

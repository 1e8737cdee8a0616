/*
 * Collects the contact email and shipping address for a checkout, prefilled from the signed-in
 * user's profile, and hands them on as a TicketPurchaseRequest inside a copy of the fragment's
 * arguments. The "product" argument decides the gift layout: for a gift the email field is
 * relabelled as the recipient's, left blank, and the send-receipt box is shown. On Continue, the
 * email and the required address fields are checked, then the request and the updated product are
 * bundled. The next step is either a fragment swapped into VideoShoppingActivity's container or an
 * activity started for result with request code 5. A result code of 5 coming back finishes the
 * host activity with that same code.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.MerchandiseShoutOutActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

/**
 * The buyer's details in a checkout: the email the receipt goes to (a gift's recipient), whether
 * the buyer wants a copy, and the shipping address (kept on the profile for next time when asked).
 * Continue goes on to the shout-out form of a shout-out product, else to the card step.
 */
public class PersonalInfoFragment extends BaseFragment {

    /**
     * Form fields of the step; etState is the only address field that onContinueClicked lets stay
     * blank.
     */
    private EditText etEmail, etName, etAddress, etCity, etState, etCountry, etZip;
    /**
     * cbSendReceipt counts only while visible, which happens only for a gift; cbSaveAddress is
     * read into the request as the keep-on-profile flag.
     */
    private CheckBox cbSendReceipt, cbSaveAddress;
    /**
     * Countdown views owned by CountDownSingleton; this fragment never writes them, it only hands
     * them over on each resume.
     */
    private TextView tvTime;
    private LinearLayout llTimer;

    /**
     * The bundle is read for "product", "merchandise_info" and "navigation", and is copied whole
     * into the next step's bundle on Continue.
     */
    public static PersonalInfoFragment newInstance(Bundle bundle) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTime = view.findViewById(R.id.tvTime);
        llTimer = view.findViewById(R.id.llTimer);
        etEmail = view.findViewById(R.id.et_receipt_email);
        etName = view.findViewById(R.id.et_shipping_name);
        etAddress = view.findViewById(R.id.et_shipping_address);
        etCity = view.findViewById(R.id.et_shipping_city);
        etState = view.findViewById(R.id.et_shipping_state);
        etCountry = view.findViewById(R.id.et_shipping_country);
        etZip = view.findViewById(R.id.et_shipping_zip);
        cbSendReceipt = view.findViewById(R.id.cb_send_receipt);
        cbSaveAddress = view.findViewById(R.id.cb_save_address);
        ProductForPurchase product = getProduct();
        // No "product" argument counts as not a gift.
        boolean gift = product != null && product.isAGift();
        ((TextView) view.findViewById(R.id.tv_receipt_email_label)).setText(gift ? R.string.txt_gift_recipient_email : R.string.txt_receipt_email);
        cbSendReceipt.setVisibility(gift ? View.VISIBLE : View.GONE);
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            // For a gift the profile email is not filled in, because it is the buyer's address and
            // the field asks for the recipient's.
            if (!gift) etEmail.setText(user.getEmail());
            // Address fields are prefilled for gifts too; the name field is never prefilled.
            etAddress.setText(user.getAddress());
            etCity.setText(user.getCity());
            etState.setText(user.getState());
            etCountry.setText(user.getCountry());
            etZip.setText(user.getZipcode());
        }
        TextView tvContinue = view.findViewById(R.id.tv_continue_to_payment);
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        tvContinue.setOnClickListener(v -> onContinueClicked());
    }

    private ProductForPurchase getProduct() {
        Bundle arguments = getArguments();
        // Null when there are no arguments or no "product" entry.
        return arguments == null ? null : arguments.getParcelable("product");
    }

    /**
     * Trimmed so that input of only spaces counts as empty in the checks.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void onContinueClicked() {
        String email = text(etEmail);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showWarningDialog(R.string.err_enter_receiver_email);
            return;
        }
        // Checked in this order, and the first empty field stops with one shared warning; state is
        // not in the list, so it may be sent blank.
        for (EditText field : new EditText[]{etName, etAddress, etCity, etCountry, etZip}) {
            if (TextUtils.isEmpty(text(field))) {
                showWarningDialog(R.string.err_enter_shipping_address);
                return;
            }
        }
        // A copy, so this fragment's own arguments stay as they were if the user comes back, while
        // the next step still gets every incoming key.
        Bundle bundle = new Bundle(getArguments());
        TicketPurchaseRequest request = new TicketPurchaseRequest();
        request.setEmail(email);
        // Name and street travel as one field, split by a newline: "Ann Lee" and "1 Main St"
        // become "Ann Lee\n1 Main St".
        request.shipping_address = text(etName) + "\n" + text(etAddress);
        request.city = text(etCity);
        request.state = text(etState);
        request.country = text(etCountry);
        request.zip_code = text(etZip);
        request.setParmanent_add(cbSaveAddress.isChecked());
        // When a merchandise hold came in the arguments, its purchase id goes along with the
        // request.
        MerchandiseResponseBean hold = bundle.getParcelable("merchandise_info");
        if (hold != null) request.setMerchandise_purchase_id(hold.getPurchaseId());
        // A "navigation" value of 3 marks a checkout started from the cart; a missing key reads as
        // 0 and gives false.
        request.setFrom_cart(bundle.getInt("navigation") == 3);
        bundle.putParcelable("purchase_ticket_req", request);
        ProductForPurchase product = getProduct();
        if (product != null) {
            // True only for a visible (gift) box that is ticked; the product is put back into the
            // bundle so the next step sees this flag.
            product.setSendReceipt(cbSendReceipt.getVisibility() == View.VISIBLE && cbSendReceipt.isChecked());
            bundle.putParcelable("product", product);
        }
        // The product type is compared without regard to case; no product means no shout-out form.
        boolean shoutOut = product != null && Merchandise.TYPE_VIDEO_SHOUT_OUT.equalsIgnoreCase(product.getProduct_type());
        // Inside VideoShoppingActivity the next step replaces this one in fl_container and is
        // back-stacked under its class's simple name, so back returns here; any other host opens a
        // separate activity instead.
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            BaseFragment next = shoutOut ? MerchandiseShoutOutFragment.newInstance(bundle) : CreditCardFragment.newInstance(bundle);
            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, next)
                    .addToBackStack(next.getClass().getSimpleName())
                    .commit();
        } else {
            Intent intent = new Intent(getBaseActivity(), shoutOut ? MerchandiseShoutOutActivity.class : AddCreditCardActivity.class);
            intent.putExtras(bundle);
            // Request code 5; onActivityResult below looks only at the result code.
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handed over on every resume so the shared countdown draws into this screen's views again
        // after another screen held them.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished (or timed-out) checkout closes this step as well.
        if (resultCode == 5) {
            // The same code 5 is passed upward so the screen that opened this activity can close
            // its step too.
            getBaseActivity().setResult(5, new Intent());
            getBaseActivity().finish();
        }
    }
}

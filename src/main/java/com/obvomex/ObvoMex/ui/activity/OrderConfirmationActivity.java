/*
 * Shows an order confirmation built entirely from intent extras: total price, ticket count, where
 * the receipt was mailed, and the concert place. The mailed-to line can add the signed-in user's
 * email on a second line when the send-as-receipt flag is set. On create it re-initialises
 * CountDownSingleton with an empty list and stops its timer. The done button and the back key both
 * leave through comeToFeedMerchandiseActivity, so the caller always receives result code 5.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.FontManager;

import java.util.ArrayList;

public class OrderConfirmationActivity extends BaseActivity{
    /**
     * Extra keys read in initViews: the total price is a string that may carry "$", the ticket
     * count an int defaulting to 1, the receipt flag a boolean defaulting to false.
     */
    public static final String EXTRA_TOTAL_PRICE = "total_price";
    public static final String EXTRA_NO_OF_TICKETS = "no_of_tickets";
    public static final String EXTRA_SEND_AS_RECEIPT = "send_as_receipt";
    public static final String EXTRA_RECEIPIENT_EMAIL = "receipient_email";
    public static final String EXTRA_CONCERT_PLACE = "concert_place";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        setActionBar();
        initViews();

        ArrayList<String> ccServicesHeaderNames = new ArrayList<>();
        // The shared countdown gets an empty header list and both flags false, then its timer is
        // stopped, right after the views are filled.
        CountDownSingleton.getInstance().init(ccServicesHeaderNames, false, false);
        CountDownSingleton.getInstance().stopTimer(false);
    }

    private void initViews() {
        Intent data = getIntent();
        String totalPriceBeforeReplace =
                data.getStringExtra(EXTRA_TOTAL_PRICE);
        // Only "$" is stripped before parsing, so "$12.50" becomes 12.5; a missing extra or other
        // non-numeric text makes this line throw.
        float totalPrice = Float.parseFloat(totalPriceBeforeReplace.replace("$", ""));
        ((TextView)findViewById(R.id.total_price)).setText(AppUtils.formatPrice(totalPrice));
        ((TextView)findViewById(R.id.no_of_tickets)).setText(""+data.getIntExtra(EXTRA_NO_OF_TICKETS, 1));
        // mainUser is dereferenced only when the send-as-receipt flag is true.
        MainUser mainUser = AppSession.getInstance().getMainUser();

        // Stays empty unless the flag is set; the leading newline puts the user's email on its own
        // line below the recipient.
        String emailToBeAppended = "";
        if(data.getBooleanExtra(EXTRA_SEND_AS_RECEIPT, false)){
            emailToBeAppended = "\n"+mainUser.getEmail();
        }

        String receipientEmail = data.getStringExtra(EXTRA_RECEIPIENT_EMAIL);
        if (receipientEmail != null) {
            if (!receipientEmail.trim().equalsIgnoreCase(emailToBeAppended.trim())) {
                receipientEmail+=emailToBeAppended;
            }
        }

        ((TextView)findViewById(R.id.receipt_mailed_to)).setText(receipientEmail);
        ((TextView)findViewById(R.id.concert_place)).setText(data.getStringExtra(EXTRA_CONCERT_PLACE));


        findViewById(R.id.btn_done).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        // Done goes through onBackPressed, so both exits share the same result.
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling is replaced by returning a result.
        comeToFeedMerchandiseActivity();
    }

    private void comeToFeedMerchandiseActivity(){
        Intent intent = new Intent();
        // Result code 5 is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell this exit
        // apart; the intent carries no extras.
        setResult(5, intent);
        finish();
    }

    private void setActionBar(){
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView imgLeft = (ImageView) customView.findViewById(R.id.home_button_ic);
        TextView tvTitle = (TextView) customView.findViewById(R.id.custom_header_title);

        try {
            tvTitle.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FontManager.setFont(this, "Roboto-Medium.ttf", tvTitle);
        // Resource id 0 clears the home icon.
        imgLeft.setImageResource(0);
        ActionBarUtils.setCustomView(this, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The custom view has a Toolbar parent only after setCustomView has attached it, so this
        // cast must follow that call; padding and insets are then zeroed so the custom bar spans
        // the full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, imgLeft);
        AppUtils.setTextColorOnToggle(this, tvTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, customView);
    }
}

/*
 * Shows the presale code for an itinerary event whose data comes from the host activity's intent
 * extras. If a main user exists and is not VIP, it shows a link to the subscription packages
 * screen. Otherwise it shows the event's external URL as a link and requests the user's VIP
 * detail. The API listener, registered from onStart to onStop, takes the GetUsersVIPDetail result
 * for this fragment's tag. It hides the progress bar and either fills the code through
 * setPresalesCode or offers a retry dialog.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserVipDetailBean;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

public class PresaleCodeFragment extends BaseFragment {


    private ItineraryEvents itineraryEvents = null;
    /**
     * hashCode makes the tag distinct per instance; the same tag is used for the listener
     * subscription and for the request.
     */
    private final String TAG_API_LISTENER = "presaleCodeFragment" + hashCode();
    private ProgressBar mProgressBar = null;

    private TextView tv_url = null;
    private TextView tv_pre_sales_code;

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_API_LISTENER);
        }

        @Override
        protected void onAPIResult(String tag, Response result) {
            // Only GetUsersVIPDetail results are handled; any other request type falls through.
            switch (result.getRequestType()) {
                case GetUsersVIPDetail:
                    if (mProgressBar != null)
                        mProgressBar.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        // The cast relies on a successful GetUsersVIPDetail response being a
                        // UserVipDetailBean.
                        UserVipDetailBean userVipDetailBean = (UserVipDetailBean) result;

                        MainUser mainUser = AppSession.getInstance().getMainUser();

                        setPresalesCode(userVipDetailBean, tv_pre_sales_code, mainUser);

                    } else {
                        // On failure the retry dialog is shown; its cancel closes the screen.
                        showTryAgainDialog(getString(R.string.warning_msg_no_reception));
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presale_fragment_layout, container, false);
        // itineraryEvents stays null when the host intent has no extras.
        if (getLifecycleActivity().getIntent() != null && getLifecycleActivity().getIntent().getExtras() != null) {
            itineraryEvents = (ItineraryEvents) ConversionHelper.objectFromBundle(getLifecycleActivity().getIntent().getExtras());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        AppUtils.setProgressColor(getContext(), view, R.id.mProgressBar);
        // A null main user falls into the VIP branch below, because the non-VIP branch needs an
        // existing user.
        if (AppDelegate.getInstance().getMainUser() != null && !AppDelegate.getInstance().getMainUser().isObvoMexVip()) {
            view.findViewById(R.id.ll_non_vip).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llPreSaleCodeAvailable).setVisibility(View.GONE);
            TextView tvBecomeVIP = view.findViewById(R.id.tvBecomeVIP);
            ClickableSpan wordToSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    if (getLifecycleActivity() != null && !getLifecycleActivity().isDestroyed()) {
                        Intent intent = new Intent(getLifecycleActivity(), SubscriptionPackagesActivity.class);
                        getLifecycleActivity().startActivity(intent);
                        // This screen closes once the subscription packages screen has been
                        // started.
                        finishActivity();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };
            tvBecomeVIP.setMovementMethod(LinkMovementMethod.getInstance());
            // The whole invitation text becomes one underlined link.
            SpannableString spannableString = new SpannableString(getString(R.string.become_a_vip_member_today));
            spannableString.setSpan(wordToSpan, 0, tvBecomeVIP.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBecomeVIP.setText(spannableString);
        } else {
            view.findViewById(R.id.ll_non_vip).setVisibility(View.GONE);
            view.findViewById(R.id.llPreSaleCodeAvailable).setVisibility(View.VISIBLE);
            tv_pre_sales_code = view.findViewById(R.id.tv_pre_sales_code);
            tv_url = view.findViewById(R.id.tv_url);
            // The progress bar shows until the listener receives the result.
            requestUserVIPDetail();
            // Any exception here, such as a null itineraryEvents, is printed and the URL view is
            // left without a link.
            try {
                tv_url.setText(itineraryEvents.getExternal_url());
                SpannableString spannableString = new SpannableString(itineraryEvents.getExternal_url());
                ClickableSpan wordToSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View textView) {

                        if (getLifecycleActivity() != null && !getLifecycleActivity().isDestroyed()) {
                            // An empty external URL makes the tap do nothing.
                            if (TextUtils.isEmpty(itineraryEvents.getExternal_url())) {
                                return;
                            }
                            // Delegates opening to AppUtils.openUrl, passing the event's embed
                            // flag.
                            AppUtils.openUrl(getContext(), itineraryEvents.isOpenUrlInEmbed(), itineraryEvents.getExternal_url(), itineraryEvents.isOpenUrlInEmbed(), true, null);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                };
                tv_url.setMovementMethod(LinkMovementMethod.getInstance());
                spannableString.setSpan(wordToSpan, 0, tv_url.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_url.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so results only reach the listener
        // while the fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    private void requestUserVIPDetail() {

        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        final APIRequest.Builder builder = RequestBuilder.getBuilder();

        AppDelegate.getAPIClient().request(RequestType.GetUsersVIPDetail, builder.build(), TAG_API_LISTENER);
    }

    private void setPresalesCode(UserVipDetailBean userVipDetailBean, TextView tv_pre_sales_code, MainUser mainUser) {

        // There are three outcomes. A trial user hidden by the flag gets the hide text. Otherwise
        // a code shows the code and reveals the URL. With no bean or an empty code, placeholder
        // text shows and the URL is hidden.
        if (userVipDetailBean != null && !TextUtils.isEmpty(userVipDetailBean.getPresales_codes())) {
            // In the trial case only the text changes; tv_url keeps whatever visibility it had.
            if (mainUser != null && mainUser.isUserInTrial() && userVipDetailBean.isPresales_hide_for_trial_users()) {
                tv_pre_sales_code.setText(userVipDetailBean.getPresales_hide_text());
            } else {
                if (!TextUtils.isEmpty(userVipDetailBean.getPresales_codes())) {
                    tv_pre_sales_code.setText(userVipDetailBean.getPresales_codes());
                    tv_url.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tv_pre_sales_code.setVisibility(View.VISIBLE);
            tv_pre_sales_code.setText("NO PRESALE CODE FOUND");
            tv_url.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel pops the back stack and closes the screen, try_again resends the request; any other
     * action is ignored.
     */
    private void showTryAgainDialog(String message) {
        final ButtonDialogFragment.Builder dfBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
        dfBuilder.addButton("cancel", getString(R.string.button_cancel));
        dfBuilder.addButton("try_again", getString(R.string.text_try_again));
        dfBuilder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String dialogTag, String action) {
                // Any action other than these two leaves the screen unchanged.
                switch (action) {
                    case "cancel":
                        popBackStack();
                        finishActivity();
                        break;
                    case "try_again":
                        // Resending shows the progress bar again, and the result returns through
                        // mApiListaner.
                        requestUserVIPDetail();
                        break;
                }
            }
        });
        dfBuilder.showDialog(getLifecycleActivity());
    }
}

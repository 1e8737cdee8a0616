/*
 * Sends a completed purchase to the server as soon as the view is created. On the reply it updates
 * the session user's VIP flags and picks a follow-up dialog. onCreateView reads token,
 * subscription name, type and package id from the arguments; for FIXED_PERIOD it also reads the
 * fixed start and end dates. It then calls RestContext.sendingPurchaseDetails and blocks window
 * touches until the callback runs. On success it broadcasts "user_vip_purchase_success", finishes
 * the hosting DialogActivity and may open ContentNotAccessDialougeFragment in a new
 * DialogActivity. That dialog shows either a "will begin on" message or, through
 * showVipDialogueSuccess, a thank-you message. Builder and DialogButton match those in
 * ContentNotAccessDialougeFragment and build a ButtonDialogFragment.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SendRequestToTAMMAlreadyPurchased extends BaseFragment implements View.OnClickListener{


    private TextView content_text;
    private WeakReference mReferenceListener;
    private static final String TOKEN = "token";
    private static final String SUBS_NAME = "subs_name";
    private static final String TYPE = "type";
    /**
     * Type value that causes the fixed start and end dates to be forwarded with the request.
     */
    private static final int FIXED_PERIOD = 3 ;

    private int subscriptionType;
    private String token, subs_name;
    private LoaderView loaderView;
    private ProgressBar progressBar;
    /**
     * Stays -1 only when there are no arguments; a bundle without "package_id" makes getInt return
     * 0.
     */
    private int package_id = -1;
    private SubscriptionControlBean subscriptionControl;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.send_to_tamm_purchased, container, false);
        // Read outside the try block, so an exception from the session lookup leaves onCreateView.
        // The value is used later in the callback to choose the follow-up dialog.
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        try{

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.frg_dialog_root);
            ll.setGravity(Gravity.CENTER);

            progressBar = (ProgressBar) rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
            loaderView = (LoaderView) rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.loaderview);
            // Tints the indeterminate progress bar with the app colour.
            AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), progressBar);
            // Block touches while the purchase is being sent
            if (getLifecycleActivity() != null) {
                // The flag is cleared only in the result callback, and only if the fragment is
                // still attached to an activity then.
                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            try {
                if (getLifecycleActivity() instanceof DialogActivity) {
                    ((DialogActivity) getLifecycleActivity()).getIvClose().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keys missing from the bundle give null strings and 0 for the ints.
            if (getArguments() != null){

                token = getArguments().getString(TOKEN);
                subs_name = getArguments().getString(SUBS_NAME);
                subscriptionType = getArguments().getInt(TYPE);
                package_id = getArguments().getInt("package_id");

            }

            // Empty strings are sent for non-fixed types or when either date key is absent.
            String fixed_start_date = "";
            String fixed_end_date = "";

            if (subscriptionType == FIXED_PERIOD){
                // Both keys must be present; otherwise both dates stay empty.
                if (getArguments() != null && getArguments().containsKey("fixed_start_date") && getArguments().containsKey("fixed_end_date")) {
                    try {
                        fixed_start_date = getArguments().getString("fixed_start_date");
                        fixed_end_date = getArguments().getString("fixed_end_date");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }


            // The package id is sent as text, e.g. 12 becomes "12" and the default gives "-1".
            RestContext.sendingPurchaseDetails(token, subscriptionType, subs_name, ""+package_id,
                    fixed_start_date, fixed_end_date, new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {

                            // If the fragment is detached, the callback returns at once without
                            // touching the session or opening any dialog.
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }else {
                                return;
                            }


                            // A failed response skips to the finish step at the end of the
                            // callback.
                            if (response.isSuccess()){


                                // A successful response is treated as a UserSubscription carrying
                                // the VIP, access and fixed-price flags.
                                UserSubscription usubs = (UserSubscription) response;

                                if (usubs != null) {
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(usubs.is_obvomex_vip());
                                }
                                // Sent after the VIP flag is updated but before the access and
                                // fixed-price flags are copied.
                                getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));

                                AppSession.getInstance().getMainUser().setCan_access_content(usubs.isCan_access_content());
                                AppSession.getInstance().getMainUser().setFixed_price_subscription(usubs.isFixed_price_subscription());

                                Log.e("Sent to tamm server", "sent to tamm server updated");
                                if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity) {
                                    if ( !getLifecycleActivity().isFinishing()) {
                                        ((DialogActivity) getLifecycleActivity()).finish();
                                    }
                                }

                                // Decision table. Fixed price enabled, user on fixed price, no
                                // access: the "will begin on" dialog. Enabled, fixed price,
                                // access: thank-you. Enabled, not on fixed price: no dialog.
                                // Disabled: thank-you.
                                if (subscriptionControl.isFixed_price_enabled()) {
                                    if (AppSession.getInstance().getMainUser().isFixed_price_subscription()) {
                                        if (!AppSession.getInstance().getMainUser().isCan_access_content()) {

                                            Bundle args = new Bundle();
                                            args.putString("title", "Purchase successful");
                                            args.putString("msg", "Your VIP Subscription will begin on " + subscriptionControl.getFixed_price_start_date());
                                            // Uses the activity from getLifecycleActivity() as its
                                            // context, the same one whose finish was requested
                                            // just above.
                                            DialogActivity.Builder builder = new DialogActivity.Builder(getLifecycleActivity())
                                                    .fragmentClass(ContentNotAccessDialougeFragment.class)
                                                    .transparentBackground(true)
                                                    .dimBackground(true)
                                                    .withExtras(args)
                                                    .enableCloseButton(false);
                                            builder.show();

                                        } else {
                                            showVipDialogueSuccess();
                                        }
                                    }
                                }else {
                                    showVipDialogueSuccess();
                                }
                            }
                            // Runs after both success and failure. The isFinishing check skips the
                            // activity that the success path already finished.
                            try {
                                if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity) {
                                    if ( !getLifecycleActivity().isFinishing()) {
                                        ((DialogActivity) getLifecycleActivity()).finish();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }



        return rootView;
    }


    /**
     * Synchronized on this fragment. It finishes the host DialogActivity, then opens
     * ContentNotAccessDialougeFragment with the thank-you title and message from string resources.
     * Any exception, including a detached activity, is caught and printed.
     */
    public synchronized void showVipDialogueSuccess() {

        try {

            if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity) {
                if ( !getLifecycleActivity().isFinishing()) {
                    ((DialogActivity) getLifecycleActivity()).finish();
                }
            }

            Bundle args = new Bundle();
            args.putString("title", getLifecycleActivity().getString(R.string.title_thank_you));
            args.putString("msg", getLifecycleActivity().getString(R.string.message_now_vip_user));
            DialogActivity.Builder builder = new DialogActivity.Builder(getLifecycleActivity())
                    .transparentBackground(true)
                    .enableCloseButton(false)
                    .fragmentClass(ContentNotAccessDialougeFragment.class)
                    .dimBackground(true)
                    .withExtras(args);
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the listener weakly, so it does not keep the listener alive.
     */
    public Builder setListener(IDialogListener listener) {
        mReferenceListener = new WeakReference<>(listener);
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Same tag/label Parcelable as in ContentNotAccessDialougeFragment; the write order, tag then
     * text, must match the read order in the Parcel constructor.
     */
    private static class DialogButton implements Parcelable {

        private String tag;

        private String text;

        public DialogButton(Parcel p) {
            tag = p.readString();
            text = p.readString();
        }

        public DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(text);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public DialogButton createFromParcel(Parcel in) {
                return new DialogButton(in);
            }

            public DialogButton[] newArray(int size) {
                return new DialogButton[size];
            }
        };
    }

    /**
     * Collects dialog arguments under the "title", "msg", "tag", "cancelable" and "buttons" keys
     * that ButtonDialogFragment receives.
     */
    public static class Builder {

        Bundle mArgs;

        WeakReference<IDialogListener> mReferenceListener;

        public Builder() {
            mArgs = new Bundle(4);
            mReferenceListener = new WeakReference<IDialogListener>(null);
        }

        public Builder(String title, String msg) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
        }

        public Builder(String title, String msg, String tag) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
            mArgs.putString("tag", tag);
        }

        public Builder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        public Builder setMsg(String msg) {
            mArgs.putString("msg", msg);
            return this;
        }

        public Builder setTag(String tag) {
            mArgs.putString("tag", tag);
            return this;
        }

        public Builder addButton(String tag, String text) {
            // The first call creates and stores the list; later calls append to it, so buttons
            // keep their insertion order.
            ArrayList<DialogButton> buttons = mArgs.getParcelableArrayList("buttons");
            if (buttons == null) {
                buttons = new ArrayList<>();
                mArgs.putParcelableArrayList("buttons", buttons);
            }
            buttons = mArgs.getParcelableArrayList("buttons");
            buttons.add(new DialogButton(tag, text));
            mArgs.putParcelableArrayList("buttons", buttons);
            return this;
        }

        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference<IDialogListener>(listener);
            return this;
        }

        /**
         * Returns null and shows nothing while AppDelegate.isVideoActivity is true. Otherwise it
         * attaches the weakly held listener, which may be null, and shows the dialog under the
         * "tag" argument.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {

            if (!AppDelegate.isVideoActivity) {

                ButtonDialogFragment frg = (ButtonDialogFragment) Fragment.instantiate(activity, ButtonDialogFragment.class.getName(), mArgs);
                frg.setDialogListener(mReferenceListener.get());
                frg.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
                return frg;
            }else return null;

        }

    }
}

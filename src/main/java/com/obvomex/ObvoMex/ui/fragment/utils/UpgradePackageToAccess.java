/*
 * Shows a locked-content notice with an app-name title, optional HTML text in a WebView, and
 * Cancel/Proceed buttons. Either button closes the hosting DialogActivity, and Proceed then opens
 * a VIP purchase dialog. The WebView text comes from the session client's subscription controls
 * and is wrapped by getHTMLdataWithCSS before loading, with link taps sent out of the WebView. A
 * nested Builder collects title, message, tag, cancelable flag and Parcelable DialogButton entries
 * into a Bundle and shows a ButtonDialogFragment with them.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UpgradePackageToAccess extends BaseFragment implements View.OnClickListener {

    /**
     * Extra keys written into the bundle that Proceed passes to the VIP dialog.
     */
    private static final String EXTRA_DIM_BACKGROUND = "dim_background";
    private static final String EXTRA_FRAGMENT_CLASS_NAME = "fragment_class_name";
    private static final String EXTRA_LOCKED_BAR = "locked_bar";
    private static final String EXTRA_TRANPSARENT = "transparent";
    /**
     * Prefix placed before the HTML body text by getHTMLdataWithCSS.
     */
    private String inLineCSS = "";

    /**
     * Held weakly so this fragment does not keep the listener alive.
     */
    private WeakReference mReferenceListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upgrade_package_to_access, null, false);
        // The WebView is filled only when subscription controls exist and their VIP lock text is
        // non-empty; otherwise it is left unloaded.
        if (AppSession.getInstance().getObvoMexClient().getSubscription_controls() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_lock_text())) {
            WebView mWebView = (WebView) rootView.findViewById(R.id.wvDetails);
            setWebViewSetting(mWebView);
            // Transparent so the CMS primary color set on the root below shows behind the HTML.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            loadDataInWebView(mWebView, AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_lock_text());
        }
        rootView.findViewById(R.id.frg_dialog_root).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        TextView txtTitle = (TextView) rootView.findViewById(R.id.frg_dialog_title);
        txtTitle.setText(getString(R.string.app_name));
        LinearLayout dialog_root_content = ((LinearLayout) rootView.findViewById(R.id.frg_dialog_root));
        dialog_root_content.setGravity(17);

        // Converts 18dp to pixels for the title icon; for example, density 3.0 gives 54px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, getResources().getDisplayMetrics());

        Drawable d = getResources().getDrawable(android.R.drawable.ic_dialog_info);
        // setCompoundDrawables draws at the drawable's own bounds, so they must be set first.
        d.setBounds(0, 0, size, size);
        txtTitle.setCompoundDrawables(d, null, null, null);

        // Hides the host's close icon so the user leaves through one of the buttons; a failure
        // here is only logged and the view is still returned.
        try {
            if (getLifecycleActivity() instanceof DialogActivity) {
                ((DialogActivity) getLifecycleActivity()).getIvClose().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tags drive the click handler: only "ok" opens the VIP dialog, while "cancel" just
        // closes.
        ArrayList<DialogButton> buttons = new ArrayList<>();
        buttons.add(new DialogButton("cancel", "Cancel"));
        buttons.add(new DialogButton("ok", "Proceed"));

        if (buttons.size() > 0) {
            LinearLayout buttonsLayout = (LinearLayout) rootView.findViewById(R.id.frg_dialog_buttons_content);
            for (DialogButton button : buttons) {
                Button btn = (Button) inflater.inflate(R.layout.dialog_button, container, false);
                btn.setText(button.text);
                btn.setTag(button.tag);
                btn.setOnClickListener(this);
                // Weight 1 on each button makes the two split the row's width evenly.
                btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                buttonsLayout.addView(btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the host dialog first for both buttons, unless it is already
                        // finishing.
                        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity && !getLifecycleActivity().isFinishing()) {
                            ((DialogActivity) getLifecycleActivity()).finish();
                        }
                        if (view.getTag().toString().equalsIgnoreCase("ok")) {
                            Bundle bundle = new Bundle();
                            // When the host was started with extras, those extras are reused with
                            // the fragment class, dim, locked-bar and transparency keys
                            // overwritten; otherwise an empty bundle is passed.
                            if (getLifecycleActivity().getIntent() != null && getLifecycleActivity().getIntent().getExtras() != null) {
                                bundle = getLifecycleActivity().getIntent().getExtras();
                                bundle.putString(EXTRA_FRAGMENT_CLASS_NAME, (AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).getName());
                                bundle.putBoolean(EXTRA_DIM_BACKGROUND, true);
                                bundle.putBoolean(EXTRA_LOCKED_BAR, true);
                                bundle.putBoolean(EXTRA_TRANPSARENT, false);
                            }
                            // NewVipPopupFragment is chosen when
                            // AppUtils.isNewSubscriptionEnable() is true and BecomeVIPFragment
                            // otherwise, matching the class name put in the bundle above.
                            new DialogActivity.Builder(getLifecycleActivity())
                                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                    .dimBackground(true)
                                    .withExtras(bundle)
                                    .enableCloseButton(true)
                                    .show();
                        }
                    }
                });
            }
        }

        return rootView;
    }

    public SendRequestToTAMMAlreadyPurchased.Builder setListener(IDialogListener l) {
        mReferenceListener = new WeakReference(l);
        return null;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Button spec (the tag checked on click and the visible text) that can travel inside a Bundle
     * as a Parcelable list.
     */
    private static class DialogButton implements Parcelable {

        private String tag;

        private String text;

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

        public DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        /**
         * Reads tag then text, the same order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
        public DialogButton(Parcel in) {
            this.tag = in.readString();
            this.text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.tag);
            out.writeString(this.text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by Bundle to rebuild DialogButton entries from the "buttons" list.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new DialogButton(parcel);
            }

            @Override
            public DialogButton[] newArray(int i) {
                return new DialogButton[i];
            }
        };
    }

    /**
     * Accumulates ButtonDialogFragment arguments in mArgs under the keys "title", "msg", "tag",
     * "cancelable" and "buttons"; setters return this for chaining, and showDialog consumes the
     * result.
     */
    public static class Builder {

        Bundle mArgs;

        /**
         * Starts as a reference to null so showDialog can call get() even when setListener was
         * never used.
         */
        WeakReference<IDialogListener> mReferenceListener = new WeakReference<IDialogListener>(null);

        public Builder() {
            // The initial capacity of 4 only sizes the map; more keys still fit.
            mArgs = new Bundle(4);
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

        /**
         * Creates the "buttons" list on the first call and then appends, so buttons keep call
         * order; for example, addButton("no","No") then addButton("yes","Yes") yields [no, yes].
         */
        public Builder addButton(String tag, String text) {
            ArrayList<DialogButton> buttons = mArgs.getParcelableArrayList("buttons");
            if (buttons == null) {
                mArgs.putParcelableArrayList("buttons", new ArrayList<DialogButton>());
            }

            buttons = mArgs.getParcelableArrayList("buttons");
            buttons.add(new DialogButton(tag, text));

            mArgs.putParcelableArrayList("buttons", buttons);

            return this;
        }

        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference(listener);
            return this;
        }

        /**
         * Returns null without showing anything while AppDelegate.isVideoActivity is true.
         * Otherwise it builds the fragment from mArgs, passes the listener (null if unset or
         * already collected) and shows it under the "tag" value.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            if (!AppDelegate.isVideoActivity) {
                ButtonDialogFragment fragment = (ButtonDialogFragment) Fragment.instantiate(activity,
                        ButtonDialogFragment.class.getName(), mArgs);
                fragment.setDialogListener(mReferenceListener.get());
                fragment.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
                return fragment;
            } else {
                return null;
            }
        }

    }

    /**
     * Concatenates inLineCSS, the given body text and closing body/html tags, so any opening html
     * and body tags must come from inLineCSS.
     */
    private String getHTMLdataWithCSS(String data) {
        String html = "";
        html += inLineCSS;
        html += data;
        html += "</body></html>";
        return html;
    }


    private void setWebViewSetting(WebView WvDescription) {

        WebSettings webSettings = WvDescription.getSettings();
        // Zoom and wide viewport are off so the text lays out at view width without pinch zoom;
        // JavaScript is on for the loaded content.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);


        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        WvDescription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getLifecycleActivity(), url, true, true, null);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });
    }

    /**
     * The asset-folder base URL lets relative references in the HTML resolve to bundled assets;
     * the history URL is empty.
     */
    private void loadDataInWebView(WebView vWebView, String data) {
        data = getHTMLdataWithCSS(data);
        vWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
    }

}

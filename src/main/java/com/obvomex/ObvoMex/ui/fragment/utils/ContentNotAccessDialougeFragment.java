/*
 * Shows a centred information screen with an info-icon title, a message and an "Ok" button that
 * finishes the hosting activity. Title and message come from the fragment arguments when a bundle
 * is present. Without arguments it shows a fixed "Purchase successful" title and a start date read
 * from the session's subscription controls. When hosted by DialogActivity it hides the close icon,
 * so the button is the way out. The nested Builder gathers title, message, tag, cancelable flag
 * and DialogButton entries into a Bundle and shows a ButtonDialogFragment with it, unless
 * AppDelegate.isVideoActivity is set.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentNotAccessDialougeFragment extends BaseFragment implements View.OnClickListener {


    private TextView content_text;
    private WeakReference mReferenceListener;
    /**
     * Read once per view creation and used only for the default message; stays null if the session
     * lookup throws.
     */
    private SubscriptionControlBean subscriptionControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog_button, container, false);

        try {
            // Failure is caught here so the layout still builds; the message then falls back to
            // the "soon" text.
            subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.frg_dialog_root);
            ll.setGravity(Gravity.CENTER);

            try {
                // Exceptions are swallowed so a missing close view does not stop the rest of the
                // layout from being filled.
                if (getLifecycleActivity() instanceof DialogActivity) {
                    ((DialogActivity) getLifecycleActivity()).getIvClose().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            rootView.findViewById(R.id.frg_dialog_root).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            TextView tvTitle = (TextView) rootView.findViewById(R.id.frg_dialog_title);
            // Converts 18dp to pixels with the screen density, e.g. density 2.0 gives 36 px.
            // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
            // current bounds.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getResources().getDisplayMetrics());
            Drawable drawable = getResources().getDrawable(android.R.drawable.ic_dialog_info);
            drawable.setBounds(0, 0, px, px);
            tvTitle.setCompoundDrawables(drawable, null, null, null);

            TextView tvMsg = (TextView) rootView.findViewById(R.id.frg_dialog_msg);




            // Any arguments bundle takes this branch, even one without "title" or "msg"; a missing
            // key yields null, which leaves the TextView empty.
            if (getArguments() != null){

                String title = getArguments().getString("title");
                String msg = getArguments().getString("msg");
                tvTitle.setText(title);
                tvMsg.setText(msg);



            }else {

                tvTitle.setText("Purchase successful");

                // Null only when the session lookup above threw.
                if (subscriptionControl != null) {
                    tvMsg.setText("Your VIP Subscription will begin on " + subscriptionControl.getFixed_price_start_date());
                }else {
                    tvMsg.setText("Your VIP Subscription will begin on soon");

                }
            }

            ArrayList<DialogButton> buttons = new ArrayList<>();
            buttons.add(new DialogButton("ok","Ok"));
            if (buttons.size() > 0) {
                LinearLayout llButtonContent = (LinearLayout) rootView.findViewById(R.id.frg_dialog_buttons_content);
                Button btn;
                for (DialogButton b : buttons) {
                    // The parent is passed so the layout params resolve, with attachToRoot false,
                    // because the button is added to the row explicitly below.
                    btn = (Button) inflater.inflate(R.layout.dialog_button, container, false);
                    btn.setText(b.getText());
                    btn.setTag(b.getTag());
                    btn.setOnClickListener(this);
                    // Weight 1.0 splits the row width equally between the buttons.
                    btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    llButtonContent.addView(btn);
                    // A view holds one click listener, so this replaces the earlier
                    // setOnClickListener(this) and every click finishes the host activity.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLifecycleActivity().finish();
                        }
                    });
                }
            }

        }catch (Exception e){
            // On any failure above, the partly filled view is still returned.
            e.printStackTrace();
        }

        return rootView;
    }

    public Builder setListener(IDialogListener listener) {
        mReferenceListener = new WeakReference<>(listener);
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Parcelable tag/label pair, so buttons can be stored in a Bundle as a parcelable list.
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
            // The write order, tag then text, must match the read order in the Parcel constructor.
            dest.writeString(tag);
            dest.writeString(text);
        }

        /**
         * Used when the Bundle is unparcelled to rebuild the button list.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public DialogButton createFromParcel(Parcel in) {
                return new DialogButton(in);
            }

            public DialogButton[] newArray(int size) {
                return new DialogButton[size];
            }
        };
    }

    public static class Builder {

        Bundle mArgs;

        WeakReference<IDialogListener> mReferenceListener;

        public Builder() {
            mArgs = new Bundle(4);
            // Starts with an empty reference, so get() gives null when no listener was set.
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
            // The first call creates the list and stores it; later calls read it back and append,
            // so buttons keep their insertion order.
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
            mReferenceListener = new WeakReference<>(listener);
            return this;
        }

        /**
         * Returns null and shows nothing while AppDelegate.isVideoActivity is true. The listener
         * handed over is whatever the weak reference still holds, possibly null.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {

            if (!AppDelegate.isVideoActivity) {

                ButtonDialogFragment frg = (ButtonDialogFragment) Fragment.instantiate(activity, ButtonDialogFragment.class.getName(), mArgs);
                frg.setDialogListener(mReferenceListener.get());
                // The "tag" argument becomes the fragment manager tag; it is null if no tag was
                // set.
                frg.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
                return frg;
            }else return null;
        }

    }
}

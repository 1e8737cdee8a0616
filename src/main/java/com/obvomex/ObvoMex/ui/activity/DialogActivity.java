package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * A screen shown as a dialog over the current one: it hosts one fragment (a VIP offer, a notice)
 * with the extras as its arguments, optionally over a dimmed background and with a close button.
 * Built and started with DialogActivity.Builder.
 */
public class DialogActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "dialog_fragment_class";
    private static final String EXTRA_DIM_BACKGROUND = "dialog_dim_background";
    private static final String EXTRA_TRANSPARENT_BACKGROUND = "dialog_transparent_background";
    private static final String EXTRA_CLOSE_BUTTON = "dialog_close_button";
    private static final String EXTRA_FRAGMENT_ARGS = "dialog_fragment_args";
    private static final String TAG_CONTENT = "dialog_content";

    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        View root = findViewById(R.id.dialog_root);
        View container = findViewById(R.id.dialog_container);
        root.setBackgroundColor(intent.getBooleanExtra(EXTRA_DIM_BACKGROUND, false) ? 0x99000000 : Color.TRANSPARENT);
        if (!intent.getBooleanExtra(EXTRA_TRANSPARENT_BACKGROUND, false)) {
            container.setBackgroundColor(Color.WHITE);
        }
        // A tap beside the dialog closes it, as with a dialog.
        root.setOnClickListener(v -> finish());
        container.setClickable(true);
        ivClose = findViewById(R.id.iv_dialog_close);
        ivClose.setVisibility(intent.getBooleanExtra(EXTRA_CLOSE_BUTTON, false) ? View.VISIBLE : View.GONE);
        ivClose.setOnClickListener(v -> finish());

        String fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (savedInstanceState == null && fragmentClass != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dialog_container, fragment, TAG_CONTENT)
                    .commit();
        }
    }

    /**
     * The close button, for fragments that hide it while they work.
     */
    public ImageView getIvClose() {
        return ivClose;
    }

    /**
     * Describes the dialog screen to show and starts it.
     */
    public static class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            this.intent = new Intent(context, DialogActivity.class);
        }

        public Builder fragmentClass(Class<? extends Fragment> fragmentClass) {
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            return this;
        }

        public Builder dimBackground(boolean dim) {
            intent.putExtra(EXTRA_DIM_BACKGROUND, dim);
            return this;
        }

        public Builder transparentBackground(boolean transparent) {
            intent.putExtra(EXTRA_TRANSPARENT_BACKGROUND, transparent);
            return this;
        }

        public Builder enableCloseButton(boolean enable) {
            intent.putExtra(EXTRA_CLOSE_BUTTON, enable);
            return this;
        }

        /**
         * The arguments the hosted fragment gets.
         */
        public Builder withExtras(Bundle extras) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, extras);
            return this;
        }

        // splash
        /** With a locked button bar the user must answer with the hosted page's buttons: a tap beside it does not close it. */
        public Builder lockedBtnBar(boolean locked) {
            intent.putExtra(EXTRA_LOCKED_BUTTON_BAR, locked);
            return this;
        }

        public void show() {
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // purchase: the VIP popup, and extras the host screen's intent carries
        /**
         * The popup for content that needs VIP: for a VIP user (whose package is not enough) the
         * "upgrade your package" notice, else the offer to become VIP (the package offer when the
         * community sells packages).
         */
        public Builder vipPopUpType(boolean isVip) {
            Class<? extends Fragment> popup;
            if (isVip) {
                popup = com.obvomex.ObvoMex.ui.fragment.utils.UpgradePackageToAccess.class;
            } else if (com.obvomex.ObvoMex.utils.AppUtils.isNewSubscriptionEnable()) {
                popup = com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment.class;
            } else {
                popup = com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment.class;
            }
            return fragmentClass(popup);
        }

        /**
         * Extras of the screen's own intent, for fragments that read their host's intent.
         */
        public Builder withIntentExtras(Bundle extras) {
            if (extras != null) intent.putExtras(extras);
            return this;
        }
    }

    // splash
    private static final String EXTRA_LOCKED_BUTTON_BAR = "dialog_locked_button_bar";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_LOCKED_BUTTON_BAR, false)) {
            View root = findViewById(R.id.dialog_root);
            root.setOnClickListener(null);
            root.setClickable(false);
        }
    }
}

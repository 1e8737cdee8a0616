package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * Shows one fragment as a popup over the current screen: dimmed or transparent behind, with an
 * optional close button.
 */
public class DialogActivity extends BaseActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "dialog_fragment_class";
    public static final String EXTRA_DIM_BACKGROUND = "dialog_dim_background";
    public static final String EXTRA_TRANSPARENT_BACKGROUND = "dialog_transparent_background";
    public static final String EXTRA_CLOSE_BUTTON = "dialog_close_button";
    public static final String EXTRA_FRAGMENT_ARGS = "dialog_fragment_args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        FrameLayout root = new FrameLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (intent.getBooleanExtra(EXTRA_TRANSPARENT_BACKGROUND, false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if (intent.getBooleanExtra(EXTRA_DIM_BACKGROUND, false)) {
            root.setBackgroundColor(0x99000000);
        }
        if (intent.getBooleanExtra(EXTRA_CLOSE_BUTTON, false)) {
            ImageView close = new ImageView(this);
            close.setId(R.id.dialog_close_button);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
        if (savedInstanceState == null) {
            String className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
            try {
                Fragment fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
                fragment.setArguments(intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
            } catch (ReflectiveOperationException | RuntimeException e) {
                finish();
            }
        }
    }

    /**
     * Collects what the popup shows and starts it.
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

        public Builder withExtras(Bundle args) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
            return this;
        }

        public void show() {
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

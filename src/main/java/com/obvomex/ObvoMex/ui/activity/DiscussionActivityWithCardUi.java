package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * The screen of one discussion in the card layout: it shows the discussion fragment it is opened
 * with (class and arguments) in its content frame. The app's widgets take their discussion sizes
 * on this screen.
 */
public class DiscussionActivityWithCardUi extends BaseActivity {

    private static final String EXTRA_FRAGMENT = "discussion_fragment";
    private static final String EXTRA_ARGUMENTS = "discussion_arguments";

    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(context, DiscussionActivityWithCardUi.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(EXTRA_ARGUMENTS, arguments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (savedInstanceState == null && fragmentClass != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else if (fragmentClass == null) {
            finish();
        }
    }
}

package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * The first screen of a signed-out user: it shows the splash fragment named by its extras
 * (EXTRA_FRAGMENT, with the other extras as its arguments). No music mini bar shows over it.
 */
public class SplashActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "splash_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragmentClass == null) {
            finish();
        } else if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}

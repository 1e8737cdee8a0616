package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;

/**
 * The screen of one direct-message conversation: it shows the conversation fragment named by its
 * extras (EXTRA_FRAGMENT, with EXTRA_ARGUMENTS) in its content frame. The music mini bar sits
 * above its message field.
 */
public class ConversationActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "conversation_fragment";
    public static final String EXTRA_ARGUMENTS = "conversation_arguments";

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
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}

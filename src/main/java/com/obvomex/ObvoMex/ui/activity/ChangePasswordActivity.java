package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.ChangePasswordFragment;

/**
 * The password change on its own screen (ChangePasswordFragment), which closes once the password
 * is changed.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (savedInstanceState == null) getSegueBuilderTo(ChangePasswordFragment.class).segueTo();
    }
}

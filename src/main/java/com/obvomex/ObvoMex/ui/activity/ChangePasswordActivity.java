package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ChangePasswordFragment;
import com.obvomex.ObvoMex.utils.StringUtils;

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

    /** The community's forgot-password page, over the form. */
    public void onForgotPaswordRequested() {
        String url = AppSession.getInstance().getObvoMexClient() == null ? null
                : AppSession.getInstance().getObvoMexClient().getForgot_password_url();
        if (StringUtils.isBlank(url)) return;
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        bundle.putString("extra_page_title", getString(R.string.forgot_password_title));
        getSegueBuilderTo(WebViewFragment.class).withArgs(bundle).addToBackStack().segueTo();
    }
}

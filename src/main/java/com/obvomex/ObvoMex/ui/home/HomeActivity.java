package com.obvomex.ObvoMex.ui.home;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The home screen's host (Constants.IS_HOME_ENABLED): its content frame takes the home page and
 * the pages opened over it, and its header carries the home (menu) button. The sign-in and
 * password screens opened over it hide that button and ask it for the forgot-password page.
 */
public class HomeActivity extends BaseActivity {
    private ImageView homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);
        homeButton = new ImageView(this);
        homeButton.setImageResource(R.drawable.ic_settings);
        AppUtils.changeHeaderImageViewTintColor(this, homeButton);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(homeButton);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /** The header's home (menu) button; null before the screen is made. */
    public View getHomeButtion() {
        return homeButton;
    }

    /** Hides the home button while a page (sign-in form, password change) is over the home page. */
    public void goneHomeButtonVisibility() {
        if (homeButton != null) homeButton.setVisibility(View.GONE);
    }

    /** The client's forgot-password page over the home page (nothing when the client has none). */
    public void onForgotPaswordRequested() {
        String url = AppSession.getInstance().getObvoMexClient() == null ? null : AppSession.getInstance().getObvoMexClient().getForgot_password_url();
        if (StringUtils.isBlank(url)) return;
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL, url);
        args.putString(WebViewFragment.EXTRA_TITLE, getString(R.string.forgot_password_title));
        getSegueBuilderTo(WebViewFragment.class).withArgs(args).addToBackStack().segueTo();
    }

    /** Where the device was last found, or null. */
    public Location getCurrentLoacationObject() {
        return CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
    }
}

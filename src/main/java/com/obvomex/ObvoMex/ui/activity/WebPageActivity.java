package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;

/**
 * A web page or a page's own text inside the app (AppUtils.openUrl): hosts WebViewFragment with
 * the intent's extras ("key_url" or "key_html", and the title "extra_page_title").
 */
public class WebPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSegueBuilderTo(WebViewFragment.class).withArgs(args).segueTo();
        }
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        WebViewFragment page = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName());
        if (page != null && page.onBackPressed()) return;
        super.onBackPressed();
    }
}

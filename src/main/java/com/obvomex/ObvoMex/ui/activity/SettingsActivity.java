/*
 * Builds a list of policy pages from the session's static pages, falling back to bundled
 * addresses, and opens each through AppUtils.openUrl. titles and pages are parallel lists filled
 * by add in onCreate. onPostCreate then appends the language entry and, for a signed-in user, the
 * debug entry to titles only. It also replaces the click listener so positions past the policies
 * open those settings as back-stacked fragments over the hidden list. A back stack listener shows
 * the list and the policies title again once the stack is empty.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings. Before sign-in (the splash's policies link) it lists the community's
 * policies: privacy policy, terms of use and the cookie policy; each opens as a page.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Row labels. The first entries match pages one to one; the rows after them are settings with
     * no page.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_policies);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        StaticPagesResponse staticPages = AppSession.getInstance().getStaticPagesResponse();
        add(R.string.text_privacy_policy, staticPages == null ? null : staticPages.getPrivacy_policy(), getString(R.string.PRIVACY_POLICY_URL));
        add(R.string.label_terms_of_use, staticPages == null ? null : staticPages.getTerms_of_service(), getString(R.string.TERM_OF_USE_URL));
        // The cookie policy has no bundled fallback, so it is listed only when the community's
        // text is present.
        if (staticPages != null && !StringUtils.isBlank(staticPages.getCookie_policy_popup_text())) {
            add(R.string.label_cookie_policy, staticPages.getCookie_policy_popup_text(), null);
        }
        ListView list = findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> openPage(position));
    }

    /** A policy: the community's own text or link, else the app's bundled address. */
    private void add(int titleId, String page, String fallbackUrl) {
        String content = StringUtils.isBlank(page) ? fallbackUrl : page;
        // When both the community's value and the fallback are blank, the policy is left out;
        // titles and pages are added together so they stay aligned.
        if (StringUtils.isBlank(content)) return;
        titles.add(getString(titleId));
        pages.add(content);
    }

    private void openPage(int position) {
        Bundle extras = new Bundle();
        // The row's title goes along so the opened page can show it.
        extras.putString(WebViewFragment.EXTRA_TITLE, titles.get(position));
        AppUtils.openUrl(this, pages.get(position), true, false, extras);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // misc: the app's language and, for a signed-in user, the debug information, below the
    // policies; each opens in this screen over the list, and back returns to the list
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ListView list = findViewById(R.id.settings_list);
        // Counted before the settings rows are added. Positions below it are pages, the position
        // equal to it is language, and the one after is debug information.
        final int policies = titles.size();
        titles.add(getString(R.string.label_language));
        if (AppSession.getInstance().getMainUser() != null) titles.add(getString(R.string.label_debug_information));
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        // Replaces the listener set in onCreate, which only handled pages.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < policies) {
                openPage(position);
            } else {
                showSetting(position == policies ? com.obvomex.ObvoMex.ui.fragment.LanguageFragment.class
                        : com.obvomex.ObvoMex.ui.fragment.DebugInformationFragment.class, titles.get(position));
            }
        });
        // a setting shown when the screen was recreated stays over the list
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The list hides and the title follows the restored fragment; the loop stops if there
            // is no action bar.
            list.setVisibility(android.view.View.GONE);
            for (androidx.fragment.app.Fragment f : getSupportFragmentManager().getFragments()) {
                if (getSupportActionBar() == null) break;
                if (f instanceof com.obvomex.ObvoMex.ui.fragment.LanguageFragment) {
                    getSupportActionBar().setTitle(R.string.label_language);
                } else if (f instanceof com.obvomex.ObvoMex.ui.fragment.DebugInformationFragment) {
                    getSupportActionBar().setTitle(R.string.label_debug_information);
                }
            }
        }
        // Popping the last setting brings back the list and the policies title.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                list.setVisibility(android.view.View.VISIBLE);
                if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.title_policies);
            }
        });
    }

    private void showSetting(Class<? extends androidx.fragment.app.Fragment> fragmentClass, String title) {
        findViewById(R.id.settings_list).setVisibility(android.view.View.GONE);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
        // Added to the back stack, so back pops the setting instead of closing the screen.
        getSegueBuilderTo(fragmentClass).addToBackStack().segueTo();
    }
}

package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BuildConfig;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ForceUpdateResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the main feed screen: the start-up version check, the feed's tabs built from the
 * server's feed filters, and the blocked-user notice.
 */
public abstract class ForceUpdateActivity extends BaseActivity {
    private boolean tabsEnabled;

    /** The version check found nothing to update: the screen goes on loading. */
    public abstract void forceUpdateNotRequired();

    /**
     * Asks the server for the oldest app version it still serves; an older app gets the blocking
     * update dialog, any other answer lets the screen go on. The check runs once per process.
     */
    public class GetForceUpdateDataAssyncTask {
        public void execute() {
            new Thread(() -> {
                Response response = RestContext.getForceUpdateData();
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    if (response.isSuccess()) {
                        ((ObvoMexAppDelegate) getApplication()).setForceUpdateAPIChecked(true);
                        if (((ForceUpdateResponse) response).isUpdateRequired(BuildConfig.VERSION_CODE)) {
                            showUpgradeDialog(((ForceUpdateResponse) response));
                            return;
                        }
                    }
                    forceUpdateNotRequired();
                });
            }, "force-update-check").start();
        }
    }

    public void showUpgradeDialog() {
        showUpgradeDialog(null);
    }

    private void showUpgradeDialog(ForceUpdateResponse update) {
        String message = update != null && !StringUtils.isBlank(update.getMessage()) ? update.getMessage() : getString(R.string.msg_force_update);
        final String url = update != null && !StringUtils.isBlank(update.getUpdate_url()) ? update.getUpdate_url()
                : "market://details?id=" + getPackageName();
        new AlertDialog.Builder(this)
                .setTitle(R.string.client_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_update, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                })
                .show();
    }

    /** After the feed topics: show the feed. */
    public void doNextStep() {
        enableTabs(false);
    }

    /**
     * Shows the feed: one tab per feed filter of the server (an "All" tab first when the
     * community asks for it), in a tab host in the content frame. Later calls do nothing. The
     * argument says whether the home screen's CTA buttons were loaded; the tabs are the same.
     */
    public void enableTabs(boolean ctaButtonsLoaded) {
        if (tabsEnabled) return;
        tabsEnabled = true;
        RestContext.getMainFeedFiltersAsync(response -> {
            if (isFinishing()) return;
            List<Tab> tabs = new ArrayList<>();
            if (response.isSuccess()) {
                FeedFilterObject filters = (FeedFilterObject) response;
                AppSession.getInstance().setMainFeedFiltersResponse(filters);
                AppSession.getInstance().setFeedsFilterMap(filters.getFeed_filters());
                if (filters.isEnable_all_content_filter() || filters.getFeed_filters() == null || filters.getFeed_filters().isEmpty()) {
                    tabs.add(new Tab(getString(R.string.tab_all), null, new Bundle()));
                }
                if (filters.getFeed_filters() != null) {
                    for (FeedFilter filter : filters.getFeed_filters()) {
                        Bundle args = new Bundle();
                        ArrayList<String> cardTypes = filter.getCardTypes() == null ? new ArrayList<>() : new ArrayList<>(filter.getCardTypes());
                        args.putStringArrayList(NewsFeedFragment.ARG_CARD_TYPES, cardTypes);
                        tabs.add(new Tab(filter.getTitle(), cardTypes.isEmpty() ? null : cardTypes.get(0), args));
                    }
                }
            } else {
                showResponseError(response);
                tabs.add(new Tab(getString(R.string.tab_all), null, new Bundle()));
            }
            FeedActivity feed = (FeedActivity) this;
            feed.filterTabs.clear();
            feed.filterTabs.addAll(tabs);
            Bundle args = new Bundle();
            args.putString(TabHostFragment.TAB_TO_SELECT_FIRST, null);
            getSegueBuilderTo(TabHostFragment.class).withArgs(args).segueTo();
        });
    }

    /**
     * The signed-in user was blocked: the session ends and the screen closes after the notice.
     */
    public void notifyBlocked(String userId) {
        AppDelegate.getInstance().endSession(true);
        showMsgServerError(getString(R.string.msg_user_blocked), true);
    }

    /** Favourites kept on this device belong to the user who saved them. */
    public void removeFavouriteListForDifferentUser() {
        if (AppSession.getInstance().getMainUser() != null) {
            com.obvomex.ObvoMex.utils.SharedPref.getInstance(this).keepFavouritesOf(AppSession.getInstance().getMainUser().getId());
        }
    }

    /** The community's logo in the middle of the header bar. */
    public void setCentreHeaderLogo(ImageView logo, ImageView rectangleLogo, FeedActivity activity) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client == null || logo == null) return;
        ImageHelper.displayDefaultImage(client.getHeader_logo(), logo);
        if (rectangleLogo != null) rectangleLogo.setVisibility(android.view.View.GONE);
    }

    /** The navigation drawer (umbrella apps) showing a fragment of the given class, in its own place in the left drawer. */
    public void showNavDrawer(Class<? extends Fragment> fragmentClass) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navCommunitiesContainerLayout, fragmentClass.getDeclaredConstructor().newInstance())
                    .commitAllowingStateLoss();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fragmentClass + " needs a public no-argument constructor", e);
        }
    }

    /** A drawer opened: the keyboard goes away. */
    public void onDrawerOpened(android.view.View drawerView) {
        android.view.inputmethod.InputMethodManager keyboard =
                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (keyboard != null) keyboard.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
    }

    public void onDrawerClosed(android.view.View drawerView) {
    }
}

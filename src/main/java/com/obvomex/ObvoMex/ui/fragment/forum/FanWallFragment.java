/*
 * Shows the fan wall as a list of wall messages, with a bar for buying a timed fan wall post with
 * coins. Two string-array resources are parsed into minute-keyed maps: one holds the text shown in
 * the spinner and one holds the coin cost, and the buy button shows the cost of the selected text.
 * A purchase passes guest, email and VIP checks, then fetches the coin balance, then asks the
 * server for the user's current wall message. If a post already exists, the user is offered an
 * extension through an update request; otherwise NewDiscussionActivity opens with the duration,
 * cost and balance. The API listener receives results only between onStart and onStop, and both
 * requests carry a metadata Bundle that the listener reads back.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.FanWallPurchaseTypesAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.WallMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.ObvoMexButton;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter rows are WallMessage items. The fragment is also the click listener of the buy button,
 * the selection listener of the purchase spinner and the sub-item listener of the adapter.
 */
public class FanWallFragment extends BaseAPIListFragment<WallMessage> implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnSubItemClickListener<WallMessage> {

    /**
     * Both tags are subscribed in mApiListener.init, so results of requests sent with them reach
     * onAPIResult below.
     */
    private static final String TAG_GET_USER_WALLMESSAGE = "fanwall_fragment_get_user_wallmessage";
    private static final String TAG_UPDATE_WALL_MESSAGE = "fanwall_fragment_update_wallmessage";

    private Spinner spnPurchaseType;
    private ObvoMexButton btnBuy;

    private View mHeaderView;

    /**
     * Maps minutes to the spinner text and is filled in onCreate. getPostRequiredCoins searches it
     * by text to find the minutes key.
     */
    private HashMap<Integer, String> minutesTimeTextMap = new HashMap<>();
    /**
     * Maps minutes to coin cost and is filled in onCreate. The same minutes key links a spinner
     * text to its price.
     */
    private HashMap<Integer, Integer> minutesCoinAmountMap = new HashMap<>();
    /**
     * Set in onViewCreated. The scroll listener null-checks it before touching the tab bar.
     */
    private ForumActivity forumActivity;
    /**
     * Handles only the two subscribed tags. Each case reads the metadata Bundle attached to the
     * request that produced the response.
     */
    private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_GET_USER_WALLMESSAGE);
            addSubscription(TAG_UPDATE_WALL_MESSAGE);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The progress dialog is dismissed for both request types, whether the request
            // succeeded or failed.
            dismissProgressDialog();
            RequestType requestType = response.getRequestType();
            // The keys read from this Bundle, such as duration_minutes and required_coins, are the
            // ones put into the Bundle passed to setMetadata when the request was built.
            final Bundle metadata = response.getRequstMetadata();
            switch (requestType) {
                case GetUserWallMessage:
                    if (response.isSuccess()) {
                        final WallMessage wallMessage = (WallMessage) response;

                        // A non-blank id means the user already has a live fan wall post, so
                        // extending it is offered instead of creating a second one.
                        boolean isUserHaveActivePost = !StringUtils.isBlank(wallMessage.getId());
                        if (isUserHaveActivePost) {
                            // Because the dialog is not cancelable, the user must pick yes or
                            // cancel. Cancel does nothing further.
                            new AlertDialog.Builder(getLifecycleActivity()).setCancelable(false).setMessage(R.string.message_extend_fanwall_post_duration).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // These are the duration and cost of the selection at the time
                                    // the user-message request was sent.
                                    int durationMinutes = metadata.getInt("duration_minutes");
                                    int requiredCoins = metadata.getInt("required_coins");
                                    requestExtendWallPostDuration(wallMessage, durationMinutes, requiredCoins);
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();
                        } else {
                            // redirect to new discussion activity
                            Intent intent = new Intent(getLifecycleActivity(), NewDiscussionActivity.class);

                            // add extras
                            intent.putExtra("newdiscussion_fanwall_post", true);
                            // The duration, cost and balance stored before the request are passed
                            // on, so the new-discussion screen does not fetch them again.
                            intent.putExtra("newdiscussion_fanwall_post_duration", metadata.getInt("duration_minutes"));
                            intent.putExtra("newdiscussion_fanwall_coin_amount", metadata.getInt("required_coins"));
                            intent.putExtra("newdiscussion_fanwall_coin_balance", metadata.getDouble("current_coin_balance"));

                            startActivity(intent);
                        }

                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;

                case UpdateWallMessage:
                    if (response.isSuccess()) {
                        // After a successful extension, the cached coin balance is lowered by the
                        // price paid and the list is reloaded.
                        int requiredCoins = metadata.getInt("required_coins");
                        CoinManager.decrementUserBalanceAsync(requiredCoins, null);
                        refresh();
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;

            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An options menu is required so that onPrepareOptionsMenu can hide the inherited items.
        setHasOptionsMenu(true);

        // initialize the minute_map and coin amount map
        String[] textMapArray = getResources().getStringArray(R.array.fanwall_time_in_minutes_text_map);
        // Each entry has the form minutes:value. For example, a hypothetical entry 30:half an hour
        // gives key 30. An entry without a colon throws ArrayIndexOutOfBoundsException, and a
        // non-numeric minutes part throws NumberFormatException.
        String[] coinAmountMapArray = getResources().getStringArray(R.array.fanwall_time_in_minutes_coin_amount_map);
        for (String textMap : textMapArray) {
            // Only the first two colon-separated parts are used. A duplicate minutes key
            // overwrites the earlier entry in the map.
            String minutes = textMap.split(":")[0];
            String coinAmount = textMap.split(":")[1];
            // The value stored here is the display text from the text-map array, despite the local
            // name.
            minutesTimeTextMap.put(Integer.valueOf(minutes), coinAmount);
        }
        for (String textMap : coinAmountMapArray) {
            String minutes = textMap.split(":")[0];
            String coins = textMap.split(":")[1];
            minutesCoinAmountMap.put(Integer.valueOf(minutes), Integer.valueOf(coins));
        }
    }

    @Override
    protected void setListHeader() {
        // The empty header reserves space at the top of the list. Its height is set to the tab
        // bar's height by the layout listener in onViewCreated.
        mHeaderView = new View(getLifecycleActivity());
        mHeaderView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        getListView().addHeaderView(mHeaderView);
    }

    @Override
    protected String[] getBroadcastActions() {
        // This single action string is handed to the base list fragment.
        return new String[]{"com.obvomex.ObvoMex.intent.action.FANWALL_POSTS"};
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister call in onStop, so results that arrive while
        // the fragment is stopped do not reach mApiListener.
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // searchItem, filterItem and newItem are used without null checks, so the inflated menu
        // must contain those ids. Only menu_user_search may be absent.
        MenuItem searchItem = menu.findItem(R.id.search);
        MenuItem searchUser = menu.findItem(R.id.menu_user_search);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        filterItem.setVisible(false);
        MenuItem newItem = menu.findItem(R.id.menu_new);
        newItem.setVisible(false);
        if (searchUser != null) {
            searchUser.setVisible(false);
        }

        searchItem.setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        forumActivity = (ForumActivity) getLifecycleActivity();

        // The no-content text is padded by the hidden-header spacing, which keeps it below the
        // area covered by the tab bar.
        int extrapad = (int) getResources().getDimension(R.dimen.core_space_big);
        int extrapadBigHiddenHeader = (int) getResources().getDimension(R.dimen.core_space_big_hiddenheader_bg);

        super.getNoContentTextView().setPadding(extrapad, extrapadBigHiddenHeader, extrapad, extrapad);
        super.getListViewAdapter().notifyDataSetChanged();
        // The tab bar hides when the first visible index grows, for example from 3 to 5 while
        // scrolling down. It shows again when the index shrinks or scrolling stops.
        super.getListView().setOnScrollListener(new EndlessScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (forumActivity != null) {
                        forumActivity.getTabHostFragment().hideTabsBar();
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (forumActivity != null) {
                        forumActivity.getTabHostFragment().showTabsBar();
                    }
                }
                // The last index is stored after both comparisons, so the next scroll event
                // compares against this position.
                mLastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (forumActivity != null) {
                        forumActivity.getTabHostFragment().showTabsBar();
                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isPagingEnabled returns false in this class, so onLoadMore never requests
                // another page.
                if (isPagingEnabled()) {
                    request(true);
                }
            }
        });

        // createAdapter returns a WallMessageAdapter, so the theme is applied to it. forumActivity
        // is not null-checked on this path.
        if (super.getListViewAdapter() instanceof WallMessageAdapter) {
            WallMessageAdapter mAdapter = (WallMessageAdapter) super.getListViewAdapter();
            mAdapter.setThemeObject(forumActivity.getMainFeedThemeInfo());
        }

        if (forumActivity != null) {
            // The tab layout has no height until it is laid out, so the header height is copied in
            // a global layout callback. The callback removes itself first so it runs only once.
            ViewTreeObserver observer = forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mHeaderView.getLayoutParams().height = forumActivity.getTabHostFragment().tabLayout.getHeight();
                    }
                });
            }
            // setTheme dereferences forumActivity without checking it, which is why the call sits
            // inside this null check.
            setTheme();
        }

        spnPurchaseType = (Spinner) view.findViewById(R.id.spnPurchaseType);
        AppUtils.Reflection.limitSpinnerPopupHeight(getLifecycleActivity(), spnPurchaseType);
        btnBuy = (ObvoMexButton) view.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
        spnPurchaseType.setOnItemSelectedListener(this);

        // The adapter must be filled before setSelection(0). The resulting selection callback then
        // writes the first option's cost onto the buy button.
        populatePurchaseTypes(); // populate first
        spnPurchaseType.setSelection(0);

    }

    /**
     * Sorting the minute keys makes the spinner list options by ascending duration instead of
     * HashMap order. For example, keys 60, 15 and 30 are listed as 15, 30, 60.
     */
    private void populatePurchaseTypes() {
        FanWallPurchaseTypesAdapter timeInMinuteAdapter = new FanWallPurchaseTypesAdapter(getLifecycleActivity());

        // add to minute adapter
        List<Integer> textMinutePurchaseList = new ArrayList<>();
        textMinutePurchaseList.addAll(minutesTimeTextMap.keySet());
        Collections.sort(textMinutePurchaseList);
        for (Integer minute : textMinutePurchaseList) {
            String textMinutePurchase = minutesTimeTextMap.get(minute);
            timeInMinuteAdapter.add(textMinutePurchase);
        }
        spnPurchaseType.setAdapter(timeInMinuteAdapter);
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_fanwall, container, false);
        // The buy bar and the spinner row both take the primary colour returned by
        // AppUtils.getObvomexPrimaryColorCms.
        root.findViewById(R.id.buyLayout).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        root.findViewById(R.id.linear_spinner_purchaseType).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        return root;
    }

    @Override
    protected BaseListAdapter<WallMessage> createAdapter() {
        WallMessageAdapter adapter = new WallMessageAdapter(getLifecycleActivity());
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        return RequestBuilder.getBuilder();
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetWallMessages;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting an option relabels the buy button with that option's coin cost, formatted by
        // StringUtils.formatRelativeNumber.
        int selectedPurchaseAmount = getPostRequiredCoins();
        btnBuy.setText(StringUtils.formatRelativeNumber(selectedPurchaseAmount));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Works backwards from the selected option's coin cost to its minutes. If two durations share
     * a cost, the key returned is whichever one HashMap iteration reaches first.
     */
    private int getPostDuration() {
        int requiredCoins = getPostRequiredCoins();
        for (int minutes : minutesCoinAmountMap.keySet()) {
            int coinAmount = minutesCoinAmountMap.get(minutes);
            if (coinAmount == requiredCoins) {
                return minutes;
            }
        }

        throw new RuntimeException("coin amount " + requiredCoins + " is not defined");
    }

    /**
     * Resolves cost in two steps: the selected text gives the minutes key, and the key gives the
     * coins. An empty spinner makes getSelectedItem return null, and a text that is not in the map
     * throws a RuntimeException.
     */
    private int getPostRequiredCoins() {
        String text = spnPurchaseType.getSelectedItem().toString();
        for (int minutes : minutesTimeTextMap.keySet()) {
            String minuteText = minutesTimeTextMap.get(minutes);
            if (minuteText.equals(text)) {
                return minutesCoinAmountMap.get(minutes);
            }
        }

        throw new RuntimeException("text " + text + " is not defined");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBuy) {
            requestUserWallPost();
        }
    }

    /**
     * The checks run in order: guest, then email verification, then VIP comment restriction. Each
     * failing check returns before the progress dialog appears, so no balance request is sent.
     */
    private void requestUserWallPost() {
        if (!getBaseActivity().checkGuestUserWithWarning()) {
            return;
        }
        // unverified users can't post messages in the fanwall
        if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
            final Intent intent = new Intent(getLifecycleActivity(), ReminderVerifyEmailActivity.class);
            startActivity(intent);

            return;
        }

        boolean isCommentVIPEnabled = AppUtils.isVipCommentEnableShowDialog(true);
        if (isCommentVIPEnabled) {
            new DialogActivity.Builder(getBaseActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
            return;
        }

        showProgressDialog(R.string.dialog_msg_wait);
        // The cost is captured before the asynchronous balance call. The metadata built in the
        // callback reads the spinner selection again.
        final int requiredCoinAmount = getPostRequiredCoins();

        CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The callback can arrive after the fragment is gone, so it returns without
                // touching views or dialogs.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                final double balance = CoinManager.getUserBalanceFromResponse(result);
                // The double balance is compared with the integer cost, so an equal balance is
                // enough. A balance of 50 with a cost of 50 proceeds to the request.
                if (balance < requiredCoinAmount) {
                    // offer to buy coins
                    String coinName = getString(R.string.label_coins).toLowerCase();
                    if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                        coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    new AlertDialog.Builder(getLifecycleActivity())
                            .setCancelable(false)
                            .setMessage(getString(R.string.message_not_enough_coin_balance, coinName, coinName))
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                    // The show_purchase_coin action is set on the intent for
                                    // ProfileActivity, which opens to buy coins.
                                    intent.setAction("show_purchase_coin");
                                    getLifecycleActivity().startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();

                    return;
                }

                // The metadata travels with the request, so the GetUserWallMessage case can read
                // the duration, cost and balance without recomputing them.
                Bundle metadata = new Bundle();
                metadata.putInt("duration_minutes", getPostDuration());
                metadata.putInt("required_coins", getPostRequiredCoins());
                metadata.putDouble("current_coin_balance", balance);

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The path id is the logged-in user's id, so the server returns that user's
                // current wall message, or one with a blank id.
                builder.setPathIds(AppSession.getInstance().getMainUser().getId());
                builder.setMetadata(metadata);

                AppDelegate.getAPIClient().request(RequestType.GetUserWallMessage, builder.build(), TAG_GET_USER_WALLMESSAGE);
            }
        });
    }

    /**
     * The request body takes the duration in seconds: 30 minutes becomes 1800 seconds. The
     * metadata carries required_coins so the listener can lower the balance by that amount after
     * success.
     */
    private void requestExtendWallPostDuration(WallMessage message, int previousDurationMinute, int previousCoinAmount) {
        final Bundle metadata = new Bundle();
        metadata.putInt("duration_minutes", getPostDuration());
        metadata.putInt("required_coins", getPostRequiredCoins());

        RequestBuilder.FanWallPostBuilder builder = RequestBuilder.getFanWallPostBuilder();
        builder.setPathIds(message.getId());
        builder.setDuration(TimeUnit.SECONDS.convert(getPostDuration(), TimeUnit.MINUTES));
        builder.setMetadata(metadata);

        builder.setMetadata(metadata);
        showProgressDialog(R.string.dialog_msg_wait);
        AppDelegate.getAPIClient().request(RequestType.UpdateWallMessage, builder.build(), TAG_UPDATE_WALL_MESSAGE);
    }

    @Override
    protected boolean isPagingEnabled() {
        // With paging off, the list is filled by a single request per load or refresh.
        return false;
    }

    @Override
    protected void onAPIResult(String tag, Response response) {
        super.onAPIResult(tag, response);
        ((BaseActivity) getBaseActivity()).getLoaderView().setVisibility(View.GONE);
        if (super.getAdapter().getCount() == 0) {
            // load no messages
            String fanwallName = AppSession.getInstance().getObvoMexClient() != null ? AppSession.getInstance().getObvoMexClient().getFanWallName() : "";
            String text = getString(R.string.text_fanwall_nomessage, getString(R.string.client_name), fanwallName);
            // A non-blank fan wall message configured for the client replaces the default text.
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getFan_wall_message())) {
                text = AppSession.getInstance().getObvoMexClient().getFan_wall_message();
            }
            WallMessage mWall = new WallMessage(null, text, "", null, null);
            super.getAdapter().add(mWall);
            super.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the refresh, so later resumes do not reload again until
        // something sets it anew.
        if (SharedPref.getInstance(getLifecycleActivity()).isUserIgnoreActionTaken()) {
            swipeRefresh();
            SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(false);
        }
    }

    /**
     * Handles clicks from inside adapter rows. After the guest and VIP checks, the author's
     * profile opens only when the row has an author and isUserProfileAttachedToFeedTopic returns
     * false for that author.
     */
    @Override
    public void onClick(View v, WallMessage dataObject, int position) {
        if (!getBaseActivity().checkGuestUserWithWarning()) {
            return;
        }
        if (AppUtils.isVipCommentEnableShowDialog(true)) {
            new DialogActivity.Builder(getBaseActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
            return;
        }
        if (dataObject != null && dataObject.getCreatedby() != null
                && !getBaseActivity().isUserProfileAttachedToFeedTopic(dataObject.getCreatedby())) {
            openProfile(dataObject.getCreatedby());
        }

    }

    /**
     * Profile access is blocked only when access is limited to VIPs and a logged-in main user
     * exists who is not a VIP. Such users see a VIP popup instead, and
     * AppUtils.isNewSubscriptionEnable chooses which fragment it uses.
     */
    private void openProfile(GuestUser user) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        boolean isNonAuthorizedUserClick = AppUtils.isAccessToUserProfileToVip() &&
                mainUser != null
                && !mainUser.isObvoMexVip();
        if (isNonAuthorizedUserClick) {
            new DialogActivity.Builder(getLifecycleActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable() ?
                    NewVipPopupFragment.class :
                    BecomeVIPFragment.class
            ).dimBackground(true).enableCloseButton(true).show();
        } else {
            ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle());
        }
    }

    /**
     * Applies the main feed theme. The card colour becomes the list background. The dividers use
     * either a pattern made from the background image or the plain background colour.
     * Color.parseColor throws IllegalArgumentException on a malformed colour string.
     */
    private void setTheme() {
        if (forumActivity.getMainFeedThemeInfo() != null) {
            final ListView discussionListView = getListView();
            getListView().setBackground(new ColorDrawable(Color.parseColor(forumActivity.getMainFeedThemeInfo().getCard_bg_color())));
            final int primaryColor = Color.parseColor(forumActivity.getMainFeedThemeInfo().getBackground_color());
            if (!StringUtils.isBlank(forumActivity.getMainFeedThemeInfo().getBackground_image())) {
                SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                        // If building the pattern throws, the exception is printed and the divider
                        // stays at the zero height set before the load.
                        if (loadedImage != null) {
                            try {
                                BitmapDrawable bgImage = new BitmapDrawable(getResources(), loadedImage);
                                discussionListView.setDivider(ActionBarUtils.getBgPattern(primaryColor, bgImage));
                                discussionListView.setDividerHeight(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // The height is zeroed before the Glide load starts. Only the image branch ends with
                // a visible 15-pixel divider; the plain-colour divider stays at height 0.
                discussionListView.setDividerHeight(0);
                // DiskCacheStrategy.SOURCE keeps the downloaded source data in Glide's disk cache,
                // so later theme loads can decode the image without fetching it again.
                Glide.with(getLifecycleActivity()).load(forumActivity.getMainFeedThemeInfo().getBackground_image()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(simpleTarget);
            } else {
                discussionListView.setDivider(new ColorDrawable(primaryColor));
                discussionListView.setDividerHeight(0);
            }
        }
    }
}

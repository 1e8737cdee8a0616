package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED
    }

    public static boolean commentClicked = false;

    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    public static final String EXTRA_SHOW_TITLE_OR_LOGO = "newsfeed_show_logo_or_title";
    public static final String EXTRA_FEATURED_FEED_LOGO_URL = "newsfeed_show_logo_url";
    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";
    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";

    private FeaturedFeedActivity featuredFeedActivity;
    private FeaturedFeeds mFeaturedFeed;
    private int featuredFeedId;

    private int currentPlayingSongIndex;

    private String[] permissions1 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    };

    /**
     * This fragment's identity hash is the token its billing listener is registered under in
     * onCreate, so each fragment instance gets its own listener slot.
     */
    private int billingManagerRequestToken = hashCode();

    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    /**
     * Indexes of menu items that were already hidden before search expanded. Collapse and close
     * make visible only the items not in this list, so hidden items stay hidden.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

    private boolean doRefreshOnResume = false;

    private boolean isInBackground = false;
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                onBroadcasActionPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBroadcastActionAlternateSubscription();
            } else if (intent.getAction() != null &&
                    (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED") ||
                            intent.getAction().equals("com.obvomex.ObvoMex.intent.action.USER_CHANGED"))) {
                onBroadcastActionSignificantLocation(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")) {
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.COMPLETE_ITEM);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")) {
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_EXPIRED);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")) {
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_SOLD_OUT);
            }
        }
    };


    private void onBroadcastActionFeedChanged(Intent intent) {
        // Feed-changed broadcasts carry the card id under "itemID", not "item".
        refreshSingleFeedCard(intent.getStringExtra("itemID"), NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
    }

    /**
     * Complete, expired and sold-out broadcasts carry the card id under "item". Broadcasts without
     * it are ignored.
     */
    private void onBradcastActionFeedComplete(Intent intent, NewsFeedFragment.RefreshType type) {
        if (intent.getStringExtra("item") != null) {
            refreshSingleFeedCard(intent.getStringExtra("item"), type);
        }
    }

    /**
     * While paused, a location or user change only sets doRefreshOnResume, and onResume does the
     * reload. Failures are logged, not rethrown.
     */
    private void onBroadcastActionSignificantLocation(Intent intent) {
        try {
            if (isInBackground) {
                doRefreshOnResume = true;
                return;
            }

            refreshList();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void onBroadcastActionAlternateSubscription() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the product as purchased, flags the matching cards, then redraws the list once. The
     * flags must be set before notifyDataSetChanged so the redraw shows them.
     */
    private void onBroadcasActionPurchase(Intent intent) {
        String productId = intent.getStringExtra("purchase_product_id");
        addPurchasedProductInPurchasedList(productId);
        updateNewsFeedForPurchasedProduct(productId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Casts every adapter item to NewsFeedItem, so the adapter must hold only NewsFeedItem cards.
     * Every card with a matching product id is flagged, not just the first. Does nothing without
     * an adapter or with an empty id.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null || TextUtils.isEmpty(productId)) return;

        List<Response> items = adapter.getAllItems();
        for (Response cardItem : items) {
            NewsFeedItem newsFeedItem = (NewsFeedItem) cardItem;
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                newsFeedItem.setPurchased(true);
            }
        }
    }

    private boolean isFetchingSkuDetailAgain;
    private boolean isPurchasesFetched;

    private ArrayList<String> listProductId;
    private MenuItem searchMenuItem;
    private boolean isSearched;
    private String searchQuery;
    private SearchView searchView;

    private String requestTag;
    private ListView listView;
    private BaseActivity mBaseActivity;
    private int screenWidth;

    private View newsFeedHeaderLayout;
    private View news_feed_list_header_bg_view;

    /* Audio Player Variable */
    private AudioPlayerInterface audioPlayerInterface;
    private NewsFeedItem currentPlayingSong;
    private long currentSongDuration;
    private long songTotalDuration;
    /* Audio Player Variable */

    private Timer timer;
    private SwipeRefreshLayout mSwipeLayout;
    private NewsFeedAdapter adapter;
    private MediaPlayer mediaPlayerOutSide;
    private boolean doShowView;
    private Activity mActivity;
    private View mLoaderView;
    private ManualAdCardsProvider cardProvider;
    private RoundProgress roundProgress, otherRoundProgress;
    private ArrayList<String> cardTypes;

    private NewsFeedResponse pendingNewsFeedResponse;
    private boolean isCallToOnNewsFeedResponsePending;
    private boolean pendingIsTabSelected;
    private String pendingSearchQuery;

    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private RecyclerView recyclerView;

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView fab;
    private boolean isFabOpen;
    private ImageView imgHeroImage;
    private ImageView imgOverlayImage;
    private RelativeLayout includedRelativeLayout;
    private List<CTAButtonBean> list;
    private float slidingCtaButtonWidth;
    boolean isImpressionEventTriggered;

    private SaleTimerTask customRunnable = null;

    private Map<String, FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

    private boolean hasVideoPlayed;
    private NewsFeedItem tempVideoItem;
    int count;
    private boolean isVideoPlayerAlreadyOpen;

    private Handler videoPlayHandler;
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            // Run through videoPlayHandler to clear isVideoPlayerAlreadyOpen.
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private Handler updateHandler = new Handler();
    /**
     * Poll interval in milliseconds for the progress runnable.
     */
    int delay = 1000;
    // Keeps the progress ring in step with the outside media player until its position stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Positions are scaled from milliseconds to tenths of a second, so 12,345 ms gives
                // 123. Polling repeats every delay ms until the scaled position equals count.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                // A failed read keeps the poll going rather than stopping it.
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // A non-null purchased list means purchases were already loaded before this fragment was
        // created.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }

        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);

        adapter = new NewsFeedAdapter(getLifecycleActivity(), this, listView);
        adapter.setOnSubItemClickListener(FeaturedFeedFragment.this);
        adapter.setmOnSubItemLongClickListener(FeaturedFeedFragment.this);
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(GroupItem groupItem, int position) {
                // Selecting a tag replaces the saved group filter with this single group. The menu
                // and the group filter are refreshed before the list reloads.
                groupItem.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup(String.valueOf(groupItem.getCms_id()), false);

                getLifecycleActivity().invalidateOptionsMenu();
                ((FeaturedFeedActivity) getLifecycleActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }
        });

        // Null when the arguments hold no card types.
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);


        cardProvider = new ManualAdCardsProvider();
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("alternate_subscription_response");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        featuredFeedActivity = (FeaturedFeedActivity) getLifecycleActivity();
        featuredFeedId = featuredFeedActivity.getFeaturedFeedId();

        // The search menu is offered only when the feed is found in the session and has search
        // enabled.
        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        if (mFeaturedFeed != null && mFeaturedFeed.isEnable_search()) {
            setHasOptionsMenu(true);
        }

        videoPlayHandler = new Handler();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When doShowView is false nothing is inflated and searchMenuItem stays unset.
        if (!doShowView) {
            return;
        }
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Snapshot the hidden items before any search expansion changes visibility.
        invisibleMenuItem.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                invisibleMenuItem.add(i);
            }
        }


        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Re-snapshot on every expand, because visibility may have changed since
                        // the menu was inflated.
                        invisibleMenuItem.clear();

                        for (int i = 0; i < menu.size(); i++) {
                            if (!menu.getItem(i).isVisible()) {
                                invisibleMenuItem.add(i);
                            }
                            menu.getItem(i).setVisible(false);
                        }

                        return true;
                    }


                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        for (int i = 0; i < menu.size(); i++) {
                            if (!invisibleMenuItem.contains(i)) {
                                menu.getItem(i).setVisible(true);
                            }

                        }

                        // After a search, collapsing clears the results, stops feed audio, resets
                        // paging and reloads the unfiltered feed. Without a search there is
                        // nothing to reload.
                        if (isSearched) {
                            if (adapter != null) {
                                adapter.clear();
                                killFeedAudioPlayer();
                                adapter.setPagination(null);
                                if (tvNoContentIfHeaderShown != null)
                                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                            isSearched = false;
                            searchQuery = null;
                            // mLoaderView is only touched while the fragment is alive.
                            if (isAlive())
                                mLoaderView.setVisibility(View.VISIBLE);
                            requestFeaturedFeedsDetails(false);
                            return true;
                        } else {

                            return true;
                        }
                    }
                });

        searchView = (SearchView) MenuItemCompat
                .getActionView(searchMenuItem);

        AppUtils.changeSearchViewCursor(getContext(), searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint_text1));
        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i)) {
                        menu.getItem(i).setVisible(true);
                    }
                }
                return true;
            }
        });

        // Puts back a query kept from before the menu was rebuilt and submits it again.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // The flag is cleared before reloading so one change triggers one reload. This path
        // returns early, skipping video resume, keyboard hiding and the audio lookup.
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            mLoaderView.setVisibility(View.VISIBLE);
            requestFeaturedFeedsDetails(false);
            return;
        }


        // A played video resumes only when its unlockType is 0.
        if (hasVideoPlayed && tempVideoItem != null) {
            if (tempVideoItem.getUnlockType() == 0) {
                playVideo(tempVideoItem);
            }
        }

        if (getLifecycleActivity() != null) {
            KeyBoard.hide(getLifecycleActivity());
        }

        getCurrentAAPPlayingSong();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by the broadcast handler to decide between refreshing now and deferring to
        // onResume.
        isInBackground = true;
    }

    /**
     * Rereads the card types and empties the list. If the activity carries a single feed item, it
     * is shown as a one-card response with no request and the activity's API call is marked done.
     * Otherwise the feed is requested with the current search query.
     */
    public void updateCardTypes(boolean isTabSelected) {
        /* Refresh Views On the basis of new selected filters */
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);

        if (adapter != null) {
            adapter.clear();
            killFeedAudioPlayer();
            adapter.setPagination(null);
            adapter.notifyDataSetChanged();
        }

        if (mActivity != null && mActivity instanceof FeaturedFeedActivity && ((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            ArrayList<NewsFeedItem> cards = new ArrayList<>();
            cards.add(((FeaturedFeedActivity) mActivity).getFeedItem());

            NewsFeedResponse response = new NewsFeedResponse();
            response.setCards(cards);
            onNewsFeedResponse(response, null, null);

            mLoaderView.setVisibility(View.GONE);
            finishRefreshing();
            ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
        } else {
            requestFeaturedFeedsDetails(searchQuery, isTabSelected);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first visible row is saved, under "listview_position".
        if (listView != null)
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
    }

}

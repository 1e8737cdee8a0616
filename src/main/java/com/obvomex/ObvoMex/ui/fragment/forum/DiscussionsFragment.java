/*
 * Shows a paged list of forum discussions (Group rows) mixed with ad cards (NewsFeedItem rows),
 * either across the user's groups, narrowed to one selected group, by a search query or by a
 * filter. The base list fragment drives loading through getRequestBuilder, getRequestType and
 * request, and this class supplies the group ids, query, header, skeleton loader and a gate that
 * blocks loading for groups the user hasn't joined. Taps on likes, reactions and favourites change
 * the in-memory item and redraw it first, then call the server on a background thread or an async
 * call and undo the change on failure. Broadcast receivers and an API listener keep rows in step
 * with changes made on other screens, and hide requests are matched to their results through a
 * FIFO queue of groups.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.LikeCommentData;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageLockedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.widget.DiscussionGroupDetailWidget;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.SkeletonColorSetup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the row, sub-view, long-press, group-callback and default-popup listener interfaces
 * so the adapter, card menus and discussion screens all report back to this one instance.
 */
public class DiscussionsFragment extends BaseAPIListFragment<Response> implements AdapterView.OnItemClickListener, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, GroupClickListener, Popup.DefaultPopupClickListener {

    /**
     * Argument keys read in onCreate. A missing filter falls back to FILTER_ALL, and a missing
     * query or group item leaves the list unsearched and unscoped.
     */
    public static final String EXTRA_FILTER = "discussions_filter";
    public static final String EXTRA_SEARCH_QUERY = "search_query";
    public static final String EXTRA_GROUP_ITEM = "group_item";
    /**
     * Filter codes turned into request types by getRequestType; any other value reaches the switch
     * default and is treated like FILTER_ALL.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_FOLLOWING = 1;
    public static final int FILTER_NEAR_ME = 2;
    public static final int FILTER_POPULAR = 3;
    public static final int PAGE_SIZE = 10;
    /**
     * A random id per instance is appended to both API tags, so the tags this instance's listener
     * subscribes to differ from those of any other instance of the fragment.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * One of the FILTER_ codes; it picks the request type and decides whether the new-post menu
     * item can show.
     */
    private int filter;
    /**
     * When set, the list is scoped to this one group: its id is the only id sent, the header
     * becomes the group detail widget, and shouldRequestData blocks loading unless membership is
     * JOINED. The membership receiver replaces it when join state changes.
     */
    private String searchQuery;
    private GroupItem selectedGroupItem;

    /**
     * Created anew each time email sharing is chosen; showAlertDialog's button later calls
     * requestAfterExplanation on it, so it must be assigned before that dialog can appear.
     */
    private PermissionHelper permissionHelper;
    /**
     * Storage permissions that must be granted before a discussion is shared by email.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Header added to the list: the group detail widget when scoped, otherwise an empty spacer
     * whose height is fixed at 50 dp after the first layout pass.
     */
    private View mHeaderView;
    /**
     * Registered on the activity in onStart and removed in onStop; only the group-reported action
     * is handled, by showing a confirmation popup.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(action)) {
                PopupUtils.showPopup(getLifecycleActivity(),
                        R.string.group_reported);
            }
        }
    };

    /**
     * FIFO of groups waiting on an IgnoreGroup result. Each hide request adds one group and each
     * IgnoreGroup result removes one, so results are paired with groups strictly by request order.
     */
    private Queue<Group> groupQueue = new LinkedList<>();

    /**
     * One receiver shared by two registrations: the local broadcast manager in onAttach for the
     * membership actions, and the activity in onCreate for delete, feed-changed and like/comment
     * actions.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "com.obvomex.ObvoMex.intent.action.GROUP_JOINED":
                case "com.obvomex.ObvoMex.intent.action.GROUP_LEFT":
                case "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED": {
                    // Membership broadcasts carry the new group item under this key. Replacing
                    // selectedGroupItem before request lets shouldRequestData see the new state,
                    // e.g. a group moving from REQUESTED to JOINED now loads its discussions
                    // instead of showing the join text.
                    String groupItem = "key_group";
                    selectedGroupItem = intent.getParcelableExtra(groupItem);
                    request(false);
                    break;
                }

                case "dss":
                case "action_group_delete":

                    // Reloads from the first page; the refresh override below also drops the ad
                    // provider's state.
                    refresh();
                    break;
                case "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED":
                    // Only the visible ad card whose id matches is refreshed, with its like and
                    // comment counts read from the local ad-card cache.
                    String feedId = intent.getStringExtra("itemID");
                    refreshChild(feedId, NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
                    break;
                case "com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT":
                    updateDiscussionItemFromIntent(intent);
                    break;
            }
        }
    };
    /**
     * Host activity cast set in onViewCreated; the code relies on the host being a ForumActivity
     * for theme info, the options menu, the drawer and the tab bar.
     */
    private ForumActivity forumActivity;
    /**
     * Set from outside through showSearchView; while false, onCreateOptionsMenu hands the menu
     * straight to the superclass without touching its items.
     */
    private boolean doShowView;
    /**
     * Set by onGroupEnabledForNextClick and cleared by onGroupOpen; while true, comment taps on ad
     * cards do not open the discussion screen.
     */
    private boolean commentClicked;
    /**
     * Created at the end of onViewCreated; before that, insertAdCardsInList returns pages
     * unchanged and refresh skips clearing it.
     */
    private ManualAdCardsProvider adProvider;

    public boolean isSearch() {
        // A query that StringUtils treats as blank counts as no search, so whitespace alone
        // doesn't switch to the search request type or the search empty text.
        return !StringUtils.isBlank(searchQuery);
    }

    @Override
    protected String getNoContentText() {
        if (isSearch()) {
            // For a query "cats" the text is the no-result string followed by a space and "cats"
            // in double quotes.
            return getString(R.string.no_search_result) + " \"" + searchQuery + "\"";
        } else {
            return getString(R.string.text_no_posts_to_view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFromForunFragment(true);
        // Membership actions are registered with the local broadcast manager here and removed in
        // onDetach, so they are received for as long as the fragment is attached, even while it is
        // stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_JOINED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_LEFT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED");
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach; it uses the same local broadcast manager
        // instance.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(receiver);
    }

    @Override
    protected String[] getBroadcastActions() {
        // Action names handed to the base list fragment.
        return new String[]{
                "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"};
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read first so the drawer decision below and every later lifecycle method
        // see the final filter, query and group.
        filter = getArgument(EXTRA_FILTER, FILTER_ALL);
        searchQuery = getArgument(EXTRA_SEARCH_QUERY, null);
        selectedGroupItem = getArgument(EXTRA_GROUP_ITEM, null);
        // The filter drawer is usable only on the unscoped list when groups are active and enabled
        // for the forum; a scoped list or disabled groups ask the activity to close the drawer
        // instead.
        if (AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && selectedGroupItem == null) {
            DrawerLayout drawer = getLifecycleActivity().findViewById(R.id.drawerLayout);
            if (drawer != null)
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        } else {
            ((BaseActivity) getLifecycleActivity()).setDrawerCloseState();
        }
        // Reuses the activity's loader view; if it is a LinearLayout its content is replaced with
        // the forum skeleton layout.
        View loaderView = ((BaseActivity) getBaseActivity()).getLoaderView();
        if (loaderView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) loaderView;
            linearLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.forum_skeleton_layout, linearLayout, true);
            // Skeleton colours are applied 200 ms after inflation. Any exception, such as
            // getResources failing after the fragment has detached, is printed and ignored so the
            // delayed task can't crash the screen.
            loaderView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The black forum theme uses a dark background, black dividers and dark
                        // rows; otherwise the skeleton is white with the normal divider and
                        // indicator colours.
                        if (AppSession.getInstance().getObvoMexClient().isBlack_theme_for_forum()) {
                            loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_242527, null));
                            SkeletonColorSetup.setDividerSkeleton(Color.BLACK, loaderView);
                            int rowColor = ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null);
                            SkeletonColorSetup.setDividerRowsColor(rowColor, loaderView);
                        } else {
                            loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            int dividerColor = ResourcesCompat.getColor(getResources(), R.color.divider_color, null);
                            SkeletonColorSetup.setDividerSkeleton(dividerColor, loaderView);
                            int rowColor = ResourcesCompat.getColor(getResources(), R.color.indicator, null);
                            SkeletonColorSetup.setDividerRowsColor(rowColor, loaderView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
        // The same view is handed to the base class whether or not it was refilled above, so
        // showLoaderView and hideLoaderView act on the activity's loader.
        setLoaderView(loaderView);
        // Second registration of the shared receiver, on the activity itself, for delete,
        // feed-changed and like/comment actions; onDestroy removes it.
        if (getBaseActivity() != null) {
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("action_group_delete");
            intentFilter2.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
            intentFilter2.addAction("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            getBaseActivity().registerReceiver(receiver, intentFilter2);
        }
    }

    /**
     * Copies counts, like state and favourite state from a Group carried as a bundle under "item"
     * onto the row with the same id. It returns quietly when the extra is absent, the bundle
     * doesn't decode to a Group, or no row has that id.
     */
    private void updateDiscussionItemFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("item"))
            return;
        Group updatedItem = (Group) ConversionHelper.objectFromBundle(intent.getBundleExtra("item"));
        if (updatedItem == null)
            return;
        DiscussionAdapter discussionAdapter = (DiscussionAdapter) getAdapter();
        // The adapter is searched by id, not position, so the update lands on the right row even
        // after the list has shifted.
        Group discussionItem = (Group) discussionAdapter.getItem(updatedItem.getId());
        if (discussionItem == null)
            return;
        discussionItem.setMessages_count(updatedItem.getMessagesCount());
        discussionItem.setLikes_count(updatedItem.getLikes_count());
        discussionItem.setLikedBy(updatedItem.isLikedBy());
        discussionItem.setLikeType(updatedItem.getLikeType());
        discussionItem.setIs_favorite(updatedItem.isIs_favorite());
        discussionItem.setLikedByUsers(updatedItem.getLikedByUsers());
        discussionItem.setLikeFrequency(updatedItem.getLikeFrequency());
    }

    /**
     * Only ad cards are broadcast; other items return at once. Local listeners for the
     * feed-changed action get the card's id and can reload its counts.
     */
    private void updateLikeCommentCountForOtherListeners(NewsFeedItem feedItem) {
        if (!feedItem.isAdCard())
            return;
        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intent.putExtra("itemID", feedItem.getId());
        LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(intent);
    }

    @Override
    protected void setListHeader() {
        // The scoped list shows the group's detail widget; the unscoped list gets a plain view
        // that only reserves space.
        if (selectedGroupItem != null) {
            DiscussionGroupDetailWidget discussionGroupDetailWidget = new DiscussionGroupDetailWidget(getLifecycleActivity());
            discussionGroupDetailWidget.setGroupItem(selectedGroupItem);
            mHeaderView = discussionGroupDetailWidget;
        } else {
            mHeaderView = new View(getLifecycleActivity());
        }
        // List headers need AbsListView.LayoutParams; width fills the list and height wraps until
        // onGlobalLayout adjusts it.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mHeaderView.setLayoutParams(params);
        getListView().addHeaderView(mHeaderView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        forumActivity = ((ForumActivity) getLifecycleActivity());
        int margin = (int) getResources().getDimension(R.dimen.core_space_big);
        // The empty-state text is pushed down by 120 dp, or 240 dp for a scoped group with a hero
        // image, so it sits below the header; at density 3.0 that is 360 px or 720 px.
        if (selectedGroupItem == null) {
            int marginTop = (int) (getResources().getDisplayMetrics().density * 120);
            getNoContentTextView().setPadding(margin, marginTop, margin, margin);
        } else {
            int marginTop;
            if (TextUtils.isEmpty(selectedGroupItem.getHeroImageUrl()))
                marginTop = (int) (getResources().getDisplayMetrics().density * 120);
            else
                marginTop = (int) (getResources().getDisplayMetrics().density * 240);
            getNoContentTextView().setPadding(margin, marginTop, margin, margin);
            // This cast requires the no-content view's parent to be a FrameLayout; the scoped list
            // also centres the text.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getNoContentTextView().getLayoutParams();
            params.gravity = Gravity.CENTER;
        }
        getListViewAdapter().notifyDataSetChanged();

        // The adapter needs the theme and the list view itself to draw themed rows.
        if (getListViewAdapter() instanceof DiscussionAdapter) {
            ((DiscussionAdapter) getListViewAdapter()).setThemeObject(forumActivity.getMainFeedThemeInfo());
            ((DiscussionAdapter) getListViewAdapter()).setmListView(getListView());
        }

        // Both theme colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB",
        // or it throws IllegalArgumentException.
        if (forumActivity.getMainFeedThemeInfo() != null) {
            final ListView discussionListView = getListView();
            getListView().setBackground(new ColorDrawable(Color.parseColor(forumActivity.getMainFeedThemeInfo().getCard_bg_color())));
            final int bg = Color.parseColor(forumActivity.getMainFeedThemeInfo().getBackground_color());

            // With a background image, the divider becomes a pattern built from the background
            // colour and the bitmap, set only once Glide delivers the bitmap; without one, the
            // divider is the solid background colour.
            if (!StringUtils.isBlank(forumActivity.getMainFeedThemeInfo().getBackground_image())) {
                final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            try {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                                discussionListView.setDivider(ActionBarUtils.getBgPattern(bg, bitmapDrawable));
                                discussionListView.setDividerHeight(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // DiskCacheStrategy.SOURCE caches the original downloaded image, so reopening the
                // list reuses it.
                Glide.with(getLifecycleActivity()).load(forumActivity.getMainFeedThemeInfo().getBackground_image()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
            } else {
                discussionListView.setDivider(new ColorDrawable(bg));
            }
            // A 15 px gap between cards, applied here as well so the height is set even before the
            // background image arrives.
            getListView().setDividerHeight(15);
        }
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(new EndlessScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                // The first visible index rising, e.g. from 3 to 4, means scrolling down and hides
                // the tab bar; falling from 4 to 3 shows it; an unchanged index does nothing.
                if (this.mLastFirstVisibleItem < firstVisibleItem) {
                    if (forumActivity != null && forumActivity.getTabHostFragment() != null)
                        forumActivity.getTabHostFragment().hideTabsBar();
                }

                if (this.mLastFirstVisibleItem > firstVisibleItem) {
                    if (forumActivity != null && forumActivity.getTabHostFragment() != null)
                        forumActivity.getTabHostFragment().showTabsBar();
                }
                this.mLastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                BaseListAdapter adapter = getAdapter();
                if (isPagingEnabled() && adapter != null
                        && !adapter.getPageInfo().pid.equals("1")) {
                    request(true);
                }
            }
        });
        // Runs once after the header's first layout, removing itself at once, so the header's real
        // height is known. The loader view is then pushed below the header; the loader must be a
        // DrawerLayout child for the cast.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (selectedGroupItem != null) {
                    if (getLoaderView() != null) {
                        DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) getLoaderView().getLayoutParams();
                        drawerLayoutParams.topMargin = mHeaderView.getHeight();
                    }
                } else {
                    // The unscoped spacer is fixed at 50 dp, e.g. 150 px at density 3.0, and the
                    // loader's top margin matches it.
                    int height = AppUtils.dpToPx(getBaseActivity(), 50);
                    mHeaderView.getLayoutParams().height = height;
                    if (getLoaderView() != null) {
                        DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) getLoaderView().getLayoutParams();
                        drawerLayoutParams.topMargin = height;
                    }
                }
            }
        });
        // Created after the list is set up; until this runs, pages load without ad cards.
        adProvider = new ManualAdCardsProvider();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the fragment isn't the one showing its view, the menu is left as the superclass
        // builds it.
        if (!doShowView) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        if (!isSearch()) {
            // The filter item follows the same rule as the drawer in onCreate: groups active,
            // forum groups enabled and no selected group.
            menu.findItem(R.id.action_filter).setVisible(AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && selectedGroupItem == null);
            if (filter == FILTER_ALL) {
                // The new-post item shows only under FILTER_ALL, and then only on the unscoped
                // list or in a group the user has JOINED; search mode leaves both items untouched.
                if (selectedGroupItem == null || selectedGroupItem.getMembership_status() == GroupItem.GroupState.JOINED) {
                    menu.findItem(R.id.menu_new).setVisible(true);
                    AppUtils.changeMenuItemColor(getContext(), menu.findItem(R.id.menu_new).getIcon());
                } else
                    menu.findItem(R.id.menu_new).setVisible(false);


            } else {
                menu.findItem(R.id.menu_new).setVisible(false);
            }
        }
        // The activity keeps the menu so it can change these items later.
        forumActivity.setmMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_filter) {
            if (getLifecycleActivity() != null)
                ((ForumActivity) getLifecycleActivity()).openDrawer();
        } else if (i == R.id.menu_new) {
            // Posting passes a chain of gates: guest warning, email verification, the subscription
            // check, availability of the new subscription on this platform, and only then the
            // editor.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
                    startActivity(new Intent(getLifecycleActivity(), ReminderVerifyEmailActivity.class));
                } else if (AppUtils.isVipCommentEnableShowDialog(true)) {
                    if (AppUtils.isNewSubscriptionEnable() && !AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android()) {
                        startActivity(new Intent(getLifecycleActivity(), PackageLockedActivity.class));
                    } else {
                        new DialogActivity.Builder(getLifecycleActivity())
                                .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                .dimBackground(true)
                                .enableCloseButton(true)
                                .show();
                    }

                } else {
                    Intent intent = new Intent(getLifecycleActivity(), NewDiscussionActivity.class);
                    // The selected group travels to the editor and is null on the unscoped list;
                    // the editor's result comes back with NewDiscussionActivity.REQUEST_CODE.
                    intent.putExtra("extra_selected_group_item", (Parcelable) selectedGroupItem);
                    startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE);
                }
            }
        }
        // Every selection is passed on, so the superclass still sees the items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API listener is attached only between onStart and onStop, so IgnoreGroup results are
        // handled by this listener only while the fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        // Removed in onStop; the start/stop pairing keeps exactly one registration of this
        // receiver at a time.
        getLifecycleActivity().registerReceiver(mNotificationReceiver,
                notificationFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes the activity rebuild its options menu for whatever becomes visible next.
        getBaseActivity().invalidateOptionsMenu();
        AppDelegate.getAPIClient()
                .unregisterListener(mApiListaner);

        getLifecycleActivity().unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores ADJUST_RESIZE for other screens; onResume switches to ADJUST_PAN while this
        // list is shown.
        revertToDefaultSoftInputBehavior();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the activity-level registration made in onCreate and clears the stored group
        // list that getGroupIds reads. Any exception, such as IllegalArgumentException when the
        // receiver was never registered, is printed and ignored.
        if (receiver != null) {
            try {
                getBaseActivity().unregisterReceiver(receiver);
                SharedPref.getInstance(getBaseActivity()).clearGroupList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void revertToDefaultSoftInputBehavior() {
        final Window window = getLifecycleActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_PAN keeps the list from being resized when the keyboard shows; both keyboard-hide
        // helpers are then called.
        overrideDefaultSoftInputBehavior();

        KeyBoard.hideActivityKeyboard(getLifecycleActivity());

        if (getLifecycleActivity() != null) {
            KeyBoard.hide(getLifecycleActivity());
        }

        // After a user was ignored on another screen, the list reloads once and the flag is reset
        // so it doesn't reload again on the next resume.
        if (SharedPref.getInstance(getLifecycleActivity()).isUserIgnoreActionTaken()) {
            swipeRefresh();
            SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(false);
        }
        if (getAdapter() != null) {
            // Asks the adapter to pick up like and comment changes made on other screens; any
            // exception is logged instead of crashing the resume.
            try {
                ((DiscussionAdapter) getAdapter()).updateLikeAndComment();
            } catch (Exception exception) {
                AndroidLogger.logException(exception.getMessage());
            }
        }
    }

    private void overrideDefaultSoftInputBehavior() {
        final Window window = getLifecycleActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected BaseListAdapter<Response> createAdapter() {
        // The adapter reports sub-view taps and long presses here; tag taps open a group only from
        // the unscoped list, so a scoped list never opens another scoped list from a tag.
        DiscussionAdapter adapter = new DiscussionAdapter(getLifecycleActivity());
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);
        adapter.setOnTagClickListener((item, position) -> {
            if (selectedGroupItem == null)
                openGroupDiscussions(item);
        });
        return adapter;
    }

    /**
     * Fetches the full group by its cms id behind a wait dialog, then opens the scoped discussions
     * screen. A failed response shows the error and opens nothing; a successful response that
     * isn't a GroupItem is ignored.
     */
    private void openGroupDiscussions(GroupItem item) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getForumGroupAsync(String.valueOf(item.getCms_id()), response -> {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            if (response instanceof GroupItem) {
                ApplicationPager.openSelectedGroupDiscussionsActivity(getBaseActivity(), (GroupItem) response);
            }
        });
    }

    @Override
    protected RequestBuilder.PageBuilder getRequestBuilder() {
        // Group ids are always sent; the query only in search mode. For a scoped group with _id 42
        // the ids are ["42"].
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setGroupIds(getGroupIds());
        if (isSearch())
            builder.setQ(searchQuery);
        return builder;
    }

    @Nullable
    private ArrayList<String> getGroupIds() {
        ArrayList<String> ids = new ArrayList<>();
        if (selectedGroupItem != null) {
            ids.add(String.valueOf(selectedGroupItem.get_id()));
            return ids;
        }
        String str = SharedPref.getInstance(getLifecycleActivity().getApplicationContext()).getGroupList(true);
        String[] groupsArray = str.split("_");

        if (groupsArray == null)
            return null;

        for (int i = 0; i < groupsArray.length; i++) {
            if (StringUtils.isBlank(groupsArray[i]) || groupsArray[i].equals("0"))
                continue;
            ids.add(groupsArray[i]);
        }

        return ids;
    }

    @Override
    protected RequestType getRequestType() {
        // Search takes precedence over the filter, so the filter code is ignored while a query is
        // set.
        if (isSearch())
            return RequestType.GetSerchedGroups;

        // FILTER_ALL shares the default branch, so any unknown filter code loads all groups.
        switch (filter) {
            case FILTER_ALL:
            default:
                return RequestType.GetAllGroups;
            case FILTER_FOLLOWING:
                return RequestType.GetFollowingGroups;
            case FILTER_NEAR_ME:
                return RequestType.GetNearMeGroups;
            case FILTER_POPULAR:
                return RequestType.GetAllPapularGroups;
        }
    }

    /**
     * Join, leave and report are sent through RestContext without changing the list here.
     */
    private void addGroupRequest(Group group) {
        RestContext.addUserGroup(group.getId());
    }

    private void removeGroupRequest(Group group) {
        RestContext.removeUserGroup(group.getId());
    }

    /**
     * Shows a wait dialog, queues the group, then sends IgnoreGroup tagged with TAG_API. The group
     * must be queued before the request so mApiListaner's poll finds it; that listener dismisses
     * the dialog and removes the row on success.
     */
    private void hideGroupRequest(Group group) {
        showProgressDialog(R.string.dialog_msg_wait);
        groupQueue.add(group);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(group.getId());
        APIRequest request = builder.build();
        AppDelegate.getAPIClient().request(RequestType.IgnoreGroup, request, TAG_API);
    }

    private void reportGroupRequest(Group group) {
        RestContext.reportGroup(group.getId());
    }

    /**
     * Builds the share and action menu for a group: the menu resource depends on whether the user
     * belongs to the group, share items are hidden per client setting, and ownership and
     * verification decide which actions stay.
     */
    public void showPopupMenu(View view, final Group group) {
        PopupMenu popup = AppUtils.getPopupMenuWithIconsEnabled(getLifecycleActivity(), view);
        if (isUserInGroup(group)) {
            popup.inflate(R.menu.discassion_popupmenu1);
        } else {
            popup.inflate(R.menu.discassion_popupmenu2);
        }
        if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
            // Share items are hidden by index, so both menu resources must list email, the two
            // social networks and SMS as their first four items in this order.
            popup.getMenu().getItem(0).setVisible(false);
        }
        if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook()) {
            popup.getMenu().getItem(1).setVisible(false);
        }
        if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter()) {
            popup.getMenu().getItem(2).setVisible(false);
        }
        if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
            popup.getMenu().getItem(3).setVisible(false);
        }
        // Ownership compares the creator's id with the main user's id, ignoring case. Non-owners
        // lose delete; owners lose leave, report and join.
        if (!group.getCreatedBy().getId()
                .equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
            AppUtils.hideFromMenu(R.id.menu_delete_discussion, popup);
            GuestUser createdBy = group.getCreatedBy();
            // A creator counts as verified when the flag is "true" or "1" in any case; "TRUE"
            // hides hide and report, while "yes" does not.
            if (createdBy != null
                    && !StringUtils.isBlank(createdBy.getVerified())
                    && (createdBy.getVerified().equalsIgnoreCase("true")
                    || createdBy.getVerified().equalsIgnoreCase("1"))) {
                AppUtils.hideFromMenu(R.id.menu_hide_discussion, popup);
                AppUtils.hideFromMenu(R.id.menu_report, popup);
            }
        } else {
            AppUtils.hideFromMenu(R.id.menu_leave, popup);
            AppUtils.hideFromMenu(R.id.menu_report, popup);
            AppUtils.hideFromMenu(R.id.menu_join, popup);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Without a share URL, email sharing is consumed with no action.
                if (id == R.id.menu_mail && AppUtils.getShareUrl(false, group.getId(), false) == null)
                    return true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(group.getId() + "", group.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Email sharing needs the storage permissions. When they are already granted, the
                // share runs inline below; otherwise the helper asks and the callbacks decide.
                if (id == R.id.menu_mail) {
                    permissionHelper = PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {

                        // The explanation dialog is shown at most once per helper, and a new
                        // helper is made on every email tap.
                        private boolean hasAskedFor;

                        @Override
                        public void onPermissionGranted(String[] permissionName) {
                            // The coin award is asynchronous and only reports failure, and only
                            // while the fragment is alive; the email share goes ahead whatever the
                            // award's outcome.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                                // AWARD COIN API CALL
                                CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                                        false, 5, new OnResultListener<Response>() {

                                            @Override
                                            public void onResult(Response response) {

                                                if (!isAlive()) {
                                                    return;
                                                }

                                                if (!response.isSuccess()) {
                                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                                    return;
                                                }

                                            }
                                        });
                            }
                            SharingUtils.shareViaEmail(group, getBaseActivity());
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                    GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, group.getType() + " - " + group.getName());
                            AppUtils.sendSharedEvent(getLifecycleActivity(), group, null, "Email");
                        }

                        @Override
                        public void onPermissionDeclined(String[] permissionName) {
                            // A plain decline shows the explanation dialog, whose button asks
                            // again for the declined permissions.
                            showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                        }

                        @Override
                        public void onPermissionPermanentlyDeclined(String permissionName) {
                            PermissionHelper.showAlertDialog(getLifecycleActivity(),
                                    getString(R.string.permission_text),
                                    getString(R.string.permission_desc_msg),
                                    permissionName);
                        }

                        @Override
                        public void onPermissionNeedExplanation(String permissionName[]) {
                            if (!hasAskedFor) {
                                // The explanation asks again for the full permissions array, not
                                // just the names passed in.
                                showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions);
                                hasAskedFor = true;
                            }
                        }
                    });
                    // Already granted: the same steps as onPermissionGranted run directly, with no
                    // prompt.
                    if (!permissionHelper.isPermissionGranted(permissions)) {
                        permissionHelper.request(permissions);
                    } else {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                            // AWARD COIN API CALL
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                                    false, 5, new OnResultListener<Response>() {

                                        @Override
                                        public void onResult(Response response) {

                                            if (!isAlive()) {
                                                return;
                                            }

                                            if (!response.isSuccess()) {
                                                getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                                return;
                                            }
                                        }
                                    });
                        }
                        SharingUtils.shareViaEmail(group, getBaseActivity());
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, group.getType() + " - " + group.getName());
                        AppUtils.sendSharedEvent(getLifecycleActivity(), group, null, "Email");
                    }
                    return true;
                } else if (id == R.id.menu_facebook) {
                    // Coins are requested first; the share itself then needs a share URL, and
                    // without one the item is consumed with nothing shared.
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        // AWARD COIN API CALL
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                                false, 5, new OnResultListener<Response>() {

                                    @Override
                                    public void onResult(Response response) {

                                        if (!isAlive()) {
                                            return;
                                        }

                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                            return;
                                        }
                                    }
                                });
                    }
                    if (AppUtils.getShareUrl(false, group.getId(), false) == null)
                        return true;
                    shareFacebook(AppUtils.getShareUrl(false, group.getId(), false), group.getImgFullUrl());
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                            GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_FACEBBOK, group.getType() + " - " + group.getName());
                    AppUtils.sendSharedEvent(getLifecycleActivity(), group, null, "Facebook");
                    return true;
                } else if (id == R.id.menu_twitter) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        // AWARD COIN API CALL
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                                false, 5, new OnResultListener<Response>() {

                                    @Override
                                    public void onResult(Response response) {

                                        if (!isAlive()) {
                                            return;
                                        }

                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                            return;
                                        }
                                    }
                                });
                    }
                    if (AppUtils.getShareUrl(false, group.getId(), false) == null)
                        return true;
                    shareTwitter(AppUtils.getShareUrl(false, group.getId(), false), group.getImgFullUrl());
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                            GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_TWITTER, group.getType() + " - " + group.getName());
                    AppUtils.sendSharedEvent(getLifecycleActivity(), group, null, "Twitter");
                    return true;
                } else if (id == R.id.menu_sms) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {

                        // AWARD COIN API CALL
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                                false, 5, new OnResultListener<Response>() {

                                    @Override
                                    public void onResult(Response response) {

                                        if (!isAlive()) {
                                            return;
                                        }

                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                            return;
                                        }
                                    }
                                });
                    }
                    if (AppUtils.getShareUrl(false, group.getId(), false) == null)
                        return true;
                    // The SMS body is the share text resource, a space, then the share URL.
                    SharingUtils.shareViaSMS(getString(R.string.share_feed_card_sms) + " " + AppUtils.getShareUrl(false, group.getId(), false), null, getBaseActivity());
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                            GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_SMS, group.getType() + " - " + group.getName());
                    AppUtils.sendSharedEvent(getLifecycleActivity(), group, null, "SMS");
                    return true;
                } else if (id == R.id.menu_leave) {
                    // Leave, join, hide and report each hand the group to its request helper and
                    // consume the click.
                    removeGroupRequest(group);
                    return true;
                } else if (id == R.id.menu_join) {
                    addGroupRequest(group);
                    return true;
                } else if (id == R.id.menu_hide_discussion) {
                    hideGroupRequest(group);
                    return true;
                } else if (id == R.id.menu_report) {
                    reportGroupRequest(group);
                    return true;
                } else if (id == R.id.menu_delete_discussion) {
                    // Asks for confirmation; yes removes the row at once, sends the delete and
                    // clears stored interactions for the group, while no just closes the dialog.
                    final AlertDialog forCoins = new AlertDialog.Builder(getLifecycleActivity())
                            .setMessage(
                                    getResources().getString(R.string.alert_msg_for_delete_post))
                            .setNeutralButton(R.string.button_yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getAdapter()
                                                    .remove(group);
                                            deleteGroupRequest(group);
                                            AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                                        }
                                    })
                            .setNegativeButton(R.string.button_no, null).create();
                    forCoins.show();
                    // AlertDialog.getButton returns the buttons only after show, which is why the
                    // colours are applied here.
                    Button neutralButton = forCoins.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutralButton != null) {
                        neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                        neutralButton.setAllCaps(false);
                    }
                    Button negativeButton = forCoins.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                        negativeButton.setAllCaps(false);
                    }
                    return true;
                }

                // Ids not handled above are reported as not consumed.
                return false;
            }
        });

        popup.show();
    }

    private void deleteGroupRequest(Group group) {
        RestContext.deleteSelfForumGroup(group.getId());
    }

    public void shareFacebook(String url, String imageUrl) {
        SharingUtils.shareViaFBGroup(getLifecycleActivity(), url, imageUrl);
    }

    public void shareTwitter(String url, String imageUrl) {
        SharingUtils.shareViaTwitterGroup(getLifecycleActivity(), url, imageUrl);
    }

    /**
     * Membership is read from the local data context, not the group object.
     */
    private boolean isUserInGroup(Group group) {
        return AppDelegate.getDataContext().isUserGroup(group.getId());
    }

    /**
     * Marks every row that belongs to the id: Groups by exact id, ad cards by their discussion id
     * ignoring case, then redraws once. A Group "7" and an ad card linked to "7" are both starred.
     * It also undoes a failed unfavourite.
     */
    private void favoriteGroup(String id) {
        int count = getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (getAdapter().getItem(i) instanceof Group) {
                Group group = (Group) getAdapter().getItem(i);
                if (group.getId().equals(id)) {
                    group.setIs_favorite(true);
                }
            } else if (getAdapter().getItem(i) instanceof NewsFeedItem) {
                NewsFeedItem newsFeedItem = ((NewsFeedItem) getAdapter().getItem(i));
                if (newsFeedItem.getAftyDiscussionId().equalsIgnoreCase(id)) {
                    newsFeedItem.setIs_favorite(true);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Inverse of favoriteGroup, used both to apply an unfavourite and to undo a favourite the
     * server rejected.
     */
    private void removeFavoriteGroup(String id) {
        int count = getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (getAdapter().getItem(i) instanceof Group) {
                Group group = (Group) getAdapter().getItem(i);
                if (group.getId().equals(id)) {
                    group.setIs_favorite(false);
                }
            } else if (getAdapter().getItem(i) instanceof NewsFeedItem) {
                NewsFeedItem newsFeedItem = ((NewsFeedItem) getAdapter().getItem(i));
                if (newsFeedItem.getAftyDiscussionId().equalsIgnoreCase(id)) {
                    newsFeedItem.setIs_favorite(false);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Synchronous call, so callers run it on a background thread; the auth token and device id go
     * in headers and the id goes in the group_uuid query parameter.
     */
    private Response favoritePost(String auth, String uuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", auth);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", uuid);
        APIRequest request = builder.build();
        return AppDelegate.getAPIClient().requestSync(RequestType.FavoritePost, request);
    }

    /**
     * Synchronous like favoritePost, but the id goes in the path; callers run it off the main
     * thread.
     */
    @Nullable
    public Response unFavoritePost(String auth, String id) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", auth);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setPathIds(id);
        APIRequest request = builder.build();
        return AppDelegate.getAPIClient().requestSync(RequestType.UnFavoritePost, request);
    }

    /**
     * Opens the image viewer with the full image URL; a null URL opens nothing.
     */
    private void showImage(Group group) {
        String url = group.getImgFullUrl();
        if (url != null) {
            Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
            Uri data = Uri.parse(url);
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    protected void requestForumFirstPage() {
        // The unscoped list reuses a non-empty first page cached in the session instead of
        // fetching; scoped lists and an empty or missing cache go to the base fetch.
        if (AppSession.getInstance().getForumFirstPageResponseList() != null &&
                !AppSession.getInstance().getForumFirstPageResponseList().isEmpty() && selectedGroupItem == null) {
            updateDataInList(AppSession.getInstance().getForumFirstPageResponseList());
        } else {
            super.requestForumFirstPage();
        }
    }

    @Override
    protected void request(boolean shouldLoadMore) {
        // shouldRequestData runs before any request. The loader only shows for a fresh load, so
        // load-more keeps existing rows in view.
        if (shouldRequestData()) {
            if (getLoaderView() != null && !shouldLoadMore)
                getLoaderView().setVisibility(View.VISIBLE);
            super.request(shouldLoadMore);
        }
    }

    private boolean shouldRequestData() {
        // For a scoped group not JOINED, the list is emptied, loaders and the refresh spinner
        // stop, and the empty view says either that the join request is pending (REQUESTED) or
        // that the user must join; nothing is requested.
        if (selectedGroupItem != null && selectedGroupItem.getMembership_status() != GroupItem.GroupState.JOINED) {
            if (getLoaderView() != null)
                getLoaderView().setVisibility(View.GONE);
            getAdapter().clear();
            hideLoaderView();
            getmSwipeLayout().setRefreshing(false);
            getLoaderView().setVisibility(View.GONE);
            if (selectedGroupItem.getMembership_status() == GroupItem.GroupState.REQUESTED)
                getNoContentTextView().setText(getString(R.string.txt_join_request_pending));
            else
                getNoContentTextView().setText(getString(R.string.txt_join_to_view_discussions));
            getNoContentTextView().setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view, Response t, int position) {
        // Group rows are handled by view id here; NewsFeedItem rows go to handleAdCardsClick in
        // the separate check below.
        if (t instanceof Group) {
            final Group group = (Group) t;
            switch (view.getId()) {
                case R.id.tvUserName:
                case R.id.ivUserPicture:
                    // Analytics are recorded before the guest check, so a guest's tap is counted
                    // even though no profile opens.
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getLifecycleActivity(), group, null);
                    if (!getBaseActivity().checkGuestUserWithWarning())
                        return;
                    if (group.getCreatedBy() != null) {
                        openUserProfile(group.getCreatedBy());
                    }
                    break;

                case R.id.ivCardActionMenu:
                    getBaseActivity().showCardMenu(group, getListView(), view, this);
                    break;

                case R.id.tv_comment:
                case R.id.ivComment:
                    // When forum comments are restricted to subscribers and the main user isn't
                    // one, the subscription dialog shows and break skips the chat; a null main
                    // user goes through.
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                            AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_forum_comments_to_vip()) {

                        if (mainUser != null && !mainUser.isObvoMexVip()) {
                            new DialogActivity.Builder(getLifecycleActivity())
                                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                    .dimBackground(true)
                                    .enableCloseButton(true)
                                    .show();

                            break;
                        }

                    }

                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getLifecycleActivity(), group, null);

                    // The tracker is cleared and given just this group's likes, comment count,
                    // liked flag as 1 or 0, and favourite flag before the chat opens.
                    LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
                    tracker.clearTrackerArrayList();
                    int likes = group.getLikes();
                    tracker.addItem(group.getId(), likes, group.getMessagesCount(),
                            group.isLikedBy() ? 1 : 0, group.isIs_favorite());
                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getLifecycleActivity(), group);
                    break;

                case R.id.ivLike:
                    // Guests are warned and the tap ends; a tap on one's own post does nothing.
                    if (!getBaseActivity().checkGuestUserWithWarning())
                        return;
                    if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                        return;
                    }
                    // A liked group is unliked; otherwise the like is shown at once and sent with
                    // isPreviouslyLiked false, so a server failure takes the count back down.
                    if (group.isLikedBy()) {
                        unlikeGroup(group);
                    } else {
                        AppUtils.sendLikedevent(getLifecycleActivity(), group, null);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
                        // The count rises first, then the type becomes LIKE, so the frequency
                        // increment below counts under LIKE.
                        group.increaseLikeCount();
                        group.setLikeType(LikeType.LIKE);
                        group.getLikeFrequency().increaseLikeCount(group.getLikeType().getTypeName());
                        getAdapter().notifyDataSetChanged();
                        likeGroup(group, false, null);
                    }
                    break;

                case R.id.ivFavorite:
                    if (!getBaseActivity().checkGuestUserWithWarning())
                        return;
                    AppUtils.sendFavoriteEvent(getLifecycleActivity(), group, null);
                    if (!group.isIs_favorite()) {
                        // At the favourite limit a warning shows and the item stays unchanged.
                        if (AppUtils.showWarningIfMaxFavoriteReached(getLifecycleActivity())) {
                            return;
                        }
                        favoriteGroup(group.getId());
                        // The favourite is shown before the call; the token and the call run on a
                        // new thread because favoritePost is synchronous.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                                // With no token, only the flag is reset, on this background
                                // thread.
                                if (token == null) {
                                    group.setIs_favorite(false);
                                    return;
                                }
                                Response response = favoritePost(token.getAccessToken(), group.getId());
                                // A rejected request clears the star on the UI thread; success
                                // raises the user's favourite count.
                                if (!response.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeFavoriteGroup(group.getId());
                                        }
                                    });
                                } else {
                                    AppUtils.increaseFavoriteCountOfUser();
                                }
                            }
                        }).start();
                    } else {
                        // The unfavourite is shown first; a missing token or a rejected request
                        // stars the group again on the UI thread, and success lowers the user's
                        // favourite count.
                        removeFavoriteGroup(group.getId());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                                if (token == null) {
                                    runOnUiThread(() -> favoriteGroup(group.getId()));
                                    return;
                                }
                                Response response = unFavoritePost(token.getAccessToken(), group.getId());
                                if (!response.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favoriteGroup(group.getId());
                                        }
                                    });
                                } else {
                                    AppUtils.decreaseFavoriteCountOfUser();
                                }
                            }
                        }).start();
                    }
                    break;

                case R.id.iv_more_options:
                    // Guests get the warning instead of the menu.
                    if (getBaseActivity().checkGuestUserWithWarning())
                        showMoreOptionsPopup(view, group);
                    break;

                case R.id.like_count_bar_layout:
                    ApplicationPager.openLikeDetailScreen(getContext(), group.getId(), group.getLikeFrequency(), false);
                    break;
                case R.id.ivDiscussionImage:
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getLifecycleActivity(), group, null);
                    // Groups with video open the internal player with the URL and content id;
                    // others open the image viewer.
                    if (group.hasVideo()) {
                        Intent intent = new Intent(getLifecycleActivity(), InternalVideoPlayer.class);
                        intent.putExtra("url", group.getVideoFullUrl());
                        intent.putExtra("card_content_id", group.getId());
                        startActivity(intent);
                    } else {
                        showImage(group);
                    }
                    break;

                case R.id.tv_translate:
                    // Three states: translated goes back to the original; a cached translation is
                    // shown without new work; otherwise a translation is started.
                    if (group.isTranslated()) {
                        group.setTranslated(false);
                        getAdapter().notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(group.getTranslatedText())) {
                        group.setTranslated(true);
                        getAdapter().notifyDataSetChanged();
                    } else {
                        translateGrouptextLanguage(group);
                    }
                    break;
            }
        }

        if (t instanceof NewsFeedItem) {
            handleAdCardsClick(view, (NewsFeedItem) t);
        }
    }

    /**
     * Translates the group's name from its own language code into the app's default language with
     * ML Kit. An unknown language tag makes requireNonNull throw, and the outer catch prints it so
     * nothing changes on screen.
     */
    private void translateGrouptextLanguage(Group group) {
        try {
            TranslatorOptions options = new TranslatorOptions.Builder()
                    .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                    .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                    .build();
            Translator translator = Translation.getClient(options);
            // Download conditions are built with no extra requirements set.
            DownloadConditions conditions = new DownloadConditions.Builder().build();
            // The downloading flag drives the row's progress state. It is cleared when the
            // download fails or after the translate task completes, whether it succeeds or fails.
            group.setTranslationModelDownloading(true);
            getAdapter().notifyDataSetChanged();
            translator.downloadModelIfNeeded(conditions)
                    .addOnSuccessListener(unused -> {
                        // Only the group's name is translated; the translator is closed on both
                        // the complete and the download-failure path.
                        translator.translate(group.getName())
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        group.setTranslatedText(task.getResult());
                                        group.setTranslated(true);
                                    } else {
                                        Log.e("Language translation", task.getException().toString());
                                    }
                                    group.setTranslationModelDownloading(false);
                                    getAdapter().notifyDataSetChanged();
                                    translator.close();
                                });
                    })
                    .addOnFailureListener(e -> {
                        Log.e("Language download", "Failed");
                        group.setTranslationModelDownloading(false);
                        getAdapter().notifyDataSetChanged();
                        translator.close();
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View view, Response response, int position) {

        // A detached fragment reports the long press as not handled.
        if (getContext() == null)
            return false;

        // Long-press reactions work only with improvised likes enabled; guests are warned and the
        // press is consumed.
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            if (!getBaseActivity().checkGuestUserWithWarning())
                return true;
            switch (view.getId()) {
                case R.id.ivLike:
                    if (response instanceof Group) {
                        Group group = (Group) response;
                        // Long-pressing the like on one's own post is consumed without a popup.
                        if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                            return true;
                        }
                        showLikePopup(view, group);
                        return true;
                    }
                    if (response instanceof NewsFeedItem) {
                        showLikePopup(view, response);
                        return true;
                    }
                    // Other NewsFeedItem-less, non-Group rows and other views fall through and
                    // report not handled.
                    break;
            }
        }
        return false;
    }

    private void openUserProfile(GuestUser guestUser) {
        // When the base activity reports the profile as attached to a feed topic, nothing more
        // happens here.
        if (getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser))
            return;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Profile access may be restricted to subscribers; a non-subscriber main user gets the
        // subscription dialog and no profile opens.
        if (AppUtils.isAccessToUserProfileToVip() && mainUser != null && !mainUser.isObvoMexVip()) {
            new DialogActivity.Builder(getLifecycleActivity())
                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
            return;
        }
        ApplicationPager.openProfile(getLifecycleActivity(), guestUser.toBundle());
    }

    private void showLikePopup(View anchorView, Response t) {
        // A missing or destroyed activity means no popup.
        if (getLifecycleActivity() == null || getLifecycleActivity().isDestroyed()) {
            return;
        }
        AppUtils.showLikePopup(getLifecycleActivity(), anchorView, type -> {
            // The chosen reaction's icon replaces the tinted like icon at once.
            if (anchorView instanceof ImageView) {
                ImageView imageView = (ImageView) anchorView;
                imageView.clearColorFilter();
                imageView.setImageResource(type.getIconRes());
                if (t instanceof Group) {
                    Group group = (Group) t;
                    boolean isLiked = group.isLikedBy();
                    LikeType previousType = group.getLikeType();
                    // Picking the reaction already set does nothing; for a liked LOVE, picking
                    // LIKE lowers LOVE by one and raises LIKE by one, leaving the total unchanged.
                    if (isLiked && previousType == type)
                        return;
                    // A first reaction raises the total by one; a change of reaction only moves
                    // the frequency from the old type to the new one.
                    if (isLiked) {
                        group.getLikeFrequency().reduceLikeCount(previousType.getTypeName());
                    } else {
                        group.increaseLikeCount();
                    }
                    group.getLikeFrequency().increaseLikeCount(type.getTypeName());
                    group.setLikeType(type);
                    // previousType and whether it was liked are passed along so a failed request
                    // can restore them.
                    likeGroup(group, isLiked, previousType);
                    getAdapter().notifyDataSetChanged();
                } else if (t instanceof NewsFeedItem) {
                    NewsFeedItem feed = (NewsFeedItem) t;
                    feed.setLikeType(type);
                    // Ad cards only take the new type here; the base activity sends the like and
                    // the row is redrawn when it reports back.
                    getBaseActivity().requestLike(feed, (item) -> refreshChild(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM));
                }
            }
        });
    }

    /**
     * Sends the group's current reaction on a background thread. On failure the UI thread undoes
     * the optimistic change; on success, a first like awards coins (when configured) and logs
     * analytics, while a change of reaction does neither.
     */
    private void likeGroup(final Group group, final boolean isPreviouslyLiked, final LikeType previousType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.likeGroupImprovised(group.getId(), group.getLikeType().getTypeName());
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failed type is read before the type is restored, so its
                            // frequency can be lowered after; e.g. LIKE changed to LOVE fails:
                            // LIKE +1, LOVE −1, type back to LIKE.
                            LikeType likeType = group.getLikeType();
                            if (isPreviouslyLiked) {
                                group.setLikeType(previousType);
                                group.getLikeFrequency().increaseLikeCount(previousType.getTypeName());
                            } else {
                                // For a first like the total is lowered again; the total for a
                                // changed reaction was never raised.
                                group.decreaseLikeCount();
                            }
                            group.getLikeFrequency().reduceLikeCount(likeType.getTypeName());
                            getAdapter().notifyDataSetChanged();
                        }
                    });
                } else if (!isPreviouslyLiked) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.awardCoinOnLike(group.getId());
                    }
                    TammAnalyticsManager.callNewTammAnalytics("feed_forum",
                            "ForumLike", false, null, false, null, null,
                            null, null, null);
                }
            }
        }).start();
    }

    /**
     * Unlikes optimistically: the current type's frequency and the total drop by one, the type
     * resets to LIKE and the liked flag clears. A rejected request restores all four; previousType
     * is captured first because the type is reset.
     */
    private void unlikeGroup(@NonNull Group item) {
        final LikeType previousType = item.getLikeType();
        item.getLikeFrequency().reduceLikeCount(previousType.getTypeName());
        item.decreaseLikeCount();
        item.setLikeType(LikeType.LIKE);
        item.setLikedBy(false);
        getAdapter().notifyDataSetChanged();
        RestContext.unlikeGroupAsync(item.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    item.getLikeFrequency().increaseLikeCount(previousType.getTypeName());
                    item.increaseLikeCount();
                    item.setLikeType(previousType);
                    item.setLikedBy(true);
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Same optimistic unlike for an ad card, also lowering the ad pool's count and broadcasting
     * the change; the server call uses the card's linked discussion id, not the card id.
     */
    private void unlikeNewsFeed(@NonNull NewsFeedItem item) {
        final LikeType previousType = item.getLikeType();
        item.getLikeFrequency().reduceLikeCount(previousType.getTypeName());
        item.decreaseLikeCount();
        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        ManualAdPoolManager.getInstance().decreaseLikeCount(item.getId());
        updateLikeCommentCountForOtherListeners(item);
        getAdapter().notifyDataSetChanged();
        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    item.getLikeFrequency().increaseLikeCount(previousType.getTypeName());
                    item.increaseLikeCount();
                    item.setLikeType(previousType);
                    item.setHas_liked(1);
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Trims the card menu: owners lose report and ignore-user, others lose edit and delete, and
     * verified creators also lose report and ignore-user. Items are removed by their
     * CardOptionsPopUp ordinal.
     */
    private void showMoreOptionsPopup(View view, final Group group) {
        List<PopupItem> popupItems = AppUtils.getCardMenuPopupListForumPost(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            } else {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }
            if (group.getCreatedBy() != null
                    && !StringUtils.isBlank(group.getCreatedBy().getVerified())
                    && (group.getCreatedBy().getVerified().equalsIgnoreCase("true")
                    || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }
        AppUtils.showPopup(getLifecycleActivity(), getListView(), view, group, popupItems)
                .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
                    @Override
                    public void onPopupItemClick(int position, Object clickedObject, Popup.DefaultPopupClickListener callback) {
                        // The click position is read back as a CardOptionsPopUp ordinal.
                        switch (Constants.CardOptionsPopUp.values()[position]) {
                            case MENU_EDIT:
                                editUserDiscussion(group);
                                break;
                            case MENU_DELETE:
                                deleteUserDiscussion(group);
                                break;
                            case MENU_REPORT:
                                reportGroupRequest(group);
                                break;
                            case MENU_START_IGNORE_USER:
                                showIgnoreUserDialog(group.getCreatedBy());
                                break;
                        }
                    }
                });

    }

    /**
     * Confirms before ignoring the creator, naming them by display name; only the positive button
     * goes on to requestIgnoreUser.
     */
    private void showIgnoreUserDialog(final GuestUser uesr) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, uesr.getDisplayName()));
        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(uesr);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog ad = builder.create();
        ad.show();
        Button posId = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posId != null) {
            posId.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            posId.setAllCaps(false);
        }
        Button negId = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negId != null) {
            negId.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negId.setAllCaps(false);
        }
    }

    /**
     * Sends IgnoreUser synchronously on a background thread. Failure dismisses the wait dialog and
     * warns; success, on the UI thread, stores the id in the user's ignored list, saves it, drops
     * that user's local messages, then clears and reloads the list.
     */
    private void requestIgnoreUser(final GuestUser guestUser) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(guestUser.getId());
                APIRequest request = builder.build();
                final Response response = AppDelegate.getAPIClient().requestSync(
                        RequestType.IgnoreUser, request);
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppDelegate.getUserManager().getUser().getIgnoredUsers()
                                    .add(guestUser.getId());
                            AppDelegate.getUserManager().save();
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(guestUser.getId());
                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                            if (getAdapter() != null)
                                getAdapter().clear();
                            refresh();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The group goes to the editor as a bundle; the edited result comes back through
     * onActivityResult under REQUEST_CODE_EDIT.
     */
    private void editUserDiscussion(Group group) {

        Intent i = new Intent(getLifecycleActivity(), NewDiscussionActivity.class);
        i.putExtra(NewDiscussionActivity.GROUP, group.toBundle());
        startActivityForResult(i, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    /**
     * Confirmation before deleting: yes removes the row at once, sends the delete and clears
     * stored interactions for the group.
     */
    private void deleteUserDiscussion(final Group group) {
        final AlertDialog forCoins = new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(
                        getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAdapter()
                                        .remove(group);
                                deleteGroupRequest(group);
                                AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                            }
                        })
                .setNegativeButton(R.string.button_no, null).create();
        forCoins.show();
        Button neutralButton = forCoins.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            neutralButton.setAllCaps(false);
        }
        Button negativeButton = forCoins.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void handleAdCardsClick(View view, NewsFeedItem item) {
        // An ad card's own click handler gets the first chance; when it returns true the click is
        // consumed here.
        if (item.isAdCard()) {
            if (item.handleAdCardClick(getBaseActivity(), view))
                return;
        }
        switch (view.getId()) {
            case R.id.ivCardActionMenu:
                if (isAlive())
                    getBaseActivity().showCardMenu(item, getListView(), view);
                break;

            case R.id.tv_comment:
            case R.id.ivComment:
                // While commentClicked is set, a repeated comment tap doesn't open the discussion
                // again.
                if (!commentClicked)
                    openChatScreen(item);
                break;

            case R.id.ivFavorite:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                AppUtils.sendFavoriteEvent(getLifecycleActivity(), null, item);
                // Ad-card favourites are keyed by the linked discussion id, so Group rows for that
                // discussion change too. Success also updates the ad pool, broadcasts for ad cards
                // and stores a like/favourite snapshot in the tracker.
                if (!item.is_favorite()) {
                    if (AppUtils.showWarningIfMaxFavoriteReached(getLifecycleActivity())) {
                        return;
                    }
                    favoriteGroup(item.getAftyDiscussionId());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                            if (token == null) {
                                item.setIs_favorite(false);
                                return;
                            }

                            Response response = favoritePost(token.getAccessToken(), item.getAftyDiscussionId());
                            if (!response.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeFavoriteGroup(item.getAftyDiscussionId());
                                    }
                                });
                            } else {
                                AppUtils.increaseFavoriteCountOfUser();
                                if (item.isAdCard()) {
                                    ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), true);
                                    updateLikeCommentCountForOtherListeners(item);
                                }
                                LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),
                                        item.getTotalComments(), item.isLikedBy(AppSession.getInstance().getMainUser().getId()) ? 1 : 0, item.is_favorite());//refresh data for fav and like state
                            }
                        }
                    }).start();
                } else {
                    // Unfavourite mirrors the favourite path; a missing token or a rejected
                    // request stars the item again on the UI thread.
                    removeFavoriteGroup(item.getAftyDiscussionId());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                            if (token == null) {
                                runOnUiThread(() -> favoriteGroup(item.getAftyDiscussionId()));
                                return;
                            }
                            Response response = unFavoritePost(token.getAccessToken(), item.getAftyDiscussionId());
                            if (!response.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteGroup(item.getAftyDiscussionId());
                                    }
                                });
                            } else {
                                AppUtils.decreaseFavoriteCountOfUser();
                                if (item.isAdCard()) {
                                    ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), false);
                                    updateLikeCommentCountForOtherListeners(item);
                                }
                                LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),
                                        item.getTotalComments(), item.isLikedBy(AppSession.getInstance().getMainUser().getId()) ? 1 : 0, item.is_favorite()); //refresh data for fav and like state
                            }
                        }
                    }).start();
                }
                break;

            case R.id.ivLike:
                // Whether the card is liked is checked against the main user's id; liked cards are
                // unliked, others go through the base activity's like request.
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                    unlikeNewsFeed(item);
                else
                    onAdLikeClick(item);
                break;

            case R.id.like_count_bar_layout:
                ApplicationPager.openLikeDetailScreen(getContext(), item.getAftyDiscussionId(), item.getLikeFrequency(), false);
                break;
        }
    }

    private void openChatScreen(NewsFeedItem item) {
        // No discussion opens once the fragment isn't alive or for a guest.
        if (!isAlive())
            return;
        if (getBaseActivity().checkGuestUserWithWarning()) {
            getBaseActivity().openDiscussion(item, false, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem newsFeedItem) {
                    refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
                }
            });
        }
    }

    private void onAdLikeClick(NewsFeedItem item) {
        if (getBaseActivity().checkGuestUserWithWarning()) {
            getBaseActivity().requestLike(item, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem item) {
                    refreshChild(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
                }
            });
        }
    }

    /**
     * Scans only visible rows for the first one with the id and re-binds it through the adapter
     * using its current child view, so only that row redraws. Rows that fail the NewsFeedItem cast
     * are logged and skipped.
     */
    private void refreshChild(String id, NewsFeedFragment.RefreshType type) {
        ListView listView = getListView();
        if (id == null || listView == null)
            return;
        int topPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        for (int i = topPosition; i <= lastPosition; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item == null)
                    continue;
                if (id.equals(item.getId())) {
                    // Children are indexed from the first visible row: with first visible 5 and a
                    // match at 7, the child is at index 2.
                    View v = listView.getChildAt(i - topPosition);
                    switch (type) {
                        case COMPLETE_ITEM:
                            // A full refresh keeps the card's images; the count refresh reloads
                            // likes and comments from the ad-card cache first.
                            item.setDoRefreshImages(false);
                            break;
                        case REFRESH_LIKE_COMMENT_COUNT:
                            updateLikeCommentCount(item);
                            break;
                    }
                    listView.getAdapter().getView(i, v, listView);
                    return;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    @Override
    protected void updateLikeCommentCount(NewsFeedItem feedItem) {
        if (feedItem == null || !feedItem.isAdCard())
            return;
        LikeCommentData cacheData = AppDelegate.getDataContext().getAdCard(feedItem.getId());
        if (cacheData == null)
            return;
        feedItem.setHas_liked(cacheData.isLikedByMainUser() ? 1 : 0);
        feedItem.setLikes_count(cacheData.getLikeCount());
        feedItem.setTotalComments(cacheData.getCommentCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = parent.getItemAtPosition(position);
        // The header row and ad cards aren't Groups and are ignored; a Group opens its discussion
        // chat.
        Group group = row instanceof Group ? (Group) row : null;
        if (group != null)
            ApplicationPager.openDiscussionChatOnly(getLifecycleActivity(), group);
    }

    private void showAlertDialog(String title, String message,
                                 final String[] permissionsToRequest) {
        // The only button asks again through permissionHelper, which must already be set; there is
        // no negative button.
        new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.request_btn_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                permissionHelper.requestAfterExplanation(permissionsToRequest);
                            }
                        }).create().show();
    }

    @Override
    public int getFilter() {
        return filter;
    }

    public void showSearchView(boolean doShowSearch) {
        // Controls whether onCreateOptionsMenu sets up this fragment's items.
        doShowView = doShowSearch;
    }

    public void refreshFragment() {
        // Clears rows and ad provider state, resets paging with PageInfo.NULL, shows the loader
        // and requests the first page; without an adapter it does nothing.
        if (getAdapter() != null) {
            getAdapter().clear();
            adProvider.clear();
            getAdapter().notifyDataSetChanged();
            getAdapter().setPageInfo(PageInfo.NULL);
            showLoaderView();
            request(false);
        }
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onDefaultPopupClick(int viewId, Object clickedObject) {
        // Only Group items are handled; viewId is read as a PopupId ordinal.
        if (!(clickedObject instanceof Group))
            return;
        final Group group = (Group) clickedObject;
        Constants.PopupId popupId = Constants.PopupId.values()[viewId];
        switch (popupId) {
            case MENU_REPORT:
                reportGroupRequest(group);
                break;
            case MENU_DELETE_DISCUSSION:
                final AlertDialog forCoins = new AlertDialog.Builder(getLifecycleActivity())
                        .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                        .setNeutralButton(R.string.button_yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgressDialog(R.string.dialog_msg_wait);
                                        // Removes the first Group with a matching id from the list
                                        // getAllItems returns, redraws, then sends the delete and
                                        // clears stored interactions for the group.
                                        List<Response> feedItems = getAdapter().getAllItems();
                                        for (int index = 0; index < feedItems.size(); index++) {
                                            if (feedItems.get(index) instanceof Group) {
                                                Group feedItem = (Group) feedItems.get(index);
                                                if (group.getId().equals(feedItem.getId())) {
                                                    feedItems.remove(index);
                                                    break;
                                                }
                                            }
                                        }
                                        dismissProgressDialog();
                                        getAdapter().notifyDataSetChanged();
                                        deleteGroupRequest(group);
                                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                                    }
                                })
                        .setNegativeButton(R.string.button_no, null)
                        .create();
                forCoins.show();
                Button neutralButton = forCoins.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    neutralButton.setAllCaps(false);
                }
                Button negativeButton = forCoins.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    negativeButton.setAllCaps(false);
                }
                break;
            case COPYLINK:
                // Copies the group's share URL to the clipboard.
                String id = AppUtils.getShareUrl(false, group.getId(), false);
                AppUtils.copyStringToClipboard(getLifecycleActivity(), id);
                break;
        }
    }

    @Override
    public void onGroupOpen() {
        // Cleared when a discussion opens so comment taps on ad cards work again.
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        // Set so a further comment tap on an ad card is ignored until onGroupOpen clears it.
        commentClicked = true;
    }

    @Override
    public void onGroupLiveChat(Bundle bundle) {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem dicussionItem) {
        // Redraws the matching visible row in full.
        refreshChild(dicussionItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
    }

    @Override
    protected ResponseList insertAdCardsInList(ResponseList responseList) {
        // Until onViewCreated creates the provider, pages pass through unchanged.
        return adProvider != null ? adProvider.insertAdCardsInList(responseList) : responseList;
    }

    @Override
    protected void refresh() {
        // After the base refresh, the ad provider's state is dropped along with the old rows.
        super.refresh();
        if (adProvider != null)
            adProvider.clear();
    }

    private void onGroupUpdated(Group group) {
        if (getAdapter() instanceof DiscussionAdapter)
            ((DiscussionAdapter) getAdapter()).updateItem(group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful edits are handled here; the edited group is decoded from the result
        // bundle and replaces the matching row, and a bundle that doesn't decode is ignored.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
            Group group = (Group) ConversionHelper.objectFromBundle(bundle);
            if (group != null) {
                onGroupUpdated(group);
            }
        }
    }

    private void showAlert(String msg) {
        // A titled message dialog with a single OK button, restyled after show because the button
        // exists only then.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog ad = builder.create();
        ad.show();
        Button posId = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posId != null) {
            posId.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            posId.setAllCaps(false);
        }
    }

    /**
     * Subscribed to both instance tags; only IgnoreGroup results are acted on.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_API);
            addSubscription(TAG_LIKE_GROUP);
        }

        @Override
        protected void onAPIResult(String tag, final Response response) {
            final RequestType type = response.getRequestType();

            switch (type) {
                case IgnoreGroup: {
                    dismissProgressDialog();
                    // The queue is polled before the success check, so a failed request also
                    // leaves the queue and the next result pairs with the next queued group.
                    final Group group = groupQueue.poll();
                    if (response.isSuccess()) {
                        // The row removal is posted to the UI thread so the adapter changes on the
                        // main thread; a failure shows the response error instead.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter().remove(group);
                                getAdapter().notifyDataSetChanged();
                            }
                        });
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                }

                default:
                    // do nothing
                    break;
            }

        }
    };

}

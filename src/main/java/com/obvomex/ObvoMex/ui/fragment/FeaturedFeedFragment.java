/*
 * Shows one featured feed topic as a paged list of cards, with search, pull-to-refresh, endless
 * loading, a hero image header, a sliding row of call-to-action buttons and a self-publish button.
 * Pages are fetched on worker threads. The first fetch waits until the user's purchased in-app
 * items are known. When a page holds unpurchased product ids, it is parked in pending fields until
 * the billing manager's SKU answer reaches onSkuDetails, which hands it to onNewsFeedResponse.
 * Card taps go through onClick, which checks access with userHasAccess and then opens links,
 * players, quizzes, challenges, deals or dialogs. Broadcasts, billing, audio player and download
 * callbacks write their state into the NewsFeedItem objects held by the adapter and then redraw
 * the affected row.
 */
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
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import android.location.Location;
import android.net.Uri;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.text.NumberFormat;
import java.util.Calendar;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.audioplayer.Audio;
import org.json.JSONException;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import java.net.HttpURLConnection;

/**
 * Implements the callback interfaces of the adapter, billing manager, audio player, dialogs, group
 * opener and downloader, so each of those components calls straight back into this fragment. The
 * adapter's item list is the one store that all of these callbacks update. Feed requests finish on
 * worker threads, which is why the view changes made from them are posted through runOnUiThread.
 */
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

    /**
     * Static, so it is shared by every instance of this fragment. onGroupEnabledForNextClick sets
     * it to true and onGroupOpen sets it to false. While it is true, checkStatusForLiveChat and
     * onDialogAction skip opening a discussion, so a second tap cannot open one while a group is
     * being opened.
     */
    public static boolean commentClicked = false;

    /**
     * Argument key for the list of card type strings that filters the feed. onCreate and
     * updateCardTypes read it back. A missing argument gives null, and that null is passed
     * unchanged into the feed request.
     */
    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    /**
     * launchFeedTopic and openFeedActivity write these same key strings as literals instead of
     * using these constants. Changing a constant's value here would therefore not change the
     * extras those methods send.
     */
    public static final String EXTRA_SHOW_TITLE_OR_LOGO = "newsfeed_show_logo_or_title";
    public static final String EXTRA_FEATURED_FEED_LOGO_URL = "newsfeed_show_logo_url";
    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";
    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";

    /**
     * Host activity, cast in onCreate. onCreateView reads the loader view, the tab host and the
     * CTA list from it, so those reads depend on onCreate having run first, as the fragment
     * lifecycle orders it.
     */
    private FeaturedFeedActivity featuredFeedActivity;
    private FeaturedFeeds mFeaturedFeed;
    /**
     * Id of the topic on screen, taken from the host activity. Every page request sends it.
     * launchFeedTopic and openFeedActivity compare against it to tell whether a card belongs to
     * the topic already shown.
     */
    private int featuredFeedId;

    /**
     * Adapter position of the card the audio player is attached to, or -1 when there is none. Each
     * audio callback checks isInvalidIndex before calling adapter.getItem with it, because the
     * list can be cleared or shortened while a track plays.
     */
    private int currentPlayingSongIndex;

    /**
     * Camera, storage and microphone permissions. animateFAB needs all of them granted before it
     * opens the self-publish dialog, and the same array is passed to the explanation dialog.
     */
    private String[] permissions1 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    };

    /**
     * Identity of this fragment as the billing manager sees it. The listener is registered under
     * this key in onCreate and removed under it in onDestroy. Every SKU query, purchase fetch and
     * purchase request carries it. It comes from hashCode() at construction, so it stays fixed for
     * the life of the instance.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Product ids whose SKU query came back null or empty when their page loaded. When a locked
     * in-app card is tapped, fetchSkuDetailAgain queries this list again.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    /**
     * Menu positions that were already hidden before the search view expanded. Collapsing or
     * closing the search uses it to make visible again only the items that had been visible
     * before.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

    /**
     * Set when a location or user change arrives while the fragment is paused. onResume then
     * reloads from page one instead of the reload running in the background.
     */
    private boolean doRefreshOnResume = false;

    /**
     * True between onPause and onResume. The location and user change handler reads it to decide
     * whether to reload now or defer the reload.
     */
    private boolean isInBackground = false;
    /**
     * Sends each broadcast action registered in onCreate to its own handler. Actions that are
     * registered but match no branch here, such as user_vip_purchase_success, are received and
     * ignored.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is matched by plain string equality against the values added to the
            // IntentFilter in onCreate. A new action reaches a handler only when both lists
            // include it.
            if (intent.getAction().equals("user_product_purchase_success")) {
                onBroadcasActionPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBroadcastActionAlternateSubscription();
            } else if (intent.getAction() != null &&
                    (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED") ||
                            intent.getAction().equals("com.obvomex.ObvoMex.intent.action.USER_CHANGED"))) {
                // Location-changed and user-changed share one handler because each of them
                // invalidates the whole list rather than a single card.
                onBroadcastActionSignificantLocation(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")) {
                // Feed-complete, deal-expired and sold-out each refresh one card. They differ only
                // in the RefreshType, which refreshSingleFeedCard turns into the flag it sets on
                // that card's content.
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


    /**
     * Reads the card id from the itemID extra and asks refreshSingleFeedCard to update that card's
     * like and comment counts.
     */
    private void onBroadcastActionFeedChanged(Intent intent) {
        refreshSingleFeedCard(intent.getStringExtra("itemID"), NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
    }

    /**
     * These broadcasts carry the card id under the item extra, not under itemID as the
     * feed-changed broadcast does. When the extra is missing, nothing happens.
     */
    private void onBradcastActionFeedComplete(Intent intent, NewsFeedFragment.RefreshType type) {
        if (intent.getStringExtra("item") != null) {
            refreshSingleFeedCard(intent.getStringExtra("item"), type);
        }
    }

    /**
     * Reloads the list after a location or user change. While the fragment is paused the reload is
     * only flagged and onResume performs it, so no request runs for a screen the user cannot see.
     * Any exception is logged instead of escaping onReceive.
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

    /**
     * Redraws every row so each card binds the current subscription state again. No data is
     * fetched.
     */
    private void onBroadcastActionAlternateSubscription() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a purchase reported by broadcast. It adds the product id to the shared purchased
     * map, marks the matching cards purchased, and then redraws. Both updates come before
     * notifyDataSetChanged so the redrawn rows show the new state.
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
     * Marks as purchased every loaded card whose product id equals productId. Several cards can
     * share one product, and each of them is marked. A null adapter or an empty id returns at
     * once. Each list entry is cast to NewsFeedItem, so the adapter has to hold only feed cards.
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

    /**
     * Set by fetchSkuDetailAgain so onSkuDetails can tell a retry for a tapped card from the SKU
     * query made while a page loads. It is cleared as soon as that branch starts.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * Becomes true once purchased items are known, either from the shared InAppItemsBean in
     * onCreate or from onGetPurchases. Until then, requestFeaturedFeedsDetails fetches purchases
     * instead of the feed.
     */
    private boolean isPurchasesFetched;

    /**
     * Unpurchased product ids on the page that was last loaded. When the SKU query returns no
     * details, onSkuDetails copies them into arrayListProductIdNotHavingSku.
     */
    private ArrayList<String> listProductId;
    private MenuItem searchMenuItem;
    /**
     * isSearched records that a submitted search is on screen, so collapsing the search view
     * reloads the unfiltered list. searchQuery follows the text as it is typed and goes with
     * refresh and load-more requests.
     */
    private boolean isSearched;
    private String searchQuery;
    private SearchView searchView;

    /**
     * UUID of the newest page request, and each request keeps its own copy. Only the request whose
     * copy still matches may deliver a page without products or decide the empty-state text, so an
     * older request that finishes late does not overwrite a newer one.
     */
    private String requestTag;
    private ListView listView;
    private BaseActivity mBaseActivity;
    /**
     * Screen width in pixels, read once in onCreate. The right carousel arrow uses it to measure
     * how far the last fully visible button sits from the edge.
     */
    private int screenWidth;

    /**
     * Header layout whose background takes the card background color in updateOverlayImageTexture.
     * It sits next to the spacer that copies the tab bar height.
     */
    private View newsFeedHeaderLayout;
    private View news_feed_list_header_bg_view;

    /* Audio Player Variable */
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Card the audio player is attached to, and below it two positions kept in tenths of a second:
     * the player reports milliseconds, and these fields hold that value divided by 100.
     */
    private NewsFeedItem currentPlayingSong;
    private long currentSongDuration;
    private long songTotalDuration;
    /* Audio Player Variable */

    private Timer timer;
    private SwipeRefreshLayout mSwipeLayout;
    private NewsFeedAdapter adapter;
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Set by showSearchView. While it is false, onCreateOptionsMenu adds no menu at all, so it has
     * to be set before the menu is created or invalidated.
     */
    private boolean doShowView;
    private Activity mActivity;
    /**
     * Loader overlay owned by the host activity. Besides showing progress, it holds the
     * header_image and ll_cta placeholders, which this fragment sizes to match the real header.
     */
    private View mLoaderView;
    /**
     * Ad card provider. It is cleared whenever page one is requested, so a reload does not carry
     * over ad cards placed for the previous list.
     */
    private ManualAdCardsProvider cardProvider;
    /**
     * Progress ring of the audio card tapped last, taken from the view's tag in onClick.
     * onPlayingNextSong resets it to zero when the track changes.
     */
    private RoundProgress roundProgress, otherRoundProgress;
    private ArrayList<String> cardTypes;

    /**
     * A fetched page and its request parameters, held while the billing manager answers.
     * onSkuDetails passes pendingNewsFeedResponse and pendingSearchQuery to onNewsFeedResponse.
     * onGetPurchases replays requestFeaturedFeedsDetails with pendingSearchQuery and
     * pendingIsTabSelected. The boolean in between stops a page from being delivered twice.
     */
    private NewsFeedResponse pendingNewsFeedResponse;
    private boolean isCallToOnNewsFeedResponsePending;
    private boolean pendingIsTabSelected;
    private String pendingSearchQuery;

    /**
     * tvNoContent is the list's empty view, used when a search finds nothing.
     * tvNoContentIfHeaderShown sits inside the list header and shows whenever no cards are loaded.
     */
    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private RecyclerView recyclerView;

    /**
     * Carousel of CTA buttons in the header: the two arrows, the button list, and the scroll step
     * in pixels, which is 270 dp on tablets and 154 dp otherwise.
     */
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView fab;
    private boolean isFabOpen;
    private ImageView imgHeroImage;
    private ImageView imgOverlayImage;
    private RelativeLayout includedRelativeLayout;
    private List<CTAButtonBean> list;
    private float slidingCtaButtonWidth;
    /**
     * Gate for content impression events. onNewsFeedResponse records impressions while it is
     * false, and sets it only when the host activity carries a single feed item. onTabChanged
     * clears it when the activity carries no single item.
     */
    boolean isImpressionEventTriggered;

    /**
     * Sale countdown task, created whenever a loaded page reports products and run every second by
     * the timer field declared above. Pull-to-refresh, a new product page and onDestroy stop it.
     * The scroll listener keeps its view holder map filled with the merchandise rows that are
     * visible.
     */
    private SaleTimerTask customRunnable = null;

    private Map<String, FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

    /**
     * A tapped video card remembered for onResume, which plays it again when hasVideoPlayed is
     * set. playVideo clears hasVideoPlayed, so the replay happens once.
     */
    private boolean hasVideoPlayed;
    private NewsFeedItem tempVideoItem;
    /**
     * Compared with the media position, in tenths of a second, by the progress runnable.
     */
    int count;
    /**
     * Guards against opening the video player twice. It is set when a player is launched and
     * cleared by videoPlayerRunnable 1000 ms later, so further taps within that second do nothing.
     */
    private boolean isVideoPlayerAlreadyOpen;

    private Handler videoPlayHandler;
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    /**
     * Created when the fragment object is constructed, so it posts to the looper of the thread
     * that built it. The progress runnable below reschedules itself on it every delay
     * milliseconds.
     */
    private Handler updateHandler = new Handler();
    int delay = 1000;
    // Keeps the progress ring in step with the outside media player until its position stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Progress is compared in tenths of a second, so 12,345 ms becomes 123. When the
                // value matches count, the callbacks are removed and polling stops.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    /**
     * Prepares the state that must exist before the view: screen width, billing listener, adapter,
     * broadcast receiver and the topic looked up by id. The adapter is created here so
     * onCreateView can set it on the list. The options menu is turned on only for topics with
     * search enabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // A non-null purchased map means purchases were already fetched, so the first page request
        // can skip requestFetchPurchases. The billing listener registered next uses
        // billingManagerRequestToken, and onDestroy removes the same key.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }

        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);

        // The adapter gets this fragment as its click and long-click listener, so every card tap
        // arrives in onClick or onLongClick.
        adapter = new NewsFeedAdapter(getLifecycleActivity(), this, listView);
        adapter.setOnSubItemClickListener(FeaturedFeedFragment.this);
        adapter.setmOnSubItemLongClickListener(FeaturedFeedFragment.this);
        // Tapping a tag makes its group the only saved group filter. The saved list is cleared and
        // this group's cms id added, then the options menu and the activity's group filter are
        // refreshed, and the list reloads from page one.
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(GroupItem groupItem, int position) {
                groupItem.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup(String.valueOf(groupItem.getCms_id()), false);

                // The menu is invalidated so it is rebuilt for the new filter before the list
                // reloads.
                getLifecycleActivity().invalidateOptionsMenu();
                ((FeaturedFeedActivity) getLifecycleActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }
        });

        // The card type filter comes from the fragment arguments and is null when none was given.
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);


        cardProvider = new ManualAdCardsProvider();
        // Every action added here needs its own branch in contentChangedReceiver to have any
        // effect.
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
        // Registered as not exported, so only broadcasts sent from inside the app arrive.
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        featuredFeedActivity = (FeaturedFeedActivity) getLifecycleActivity();
        featuredFeedId = featuredFeedActivity.getFeaturedFeedId();

        // The topic may be missing from the session, so mFeaturedFeed can be null. Most later uses
        // check it first.
        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        if (mFeaturedFeed != null && mFeaturedFeed.isEnable_search()) {
            setHasOptionsMenu(true);
        }

        // Handler that posts the debounce reset used by playVideo.
        videoPlayHandler = new Handler();

    }

    /**
     * Keeps the host as mActivity. onNewsFeedResponse, updateCardTypes and onTabChanged cast it to
     * FeaturedFeedActivity to read the single feed item it may carry.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Builds the search menu for topics that allow search, and keeps track of which items search
     * hides so they can be restored exactly.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!doShowView) {
            return;
        }
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Records, by position, which items the menu XML leaves hidden before search changes
        // anything.
        invisibleMenuItem.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                invisibleMenuItem.add(i);
            }
        }


        // Expanding search hides every menu item after recording again which ones were already
        // hidden. Collapsing restores only the rest, so items hidden on purpose stay hidden.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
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

                        // Collapsing after a submitted search throws away the filtered results and
                        // reloads page one without a query. The overload used passes a null query,
                        // and searchQuery is cleared first so load-more sends no query either.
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
                            if (isAlive())
                                mLoaderView.setVisibility(View.VISIBLE);
                            requestFeaturedFeedsDetails(false);
                            return true;
                        } else {

                            return true;
                        }
                    }
                });

        // The action view is the support SearchView. It is themed with the client colors here, and
        // its submit and change events come back to this fragment.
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


        // Closing the search view restores the menu items the same way collapsing does, but it
        // does not reload the list.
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

        // If the menu is rebuilt while a query is still held, the query is put back with submit
        // set. That calls onQueryTextSubmit, which fetches the filtered list again.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }

    /**
     * Comes back to the foreground: runs a deferred reload if one is pending, otherwise replays a
     * remembered video, hides the keyboard and re-syncs with the audio player.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // A reload deferred while paused takes priority. The list is cleared, audio stopped and
        // pagination reset so page one is requested, and the rest of onResume is skipped.
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            mLoaderView.setVisibility(View.VISIBLE);
            requestFeaturedFeedsDetails(false);
            return;
        }


        // Replays the video the user started before leaving, but only for a card whose unlock type
        // is 0.
        if (hasVideoPlayed && tempVideoItem != null) {
            if (tempVideoItem.getUnlockType() == 0) {
                playVideo(tempVideoItem);
            }
        }

        if (getLifecycleActivity() != null) {
            KeyBoard.hide(getLifecycleActivity());
        }

        // Re-syncs the cards with the external audio player, which may have changed track while
        // the fragment was hidden.
        getCurrentAAPPlayingSong();
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    /**
     * Applies a new card type filter from the arguments. The list is emptied with audio stopped
     * and pagination reset, then either refilled from the activity's single card or fetched again
     * with the current search text.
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

        // When the host activity was opened for one card, the list shows just that card without
        // any request, and the activity is told the request was made.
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


    /**
     * Saves the first visible row position under listview_position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null)
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
    }



    /**
     * Builds the list, its header and the swipe layout, and wires the scroll, refresh and layout
     * listeners. It then applies the topic theme and hero image and starts loading. Each of these
     * steps relies on mFeaturedFeed and the adapter prepared in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gets the ListView from the layout fragment_list_view.xml
        View inflatedView = inflater.inflate(R.layout.fragment_list_view, container, false);
        // The loader belongs to the activity, and the header placeholders inside it are sized to
        // this fragment's header.
        mLoaderView = featuredFeedActivity.getLoaderView();

        listView = (ListView) inflatedView.findViewById(android.R.id.list);

        // White until updateUiWithTheme or the first page's theme color replaces the background.
        listView.setBackgroundColor(getLifecycleActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        // The CTA list has to be read before getHeaderView, which uses it to decide whether to
        // build the carousel.
        list = ((FeaturedFeedActivity) getContext()).getCtaButtonBeanList();

        fab = (ImageView) inflatedView.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());
        // The primary color from the client settings fills both distance bars.
        final int PRIMARY_COLOR = AppUtils.getObvomexPrimaryColorCms(getContext());
        inflatedView.findViewById(R.id.relative_distance).setBackgroundColor(PRIMARY_COLOR);
        inflatedView.findViewById(R.id.linear_distance).setBackgroundColor(PRIMARY_COLOR);

        AppUtils.setProgressColor(getContext(), inflatedView, com.obvomex.GoodIsTheNewCool.R.id.progressbar);

        // getHeaderView inflates its own copy of this layout and assigns the same fields again.
        // After addHeaderView, those fields refer to the views that are actually in the list.
        View view = View.inflate(getLifecycleActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = view.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = view.findViewById(R.id.item_news_feed_headerView);
        if (featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE)
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        else
            news_feed_list_header_bg_view.setVisibility(View.GONE);

        imgHeroImage = (ImageView) view.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) view.findViewById(R.id.img_overlay);
        imgOverlayImage.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) view.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        listView.addHeaderView(getHeaderView());


        // Header views are added before setAdapter, which ListView required before API 19.
        listView.setAdapter(adapter);
        tvNoContent = (TextView) inflatedView.findViewById(R.id.tvNoContent);
        // Get reference of SwipeRefreshLayout from fragment_list_view.xml
        mSwipeLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swipe_container);
        // 80 dp and 16 dp converted to pixels; at density 2.0 these are 160 and 32. The 80 dp top
        // value also offsets the refresh spinner so it appears lower on the screen.
        int topPadding = (int) (80 * getResources().getDisplayMetrics().density);
        int horizontalPadding = (int) (16 * getResources().getDisplayMetrics().density);
        if (tvNoContent != null) {
            tvNoContent.setPadding(horizontalPadding, topPadding, horizontalPadding, horizontalPadding);
        }
        mSwipeLayout.setProgressViewOffset(false, 0, topPadding);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // Pull-to-refresh stops any running sale timer, empties the list, stops inline audio and
        // resets pagination so getPageNumber returns 1. It then reloads with the current search
        // text.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //pulling to refresh from page 1 must stop thread and play countdown timer again.
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }
                adapter.clear();  // clear the entire lists
                killFeedAudioPlayer();
                adapter.setPagination(null);
                requestFeaturedFeedsDetails(searchQuery, false);

            }
        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);
        // Client setting. When it is true, scrolling down hides the tab bar and the header spacer,
        // and scrolling up shows them again.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        listView.setOnScrollListener(new EndlessScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Scroll direction is judged from the first visible position: a larger value than
                // last time means the user scrolled down. The floating button hides or shows
                // either way.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (isScrollable && null != featuredFeedActivity)
                    {
                        featuredFeedActivity.getTabHostFragment().hideTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);
                    }
                    hideFab();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (isScrollable && null != featuredFeedActivity)
                    {
                        featuredFeedActivity.getTabHostFragment().showTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }
                    showFab();
                }
                mLastFirstVisibleItem = firstVisibleItem;

                // Collect the view holders of visible merchandise items for the sale timer
                if (customRunnable != null) {
                    synchronized (customRunnable.getViewHolderMap()) {
                        customRunnable.getViewHolderMap().clear();

                        // Positions are -1 while the list has no laid-out rows. In that case the
                        // cleared map stays empty.
                        if (listView.getFirstVisiblePosition() == -1 || listView.getLastVisiblePosition() == -1) {
                            return;
                        }
                        // Update tickets timing
                        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                            // Position 0 is the list header, which is not a feed card.
                            if (i != 0) {
                                NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                                if (isMerchandiseItem(newsFeedItem)) {
                                    View tempView = getViewByPosition(i, listView);
                                    // Keyed by list position. The row's tag holds its merchandise
                                    // view holder, which the timer task updates on each tick. The
                                    // map is locked while it is refilled because the task runs on
                                    // the Timer's own thread.
                                    customRunnable.getViewHolderMap().put((int) i, (NewsFeedAdapter.MerchandiseViewHolder) tempView.getTag());

                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);


            }

            // Asks for the next page only when the last response gave a non-blank next link.
            // getPageNumber then reads that link's page parameter.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestFeaturedFeedsDetails(searchQuery, false);
                }
            }
        });

        // Once the tab bar is laid out, its height is copied to the header spacer so the cards
        // start below it. The listener removes itself, so this happens once.
        if (null != featuredFeedActivity) {
            ViewTreeObserver vto = featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        featuredFeedActivity.getTabHostFragment().tabLayout
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        news_feed_list_header_bg_view.getLayoutParams().height = featuredFeedActivity.getTabHostFragment().tabLayout.getHeight();
                    }
                });
            }
        }
        // Applies the topic's hero image, or hides the header images when the topic turns it off,
        // and then applies the topic's colors.
        if (this.mFeaturedFeed != null) {
            if (this.mFeaturedFeed != null && this.mFeaturedFeed.isToggle_hero_image()) {

                // hero image:
                if (!TextUtils.isEmpty(this.mFeaturedFeed.getHeader_image())) {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imgHeroImage.getLayoutParams();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The hero image spans the screen width and is half as tall, so a 1080 px wide
                    // screen gives 1080 by 540. A topic without its own header image uses the
                    // community hero image at the size from the layout.
                    param.height = param.width = width;
                    param.height = width / 2;
                    imgHeroImage.setLayoutParams(param);
                    ImageHelper.displayDefaultImage(this.mFeaturedFeed.getHeader_image(), imgHeroImage);
                } else {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
                }

                // After layout, the loader's header_image placeholder gets the hero image's height
                // and is made invisible, so the loader content lines up below the real header.
                imgHeroImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imgHeroImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View headerImageView = mLoaderView.findViewById(R.id.header_image);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headerImageView.getLayoutParams();
                        param.height = imgHeroImage.getHeight();
                        headerImageView.setLayoutParams(param);
                        headerImageView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // Without a hero image, both images are hidden and the swipe layout is pulled up
                // by 15 px.
                imgHeroImage.setVisibility(View.GONE);
                imgOverlayImage.setVisibility(View.GONE);
                mSwipeLayout.setPadding(0, -15, 0, 0);
            }
            // The client slant setting decides the overlay's visibility here, overriding what was
            // set just above.
            if (AppDelegate.getInstance().getObvomexClient().isEnable_slant())
                imgOverlayImage.setVisibility(View.VISIBLE);
            else
                imgOverlayImage.setVisibility(View.GONE);

            updateUiWithTheme();
        }

        // A host activity opened for one card either asks for server time first, when its intent
        // has GET_TIME, or shows that card alone right away.
        if (mActivity != null && mActivity instanceof FeaturedFeedActivity && ((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("GET_TIME")) {
                requestNewsFeedWithFilterToGetServerTime();
            } else {
                ArrayList<NewsFeedItem> feedList = new ArrayList<>();
                feedList.add(((FeaturedFeedActivity) mActivity).getFeedItem());
                NewsFeedResponse response = new NewsFeedResponse();
                response.setCards(feedList);
                onNewsFeedResponse(response, null, null);
                dismissLoaderView();
                finishRefreshing();
                // If the session has no feed filter for that card's type, the activity is told the
                // request was made.
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeaturedFeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        } else {
            // Otherwise page one is requested, with true passed as isTabSelected.
            requestFeaturedFeedsDetails(true);
        }

        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }

        // Checks whether the user may self-publish, which decides whether the floating button
        // appears.
        requestVerifiedSelfPublishDetail();

        return inflatedView;
    }

    /**
     * Decides whether a card needs sale timer updates. It is true when the product type is one of
     * the three merchandise types and the category is merchandise_item or concert_ticket, or when
     * the product type is ExternalMerchandise whatever the category. For example, a
     * ShopifyMerchandise card with no category gives false. The card's content is read without a
     * null check.
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {

        if (newsFeedItem != null) {
            if (newsFeedItem.getContent().getProductType() != null &&
                    (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                            || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                if (newsFeedItem.getContent().getCategory() != null &&
                        (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                                || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                    return true;
                } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs a request through the general feed endpoint for a host activity opened with one card
     * and the GET_TIME extra. The work happens on a worker thread, and each view change is posted
     * to the UI thread. The host is cast to FeedActivity here.
     */
    private void requestNewsFeedWithFilterToGetServerTime() {
        String latitude = "";
        String longitude = "";

        // Latitude and longitude start as empty strings and become null when the fragment is
        // alive, then take the location's values only if one is known. A detached fragment
        // therefore sends empty strings, and a live one without a location sends null.
        if (isAlive()) {
            Location location = ((FeedActivity) getLifecycleActivity()).getCurrentLocationObject();
            latitude = null;
            longitude = null;
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }
        // A new tag marks this as the newest request, so a slower earlier request stops
        // controlling the empty-state text.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }
        });
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without an access token a warning is shown and the loader hidden. The
                    // finally block still runs after this return.
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    String userAge = null, userGender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dt = DateTime.parse(DateUtils.formatBirthDate
                                            (AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // The age is the whole years from the birth date to now, so a
                            // birthday still to come this year is not counted yet.
                            userAge = Years.yearsBetween(dt, DateTime.now()).getYears() + "";
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                            userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                    // Page one means a fresh list, so the ad cards placed earlier are dropped.
                    String pageNumber = getPageNumber();
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    NewsFeedResponse feedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(),
                            pageNumber, cardTypes, searchQuery, finalLatitude,
                            finalLongitude, userAge, userGender,
                            Constants.IS_AAP_ENABLED,
                            getBaseActivity(),
                            null,
                            null, null);
                    // The fetched cards are only tested for emptiness. On a non-empty page the
                    // list shows the activity's own single feed item, the same as the path without
                    // GET_TIME.
                    List<NewsFeedItem> cards = feedResponse.getCards();
                    if (cards == null || cards.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                                newsFeedItemArrayList.add(((FeedActivity) mActivity).getFeedItem());

                                NewsFeedResponse response = new NewsFeedResponse();
                                response.setCards(newsFeedItemArrayList);

                                onNewsFeedResponse(response, null, null);
                                mLoaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity) mActivity).setRequestApiCalled(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                    // the loader and the empty state are updated in finally
                } finally {
                    // Runs after success, failure and the early return alike. It shows the empty
                    // text only when no card is loaded and this is still the newest request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoaderView.setVisibility(View.GONE);
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag))
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();
    }

    /**
     * The keyboard is hidden each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getLifecycleActivity());
    }

    /**
     * Returns the row view for a list position. Inside the visible window it returns the existing
     * child: with first visible 5 and 4 children, positions 5 to 8 are shown and position 7 maps
     * to child 2. Outside that window the adapter builds a new, detached view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears down what onCreate set up: detaches from the audio player, resets the adapter's styled
     * views, unregisters the receiver and billing listener, and cancels the sale timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayerInterface != null) audioPlayerInterface.removeAudioPlayerCallback(this);
        adapter.resetAdapterToNormalViews();
        try {
            // Unregistering sits in a try block so a receiver or listener that is already gone
            // does not break the teardown. The sale timer is still stopped afterwards.
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (customRunnable != null) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            customRunnable.finishTask();
        }

    }

    /**
     * Works out the page to request from the stored next link. With no pagination it is "1"; with
     * a next link ending in ?page=3 it is "3". Clearing the adapter's pagination before a request
     * is therefore what makes that request start again at page one.
     */
    private String getPageNumber() {
        String pageNumber = "1";
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            pageNumber = uri.getQueryParameter("page");
        }
        return pageNumber;
    }

    /**
     * Sends the like through the activity and redraws only that card's row when the activity
     * reports the updated item.
     */
    private void requestLike(NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                refreshChild(item);
            }
        });
    }

    /**
     * Requests without a search query.
     */
    private void requestFeaturedFeedsDetails(boolean isTabSelected) {
        requestFeaturedFeedsDetails(null, isTabSelected);
    }

    /**
     * Fetches one page of the topic on a worker thread. It first makes sure purchases are known,
     * then either delivers the page at once or parks it until the SKU details for its unpurchased
     * products arrive.
     */
    private void requestFeaturedFeedsDetails(String searchQuery, final boolean isTabSelected) {
        if (tvNoContentIfHeaderShown != null)
            tvNoContentIfHeaderShown.setVisibility(View.GONE);

        // Purchases must be known before a page can mark cards as purchased. The request is parked
        // with its arguments, and onGetPurchases replays it.
        if (!isPurchasesFetched) {
            pendingSearchQuery = searchQuery;
            pendingIsTabSelected = isTabSelected;
            requestFetchPurchases();
            return;
        }

        // Stored so onSkuDetails can pass the same query to onNewsFeedResponse when the SKU answer
        // arrives.
        pendingSearchQuery = searchQuery;
        Location location = ((FeaturedFeedActivity) getLifecycleActivity()).getCurrentLocationObject();
        startRefreshing(isTabSelected);

        // A new tag marks this request as the newest. The worker thread compares its own copy
        // against the field when it finishes.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;

        // The search empty view is detached while loading. onNewsFeedResponse attaches it again
        // only for a search with no results.
        tvNoContent.setVisibility(View.GONE);
        listView.setEmptyView(null);
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }
                    // Age and gender are sent only for a signed-in user who is not a guest; guests
                    // send null for both.
                    String userAge = null, userGender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dt = DateTime.parse(DateUtils.formatBirthDate
                                            (AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // Age counts whole years from the birth date to now.
                            userAge = Years.yearsBetween(dt, DateTime.now()).getYears() + "";
                        }
                        // Gender is lowercased when present; otherwise the raw value, which can be
                        // null, is sent.
                        userGender = AppSession.getInstance().getMainUser().getGender();
                        if (!StringUtils.isBlank(userGender))
                            userGender = userGender.toLowerCase();

                    }
                    String pageNumber = getPageNumber();
                    // Page one means a fresh list, so the ad cards placed earlier are dropped.
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    NewsFeedResponse feedResponse = (NewsFeedResponse) RestContext.getFeaturedFeedsWithFilter(accessToken.getAccessToken(),
                            pageNumber, featuredFeedId, cardTypes, searchQuery, finalLatitude,
                            finalLongitude, userAge, userGender,
                            Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                    List<NewsFeedItem> cards = feedResponse.getCards();
                    // An empty page only hides the loader. The finally block then shows the empty
                    // text if the list is still empty.
                    if (cards == null || cards.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAlive())
                                    mLoaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Only products the user has not bought need price details.
                        listProductId = getListProductId(feedResponse.getCards());

                        // The page is parked before the query starts so the answer, whenever it
                        // comes, finds it.
                        pendingNewsFeedResponse = feedResponse;
                        isCallToOnNewsFeedResponsePending = true;

                        // The page waits for the SKU query, whose answer onSkuDetails turns into a
                        // call to onNewsFeedResponse. The last argument comes from the client's
                        // subscription controls.
                        if (listProductId != null && listProductId.size() > 0)
                            ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken
                                    , listProductId, "inapp"
                                    , AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                        else {
                            // With no products the page is delivered at once, unless a newer
                            // request has replaced requestTag in the meantime.
                            if (currentRequestTag.equals(requestTag))
                                onNewsFeedResponse(feedResponse, searchQuery,null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an exception or the early return, so the loader and refresh
                    // spinner do not stay on screen. The empty text depends on the newest request
                    // only.
                    dismissLoaderView();
                    finishRefreshing();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag))
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Collects the product ids that need SKU details: blank ids and ids already in the purchased
     * map are skipped. For cards with ids "a", "" and "b", where "b" is purchased, the result is
     * ["a"]. Duplicate ids are kept. A null purchased map counts as nothing purchased.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> listNewsFeed) {
        ArrayList<String> prodID = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem mNewsFeedItem : listNewsFeed) {
            String product_id = mNewsFeedItem.getProductId();
            if (product_id != null && !product_id.equals("")) {
                if (purchasedItems == null || !purchasedItems.containsKey(product_id)) {
                    prodID.add(product_id);
                }
            }
        }
        return prodID;
    }
    /**
     * Asks the billing manager for in-app purchases. The answer arrives in onGetPurchases, which
     * resumes the parked page request.
     */
    private void requestFetchPurchases() {
        ((BaseActivity) getBaseActivity()).getBilling().
            requestGetPurchases(billingManagerRequestToken, "inapp");
    }


    /**
     * Can be called from worker threads, because the visibility change is posted to the UI thread.
     */
    private void dismissLoaderView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a fetched page to the list. It attaches SKU details and purchased flags, starts the
     * sale timer for product pages, stores pagination, re-syncs audio, sets the empty and
     * no-result texts, applies the first card's colors and records impressions. It is called from
     * worker threads and from the UI thread, so all view work is posted.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse,
        final String searchQuery, final HashMap<String, CustomSku> hashMapPurchasableItems) {

        // Cleared first so onSkuDetails cannot deliver the same parked page a second time.
        isCallToOnNewsFeedResponsePending = false;
        dismissLoaderView();
        finishRefreshing();

        // The empty text is judged here from the list as it was before the new cards arrive, and
        // judged again once they are added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else
                {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });




        // Impressions for each card's id and type are reported to the analytics manager before the
        // cards are shown.
        if (newsFeedResponse != null && newsFeedResponse.getCards() != null
            ) {

            ArrayList<IdTypePair> idTypePairArrayList = new ArrayList<>();
            for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                idTypePairArrayList.add(new IdTypePair(
                    newsFeedItem.getId(),
                    newsFeedItem.getType()
                ));
            }

            TammAnalyticsManager.callCardImpressionAnalytics(idTypePairArrayList);

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each card gets its SKU, when the query returned one, and its purchased flag from
                // the shared map before it enters the adapter.
                for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                    checkExistingFile(newsFeedItem);
                    String product_id = newsFeedItem.getProductId();
                    if (product_id != null && !product_id.equals("")) {
                        if (hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(product_id)) {
                            newsFeedItem.setSku(hashMapPurchasableItems.get(product_id));
                        }
                    }

                    if (InAppItemsBean.getInstance().getPurchasedItems() != null && InAppItemsBean.getInstance().getPurchasedItems().containsKey(product_id)) {
                        newsFeedItem.setPurchased(true);
                    }
                }

                // Cards are appended, so later pages add to what is already loaded. Callers clear
                // the adapter first when they want a fresh list.
                adapter.addAll(newsFeedResponse.getCards());
                // A page with products replaces any running sale timer with a new one built over
                // the whole item list.
                if (newsFeedResponse.isHasProduct()) {
                    if (customRunnable != null) {
                        customRunnable.finishTask();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                    // offset between the local clock and the device time reported with the response
                    long deviceTime = newsFeedResponse.getDeviceTime();
                    long actual = Calendar.getInstance().getTimeInMillis();
                    // The offset the countdown applies. With a local time of 1,000,500 ms and a
                    // reported time of 1,000,000 ms it is 500 ms.
                    long difference = actual - deviceTime;
                    customRunnable = new SaleTimerTask(getLifecycleActivity(), adapter.getAllItems(), listView, adapter);
                    timer = new Timer();
                    customRunnable.setElapsed_time(difference);
                    // First run at once, then every 1000 ms on the Timer's own thread.
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }
                // The next link stored here is what onLoadMore and getPageNumber read.
                adapter.setPagination(newsFeedResponse.getPagination());
                refreshSong();
                getCurrentAAPPlayingSong();

                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }

                // The no-result text appears only for the first page of a non-blank search, which
                // is recognized by the missing previous link.
                if ((newsFeedResponse.getPagination() == null ||
                    StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) &&
                    !StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) +
                        " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                    listView.setEmptyView(tvNoContent);
                }

                // The first card's theme background color is applied to the list and header. A
                // missing theme or a bad color is logged and the old background stays.
                if(newsFeedResponse.getCards().size()>0) {
                    try {
                        listView.setBackground(
                                new ColorDrawable(
                                        Color.parseColor(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color())
                                )
                        );
                        updateOverlayImageTexture(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color());


                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
                // Impressions are recorded for each card of the page while the flag is false. Only
                // a single-card screen sets the flag, so a topic list records impressions for
                // every page it loads, while a single-card screen records them once.
                if(!isImpressionEventTriggered) {

                    if (((FeaturedFeedActivity)mActivity).getFeedItem()!=null) {
                        isImpressionEventTriggered = true;
                    }
                    for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions",
                                AppUtils.getEventPropsImpressions(mActivity, null, newsFeedItem));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(),null,newsFeedItem);
                    }
                }


                // The slant overlay shows only when slant is enabled, the first card is not a
                // video or metadata is disabled, and the topic has its hero image toggled on with
                // the client slant setting enabled. Otherwise it is hidden. An empty list leaves
                // the overlay as it was.
                if (adapter.getCount()>0) {
                    NewsFeedItem newsFeedItem = adapter.getItem(0);

                    if (AppUtils.isSlantEnabled() && (!newsFeedItem.getType().toLowerCase().equals("video") || !AppDelegate.getInstance().isMetaDataEnabled()))
                    {
                        if(mFeaturedFeed!=null && mFeaturedFeed.isToggle_hero_image() && AppDelegate.getInstance().getObvomexClient().isEnable_slant()) {
                            imgOverlayImage.setVisibility(View.VISIBLE);
                        }
                        else {
                            imgOverlayImage.setVisibility(View.GONE);
                        }
                    } else {
                        imgOverlayImage.setVisibility(View.GONE);
                    }
                }



            }
        });
    }

    /**
     * Applies the topic's colors to the list, dividers, adapter styling, action bar and header
     * overlay. Each color is parsed in its own try block, so one bad value does not stop the rest.
     */
    private void updateUiWithTheme(){

        try {
            listView.setBackground(
                new ColorDrawable(
                    Color.parseColor(mFeaturedFeed.getCard_bg_color())
                )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable listViewDivider = null;
        try {
            // The divider color comes from the topic's background color, drawn over the activity's
            // pattern when it has one. If the color does not parse, the divider is set to null.
            int colorBgNewsFeedFragment = Color.parseColor(mFeaturedFeed.getBackground_color());
            if (featuredFeedActivity.getPattern() != null) {
                listViewDivider = ActionBarUtils.getBgPattern(colorBgNewsFeedFragment, featuredFeedActivity.getPattern());
            } else {
                listViewDivider = new ColorDrawable(colorBgNewsFeedFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setListViewDivider(listViewDivider);

        // Theme info switches the adapter to featured-feed styling and clears its static list of
        // styled text views. Without theme info the adapter goes back to normal views.
        if (mFeaturedFeed.getTheme_info() != null) {
            adapter.setFeedType(NewsFeedAdapter.FeedType.FEATURED_FEED);
            adapter.setThemeAttr(mFeaturedFeed.getTheme_info());
            NewsFeedAdapter.textviews.clear();
        } else {
            adapter.resetAdapterToNormalViews();
        }

        try {
            // A blank header color falls back to the app's default action bar theme.
            if (StringUtils.isBlank(mFeaturedFeed.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mFeaturedFeed.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mFeaturedFeed.getCard_bg_color());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colors the header background and tints the overlay image with one color. Callers wrap it in
     * try blocks because Color.parseColor throws on a malformed or null string.
     */
    private void updateOverlayImageTexture(String colorcode){
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colorcode));
        imgOverlayImage.setColorFilter(Color.parseColor(colorcode));
    }

    /**
     * Spends the card's coin cost and unlocks it. A failed debit shows the response error and
     * changes nothing. The callback returns early if the fragment is no longer alive.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(),
            new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }
                    dismissProgressDialog();
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }
                    MainUser user = AppSession.getInstance().getMainUser();
                    // The unlock is recorded locally first and the server request is sent without
                    // waiting for its result, so the card redraws as unlocked at once.
                    user.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    adapter.notifyDataSetChanged();
                }
        });


    }

    /**
     * Starts redeeming a reward card. The redeem path runs when the card has a prize link but no
     * follow-up link, or when this user's stored redemption count for the card is still below the
     * per-user maximum; otherwise a no-redemptions dialog appears. For example, a maximum of 3
     * with 3 stored and a follow-up link set gives the no-redemptions dialog.
     */
    private void unlockRewardCard(final NewsFeedItem item) {
        MainUser user = AppSession.getInstance().getMainUser();
        final String contentId = String.valueOf(item.getContent().getId());

        if ((StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())))
                || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId) < item.getContent().getMax_redemption_per_user()) {

            // A user who already unlocked the card and has a prize link goes straight to that link
            // without spending coins again.
            if (user.hasUnlockedContent(contentId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {

                openLink(getLifecycleActivity(), item.getContent().getVirtualPrizeUrl(), false, true);

            } else {

                String title = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    title = item.getContent().getInitial_message_title();
                }

                // The client's own name for coins replaces the default label when it is set.
                String coins = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                // When the cost is higher than the balance, the dialog explains the shortfall.
                // With coin purchases enabled it offers a button that opens the coin store in the
                // profile screen; otherwise it offers only OK.
                if (item.getContent().getPointCost() > user.getCoinBalance()) {

                    boolean isPurchaseEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

                    String messageRedeem = "";
                    if (isPurchaseEnabled) {
                        messageRedeem = getString(R.string.message_redeem_reward_not_enough_coins,
                                coins);

                    } else {
                        messageRedeem = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled,
                                coins,coins);

                    }


                    ButtonDialogFragment.Builder dialog = new ButtonDialogFragment
                            .Builder(title, messageRedeem);
                    if (isPurchaseEnabled) {
                        dialog.addButton("buy_coins",
                                getString(R.string.button_buy_more_coins, coins))
                                .addButton("cancel", getString(R.string.button_cancel))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String dialogId, String action) {
                                        if (action.equals("buy_coins")) {
                                            Intent i = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                            i.setAction("show_purchase_coin");
                                            startActivity(i);
                                        }
                                    }
                                });
                    } else {
                        dialog.addButton("ok", getString(R.string.button_ok));

                    }
                    dialog.showDialog(getBaseActivity());

                } else {
                    // NumberFormat follows the device locale, so a cost of 1500 shows as 1,500 in
                    // US English. Card-specific texts from the card's content replace the default
                    // message and button label when they are set.
                    String message = getString(R.string.message_redeem_reward,
                            NumberFormat.getInstance().format(item.getContent().getPointCost()),
                            coins);
                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        message = item.getContent().getInitial_message_description();
                    }

                    String dialogBtn = getString(R.string.button_redeem);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        dialogBtn = item.getContent().getRedeem_button_text();
                    }
                    new ButtonDialogFragment.Builder(title, message)
                            .addButton("redeem", dialogBtn)
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String dialogId, String action) {
                                    if (action.equals("redeem")) {
                                        requestRedeemReward(item);
                                    }
                                }
                            }).showDialog(getLifecycleActivity());

                }
            }
        } else {


            // Shown when the user has used up the redemptions allowed for this card.
            ButtonDialogFragment.Builder dialog = new ButtonDialogFragment
                    .Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));

            dialog.addButton("ok", getString(R.string.button_ok))
                    .setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String dialogId, String action) {
                    if (action.equals("ok")) {

                    }
                }
            });
            dialog.showDialog(getBaseActivity());

        }
    }




    /**
     * All links from this fragment open through AppUtils.openUrl with no extra header bundle.
     */
    private void openLink(Context context, String url, boolean forceExternal, boolean stripStyles) {
        AppUtils.openUrl(context, url, forceExternal, stripStyles, null);
    }


    /**
     * Redeems the reward on the server and then shows the follow-up dialog. The local redemption
     * count and quantity are updated only after the server reports success.
     */
    private void requestRedeemReward(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response response) {
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                // The per-user redemption count goes up when a follow-up link is set or when both
                // links are blank, but not for a card with only a prize link.
                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
                    ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                }
                // Stock is reduced on the local card so the redrawn row shows one fewer item
                // without a refetch.
                item.getContent().decreaseQuantity_availableByOne();

                String title = getString(R.string.title_congrats);
                if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                    title = item.getContent().getFollow_up_message_title();
                }

                String description = getContext().getString(R.string.text_redeem_info);

                // Remaining redemptions are the maximum minus the stored count. With a maximum of
                // 3 and a count of 1, the message states that 2 remain.
                if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0) {
                    description = getContext().getString(R.string.text_redeem_info_no_url, "" + (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))));
                }
                // When no redemptions remain and there is no prize link, the no-redemptions
                // warning is appended to the standard text.
                if (StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) &&
                        (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) == 0
                ) {
                    description = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                }

                // A follow-up description from the card overrides every default text chosen above.
                if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                    description = item.getContent().getFollow_up_message_description();
                }
                String buttonLabel = getString(R.string.button_view_reward);
                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label())) {
                    buttonLabel = item.getContent().getFollow_up_ext_button_label();
                }

                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, description);
                // With neither link there is nothing to open, so only the OK button is offered.
                // Otherwise the redeem button opens the follow-up link, or the prize link when
                // there is no follow-up link.
                if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                    builder.addButton("cancel", getString(R.string.button_ok));
                } else {
                    builder.addButton("redeem", buttonLabel);
                    builder.addButton("cancel", getString(R.string.button_ok));
                }

                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {

                        if (action.equals("redeem")) {
                            if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {
                                openLink(getLifecycleActivity(), item.getContent().getFollow_up_ext_url(), false, true);
                            } else if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {
                                openLink(getLifecycleActivity(), item.getContent().getVirtualPrizeUrl(), false, true);
                            }
                        }
                    }

                });

                builder.showDialog(getLifecycleActivity());


                // Redraws the rows so the reduced quantity shows.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner from any thread, but does nothing once the fragment is no
     * longer alive.
     */
    protected void finishRefreshing() {
        if (!isAlive()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Handles every tap inside a card, choosing what to do by the tapped view's id. Most branches
     * send analytics first and then check access with userHasAccess, which shows the unlock UI and
     * returns false for a locked card, before acting.
     */
    @Override
    public void onClick(View view, Response response, int pos) {
        NewsFeedItem feed = (NewsFeedItem) response;
        // Ad cards get the first chance to handle the click; when they handle it, nothing else
        // runs.
        if (feed.isAdCard() && feed.handleAdCardClick(
                getBaseActivity(), view
        )) {
            return;
        }

        // View ids that share a behavior are grouped into one case. Several groups repeat the same
        // checks in a slightly different order, so a change to one group does not reach the
        // others.
        switch (view.getId()) {
            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.videoLayout:
                // A tapped video card is remembered so onResume can replay it.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video");
                if (hasVideoPlayed)
                    tempVideoItem = feed;
                if (!feed.getType().toLowerCase().equals("video") &&
                        !feed.getType().toLowerCase().equals("audiotrack"))
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                            getContext(), null, feed
                    );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(), null, feed
                );

                if (!userHasAccess(feed)) return;
                // The buy button on an internal merchandise product opens the product screen for
                // signed-in users instead of a link.
                if (view.getId() == R.id.btnBuy && feed.getContent().getProductType() != null && feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && feed.getType().toLowerCase().equals("product")) {
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);

                    return;
                }
                // Audio tracks link to their store page, and other cards use their content url. A
                // blank url ends the click here.
                String url = feed.getType().toLowerCase().equals("audiotrack") ?
                        feed.getContent().getGooglePlayUrl() : feed.getContent().getUrl();

                if (StringUtils.isBlank(url)) {
                    return;
                }
                openLink(getBaseActivity(), url, !feed.getContent().isOpen_externally_on_android(), true);
                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(feed);
                } else if (view.getId() == R.id.btnBuy && feed.getType().toLowerCase().equals("product")) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feed);
                    break;
                } else if (view.getId() == R.id.articleLayout && feed.getType().toLowerCase().equals("article")) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(
                                AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                feed.getType(),
                                "",
                                false,
                                false,
                                7
                        );
                    break;
                }
                break;

            // Audio taps. With the advanced player enabled, the tap opens that player; otherwise
            // the track plays inside the card.
            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:

                if (!userHasAccess(feed)) return;

                if (Constants.IS_AAP_ENABLED) {
                    // Albums and playlists open the full player. A single track is marked as
                    // playing on its card, with every other card paused, before the player opens.
                    if (feed.isAudioAlbum()) {
                        if (getLifecycleActivity() != null)
                            ((BaseActivity) getBaseActivity()).openPlayerForAlbum(feed,
                                    getLifecycleActivity());
                        return;
                    } else if (feed.isAudioPlaylist()) {
                        if (getLifecycleActivity() != null)
                            ((BaseActivity) getBaseActivity()).openPlayerForPlaylist(feed,
                                    getLifecycleActivity());
                        return;
                    } else {
                        roundProgress = (RoundProgress) view.getTag();
                        setAllSongPause(adapter.getAllItems());
                        feed.getContent().setPlaying(true);
                        feed.getContent().setRunningMediaState(true);
                        ApplicationPager.openAdvancedAudioPlayer(
                                getLifecycleActivity(), feed.toBundle()
                        );
                        return;
                    }
                }

                AppUtils.sendEngagedevent(
                        mActivity, null, feed
                );

                // Without the advanced player, the track plays inline inside the card through
                // playFeedAudio.
                playFeedAudio(feed, view, pos);

                break;

            case R.id.btnvote:
                AppUtils.sendEngagedevent(
                        getLifecycleActivity(), null, feed
                );

                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                // An option id of -1 means the user has not picked a poll option yet.
                if (feed.getContent().getChoosen_poll_option_id() != -1)
                    requestPollsVote(feed);
                else
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);

                break;

            case R.id.tv_comment:
            case R.id.ivComment:
            case R.id.btnJoinLiveChat:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;
                // Comment and live chat taps go through checkStatusForLiveChat, which decides
                // between the discussion and an ended-chat dialog.
                checkStatusForLiveChat(feed);
                break;

            case R.id.btnviewDetail:
                // The progress dialog is shown first, so each early exit below dismisses it. On
                // the main path getDealDetail dismisses it from its worker thread.
                showProgressDialog(R.string.dialog_msg_wait);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        mActivity,
                        null, feed
                );

                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess(feed)) {
                    dismissProgressDialog();
                    return;
                }

                // Expiry and sold-out states known on the device are checked before any request.
                // getDealDetail checks sold-out again against the server's answer.
                if (feed.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getDeal_expired_text());
                    return;
                }

                if (feed.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getSold_out_text());
                    return;
                }

                getDealDetail(feed);
                break;

            case R.id.ivImage_thumb:
            case R.id.ivImage:
            case R.id.ivVideoPlayerState:
            case R.id.video_layout:
                // Unlike the first group, this one remembers the card whatever its type, but
                // onResume replays it only when hasVideoPlayed is true.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video");
                tempVideoItem = feed;

                // Movies, episodes, extras and videos skip these analytics here.
                if (!feed.getType().toLowerCase().equals("video") && !feed.getType().toLowerCase().equals("seasonextra") && !feed.getType().toLowerCase().equals("episode") && !feed.getType().toLowerCase().equals("movieextra") && !feed.getType().toLowerCase().equals("movie")) {

                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                            getContext(), null, feed
                    );

                    AppUtils.sendEngagedevent(
                            getLifecycleActivity(),
                            null, feed
                    );
                }

                if (!userHasAccess(feed)) return;

                // VR photos open the cardboard viewer with the large image and the client's
                // display settings.
                if (feed.getContent().isVr_photo()) {
                    Intent i = new Intent(
                            getLifecycleActivity(),
                            CardBoardInfoActivity.class
                    );
                    i.putExtra("is_vr_image_enabled", true);
                    i.putExtra("extra_card_id", feed.getId());
                    i.putExtra("vr_video_file_title", feed.getContent().getTitle());
                    i.putExtra("vr_pano_image_url", feed.getAftyDiscussionImageUrlForLargePhoto());
                    AppUtils.setExtraIntentInVR(i, getContext());

                    ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();

                    if (obvoMexClient != null) {
                        i.putExtra(
                                "app_theme_color",
                                obvoMexClient.getAppThemeColor()
                        );

                        i.putExtra(
                                "vr_alert_icon",
                                obvoMexClient.getVr_alert_icon()
                        );

                        i.putExtra(
                                "vr_alert_description",
                                obvoMexClient.getVr_alert_description()
                        );

                        i.putExtra(
                                "extra_avtar_image_shape",
                                obvoMexClient.getShape().toString()
                        );
                    }

                    startActivity(i);
                    return;
                }

                // Movies, videos and social items each have their own player path and end the
                // click.
                if (feed.getType().toLowerCase().equals("movie")) {
                    AppUtils.playVideoForMovies(
                            0, feed,
                            getLifecycleActivity(),
                            this, null
                    );
                    return;
                }

                if (feed.getType().toLowerCase().equals("video")) {
                    playVideo(feed);
                    return;
                }

                if (feed.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(feed);
                    return;
                }

                // A feed filter that does not lock photos to their content lets the image open
                // full screen; child card type 1 shows the card image instead of the large photo.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(
                        feed.getType()
                );

                if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                    Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intent);
                    break;
                } else if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                    // Comics and articles open their url, or their internal content in an in-app
                    // web view. Opening an article first asks for a coin reward, subject to the
                    // daily limit in rewardCoins.
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                    } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        Bundle mBun = new Bundle();
                        mBun.putBundle("newsfeeditem", feed.toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), mBun);
                        return;
                    }
                    break;
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null && (feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                    // Internal and store merchandise products open the product screen for
                    // signed-in users; store products also send an interaction event.
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                                getContext(), null, feed
                        );
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);
                    break;
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && (feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") || feed.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);
                    break;
                }
                // Any other card type opens its content url when it has one.
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()))
                    openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                break;


            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;

                // CTA buttons on gallery, GIF, photo and video cards open the card's configured
                // link after the access check.
                AppUtils.openUrlOnCtaClick(mActivity, feed);
                break;

            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;

                // The gallery screen gets a theme built from the card's own colors, with the
                // content id set on it.
                GalleryDetailTheme theme = new GalleryDetailTheme(
                        feed.getContent().getGallery_header_title(),
                        feed.getContent().getBackground_color(),
                        feed.getContent().getText_color(),
                        feed.getContent().getHeader_background_color(),
                        feed.getContent().getGrid_button_pressed_color(),
                        feed.getContent().getHeader_text_color(),
                        feed.getContent().getList_seperator_color(),
                        feed.getContent().getMessage_bubble_color(),
                        feed.getContent().getMessage_text_color()
                );

                theme.set_id(feed.getContent().getId());

                Intent intent = new Intent(getLifecycleActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                intent.putExtra("is_commenting_enabled", feed.isCommentingOn());
                getLifecycleActivity().startActivity(intent);
                break;

            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;
                break;

            case R.id.btn_download:
                if (userHasAccess(feed))
                    downloadSong(feed);
                break;

            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning())
                    requestLike(feed);
                break;

            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // The favorite icon toggles: it adds the card when it is not a favorite and
                    // removes it when it is.
                    if (!feed.is_favorite())
                        requestFavorite(getLifecycleActivity(), feed);
                    else
                        requestUnFavorite(feed);
                }
                break;

            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(feed, listView, view);
                break;

            case R.id.btnReward:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (getBaseActivity().checkGuestUserWithWarning())
                    unlockRewardCard(feed);
                break;

            case R.id.btnCallToActionViewSeries:
                if (!userHasAccess(feed)) return;
                // The series button opens the season list when the client enables that page, and
                // otherwise starts the series player directly.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled())
                    ShowsListActivity.start(
                            getLifecycleActivity(), 11, feed
                    );
                else
                    try {
                        AppUtils.playVideoForMoviesAndSeries(
                                "shows",
                                feed.getContent().getId(),
                                0,
                                null,
                                getLifecycleActivity(),
                                this,
                                feed.getDisplayTitle(getContext()),
                                null
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;

            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;
                AppUtils.openPopupAddToPlaylist(getLifecycleActivity(), feed, false, null);
                break;

            case R.id.btnCompleteQuiz:
                // This button only warns when the quiz is already unlocked and has no instant
                // reward; otherwise the tap does nothing more here.
                boolean isQuizUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (isQuizUnlocked && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;

            case R.id.btnListenToPlaylist:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                if (!userHasAccess(feed)) return;

                if (feed.isAudioAlbum()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getBaseActivity()).openPlayerForAlbum(feed,
                                getLifecycleActivity());
                    return;
                } else if (feed.isAudioPlaylist()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getBaseActivity()).openPlayerForPlaylist(feed,
                                getLifecycleActivity());
                    return;
                }
                break;

            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                //If card is already unlock then we need to block go further
                boolean isLock = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));

                // A quiz already unlocked without an instant reward cannot be taken again.
                if (isLock && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                Intent startQuiz = new Intent(
                        getLifecycleActivity(),
                        QuizFlowActivity.class
                );

                // The card is handed to the quiz screen as JSON.
                startQuiz.putExtra(
                        "extra_quiz_feed_item", ConversionHelper.objectToJson(feed)
                );

                startActivity(startQuiz);
                break;

            case R.id.layout_who_view:
                WhoWatchedActivity.start(
                        getLifecycleActivity(), feed
                );
                break;

            case R.id.cardLayout:
            case R.id.articleLayout:
            case R.id.btnCallToAction:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                // Challenges need a signed-in user, checked before the general access check.
                if (feed.getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                if (feed.getType().toLowerCase().equals("clientchallenge")) {
                    boolean isUnlockChallenge = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));
                    // hasUserHaveAttempts gives a code: 2 shows the daily-limit warning, and 1
                    // shows the already-completed warning unless instant rewards are enabled. Any
                    // other code opens the challenge.
                    int challengeType = AppSession.getInstance().getMainUser().hasUserHaveAttempts(feed.getId(),
                            feed.getContent().getPer_user_daily_participation_cap(),
                            feed.getContent().getPer_user_participation_cap());

                    if (isUnlockChallenge && challengeType == 2) {
                        String warning = getString(R.string.warning_challenge_complete_per_day);
                        getBaseActivity().showWarningDialog(warning);
                        return;
                    } else if (isUnlockChallenge && challengeType == 1 && !feed.getContent().isInstantRewardEnable()) {
                        String warning = getString(R.string.message_challenge_already_completed);
                        if (!StringUtils.isBlank(feed.getContent().getAlert_description()))
                            warning = feed.getContent().getAlert_description();
                        getBaseActivity().showWarningDialog(warning);
                        return;
                    }

                    Intent startChallenge = new Intent(
                            getLifecycleActivity(),
                            ChallengeDetailActivity.class
                    );

                    startChallenge.putExtra(
                            "challenge_detail_fragment_challenge",
                            ConversionHelper.objectToJson(feed)
                    );

                    startActivity(startChallenge);
                } else if (view.getId() == R.id.btnCallToAction && feed.getType().toLowerCase().equals("article")) {
                    // The call-to-action button on an article opens the article screen directly.
                    ApplicationPager.openArticle(mBaseActivity, feed);
                } else if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            getBaseActivity().rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                        break;
                    } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        Bundle mBun = new Bundle();
                        mBun.putBundle("newsfeeditem", feed.toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), mBun);
                        return;
                    }
                } else {
                    // Any remaining card type opens its discussion.
                    openDiscussion(feed, false);
                }
                break;
        }
    }


    /**
     * Long press on the like icon opens the reaction picker. It works only with the client's
     * improvised likes enabled and only on the like icon; any other view returns false.
     */
    @Override
    public boolean onLongClick(View v, Response response, int position) {
        if (getContext() == null) {
            return false;
        }

        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }

        switch (v.getId()) {
            case R.id.ivLike:
                MainUser mainUser = AppSession.getInstance().getMainUser();

                // When feed comments are VIP-only and the user is not VIP, the membership popup
                // appears instead of the picker.
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
                        && mainUser != null && !mainUser.isObvoMexVip()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else if(getBaseActivity().checkGuestUserWithWarning() && response instanceof NewsFeedItem){
                    showLikePopup(v, (NewsFeedItem) response);
                }
                // The long press on the like icon counts as handled whether or not a popup was
                // shown.
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the reaction picker anchored on the like icon and applies the chosen reaction locally
     * before sending it.
     */
    private void showLikePopup(final View anchorView, final NewsFeedItem item) {

        if (getLifecycleActivity() == null || getLifecycleActivity().isDestroyed()) {
            return;
        }

        AppUtils.showLikePopup(getContext(), anchorView, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType likeType) {
                // The icon switches to the chosen reaction at once, before the server answers.
                if (anchorView instanceof ImageView) {
                    ((ImageView) anchorView).clearColorFilter();
                    ((ImageView) anchorView).setImageResource(likeType.getIconRes());
                }

                LikeType currentType = item.getLikeType();
                // A first like sets the type, adds to its count and sends the like. Changing
                // reaction moves one count from the old type to the new one: liked with love,
                // choosing haha takes one from love and adds one to haha. Choosing the same
                // reaction again does nothing.
                if (item.getHas_liked() != 1) {
                    item.setLikeType(likeType);
                    item.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                    requestLike(item);
                } else if (currentType != likeType) {
                    item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                    item.setLikeType(likeType);
                    item.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                    requestLike(item);
                }
            }
        });
    }





    /**
     * Both favorite requests go through the activity and redraw only this card's row afterwards.
     */
    private void requestFavorite(Context context, final NewsFeedItem item) {
        getBaseActivity().requestFavorite(context, item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                FeaturedFeedFragment.this.refreshChild(item);
            }
        });
    }

    private void requestUnFavorite(final NewsFeedItem item) {
        getBaseActivity().requestUnFavorite(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                FeaturedFeedFragment.this.refreshChild(item);
            }
        });
    }

    /**
     * Decides what a comment or live chat tap opens. A card without a live chat opens the
     * discussion. A chat marked active is checked with the server on a worker thread: if it is
     * still active, its own host ends it and anyone else opens the discussion. Otherwise the card
     * is marked ended and a dialog offers the discussion.
     */
    private void checkStatusForLiveChat(final NewsFeedItem item) {
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }
                        final Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), item.getContent().getId() + "");
                        if (!response.isSuccess()) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.live_chat_msg));
                            return;
                        }
                        LiveChatStatusResponse liveChatStatusResponse = (LiveChatStatusResponse) response;
                        if (liveChatStatusResponse != null) {
                            boolean isStillActive = liveChatStatusResponse.getStatus();
                            if (isStillActive) {
                                if (AppUtils.isSameUser(getGroup(item))) {
                                    endChat(item);
                                    return;
                                } else {
                                    if (!commentClicked)
                                        openDiscussion(item, isStillActive);
                                }
                            } else {
                                // The card is remembered so the dialog's OK button can open its
                                // discussion through onDialogAction.
                                mChatItem = item;
                                item.getContent().setTitle(liveChatStatusResponse.getTitle());
                                item.getContent().setStatus(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                showDialog(getString(R.string.msg_live_chat_end));
                            }
                        }
                        dismissProgressDialog();
                    }
                }).start();
            } else {
                mChatItem = item;
                showDialog(getString(R.string.msg_live_chat_end));
            }
        } else {
            if (!commentClicked)
                openDiscussion(item, false);
        }
    }

    /**
     * Returns null once the fragment is no longer alive.
     */
    private Group getGroup(NewsFeedItem item) {
        if (isAlive()) {
            return getBaseActivity().getGroup(item, this);
        }
        return null;
    }

    /**
     * Opens the card's discussion through the activity and redraws the row when it reports
     * changes. When guest settings exist and isShow_comment() is true, it returns without opening
     * anything.
     */
    private void openDiscussion(final NewsFeedItem item, boolean isStillActive) {

        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null) {
            if (AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
                return;
            }
        }
        if (isAlive()) {
            getBaseActivity().openDiscussion(item, isStillActive, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem item) {
                    refreshChild(item);
                }
            });
        }
    }

    @Override
    public void onGroupLiveChat(Bundle bundle) {
        startLiveVideoChat(bundle);
    }

    private void startLiveVideoChat(Bundle bundle) {
        ApplicationPager.openVideoLiveChat(getLifecycleActivity(), bundle);
    }

    private NewsFeedItem mChatItem;

    /**
     * The dialog reports its buttons to this fragment's onDialogAction, which relies on mChatItem
     * having been set first.
     */
    private void showDialog(String message) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, ButtonDialogFragment.class.getSimpleName());
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getLifecycleActivity());
    }

    @Override
    public void onDialogAction(String dialogTag, String buttonId) {
        if (StringUtils.isBlank(buttonId))
            return;

        // Only the OK button acts: it sends analytics and opens the discussion of mChatItem,
        // unless a group open is pending.
        if (!buttonId.equals("cancel")) {
            if (buttonId.equals("ok")) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().
                        sendInteractionEvent(getContext(), null, mChatItem);
                AppUtils.sendEngagedevent(getLifecycleActivity(), null, mChatItem);
                if (!commentClicked)
                    openDiscussion(mChatItem, false);
            }
        }
    }

    /**
     * Ends the live chat on a worker thread. On success the chat's status is checked again through
     * checkStatusForLiveChat, which updates the card and dialogs.
     */
    private void endChat(final NewsFeedItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                // The last argument is 5 for live video chat cards and 4 otherwise; the other
                // arguments are fixed values.
                Response response = RestContext.endChat(accessToken.getAccessToken(), "0", item.getContent().getId() + "", false, false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);
                if (!response.isSuccess()) {
                    showResponseError(response);
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    checkStatusForLiveChat(item);
                }
            }
        }).start();
    }

    /**
     * Plays a video card. It clears the replay flag, asks for a signed-in user's watch reward, and
     * then either opens the discussion for live commenting, the normal player, or the VR viewer.
     */
    private void playVideo(final NewsFeedItem item) {
        hasVideoPlayed = false;
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);
        }

        AppUtils.attachAmplitudeAnalyticsVideo(item);

        String videoUrl = item.getContent().getUrl();
        // Videos with live commenting play inside the discussion screen rather than a player.
        if (item.getContent().isLive_commentingEnable()) {
            openDiscussion(item, false);
        } else if (!item.getContent().isVREnabled()) {
            // A second tap within a second of opening the player is ignored; videoPlayerRunnable
            // clears the guard 1000 ms later.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(item, getLifecycleActivity(), this);
            }
        } else {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;

            AppDelegate.getInstance().getGoogleAnalyticsProvider().
                    sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + item.getContent().getId());
            AppUtils.sendEngagedevent(getLifecycleActivity(), null, item);
            ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
            boolean isVideoLiveStreaming = item.getContent().isEnable_live_streaming();
            final Intent intent;
            intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
            intent.putExtra("extra_vr_video_url", videoUrl);
            intent.putExtra("vr_thumbnail_url", item.getContent().getImages().getThumbnail().getOriginalUrl());

            intent.putExtra("vr_video_file_title", item.getContent().getTitle());
            intent.putExtra("extra_card_id", item.getId());
            intent.putExtra("extra_stereoscopic_url", item.getContent().getStereoscopic_url());
            intent.putExtra("vr_description", item.getContent().getCaption());
            intent.putExtra("is_live_streaming", isVideoLiveStreaming);
            // The VR screen gets the topic header color, or #000000 when no topic is loaded.
            intent.putExtra("primary_color", mFeaturedFeed != null?mFeaturedFeed.getHeader_theme_color():"#000000");
            intent.putExtra("extra_avtar_image_shape", AppSession.getInstance().getObvoMexClient().getShape().toString());
            intent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            intent.putExtra("client_name", getString(R.string.client_name));
            intent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(intent, getContext());
            // A missing linked audio card is passed as id 0.
            if (item.getVr_linking_card() == null || item.getVr_linking_card().getAudio_card() == 0) {
                intent.putExtra("audio_card_id", 0);
            } else {
                intent.putExtra("audio_card_id", item.getVr_linking_card().getAudio_card());
            }
            if (item.getThemeInfo() != null && item.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", item.getThemeInfo().getLogo_image());
                intent.putExtra("extra_feed_topic_id", item.getThemeInfo().getId());
            }
            if (client != null) {
                intent.putExtra("live_streaming_icon", client.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", client.getVr_alert_icon());
                intent.putExtra("vr_alert_description", client.getVr_alert_description());
            }
            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            startActivity(intent);
        }
    }

    /**
     * Sends the chosen poll option, copies the returned percentages onto the card, marks the card
     * unlocked, then reports completion and refreshes the card. Each failure step dismisses the
     * progress dialog and shows the error.
     */
    private void requestPollsVote(final NewsFeedItem item) {


        final long contentId = item.getContent().getChoosen_poll_option_id();

        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        RestContext.pollsVotyeAsync(contentId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    getBaseActivity().showResponseError(response);
                    return;
                } else {
                    final PollsOption pollsOptionResponse = (PollsOption) response;
                    // Copy the updated vote percentages onto the card's own options
                    HashMap<String, Integer> tempMap = new HashMap();
                    // Percentages are mapped by option id. Options missing from the response keep
                    // their old percentage.
                    for (int iterator = 0; iterator < pollsOptionResponse.getOptions().size(); iterator++) {
                        tempMap.put(((PollsOptionContent) pollsOptionResponse.getOptions().get(iterator)).get_id(), ((PollsOptionContent) pollsOptionResponse.getOptions().get(iterator)).getPercentage());
                    }
                    for (int iterator = 0; iterator < item.getContent().getOptions().size(); iterator++) {
                        if (tempMap.containsKey(((PollsOptionContent) item.getContent().getOptions().get(iterator)).get_id())) {
                            ((PollsOptionContent) item.getContent().getOptions().get(iterator)).setPercentage(tempMap.get(((PollsOptionContent) item.getContent().getOptions().get(iterator)).get_id()));
                        }
                    }
                    final MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The card is recorded as unlocked locally before the completion request, so a
                    // failure there still leaves it unlocked on the device.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));

                    // The completion response updates the user's attempt counts, and the chosen
                    // option is saved per user and card.
                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showResponseError(response);
                                return;
                            }
                            FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                            mainUser.setUser_attempts(feedCompletionResponse.getUser_attempts());
                            AppSession.getInstance().setMainUser(mainUser);
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), contentId);
                            dismissProgressDialog();
                            // Only this card's row is redrawn once the vote completes.
                            refreshSingleFeedCard(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
                        }
                    });
                }
            }
        });


    }

    /**
     * Returns true when the card may be opened. For a locked card it shows the matching unlock UI
     * to a signed-in user and returns false. A guest tapping content restricted by age or gender
     * gets the result of the guest warning check.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        if(item == null){
            return false;}
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }

        // The saved feed item in shared preferences is removed on each check that gets past the
        // guest test.
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        // Each listed unlock type shows its own unlock path and returns false; any other type
        // counts as open.
        switch (unlockType) {
            case 4:
            case 7:
            case 10:
                // Membership popup carrying the card's access details
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    Bundle bundle = new Bundle();
                    AccessControlBean cardPrice = AccessControlBean.from(item);
                    bundle.putParcelable("access_control_bean", cardPrice);
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .withExtras(bundle)
                            .enableCloseButton(true)
                            .show();
                }
                // The popup is the whole action for these types, so the tap stops here; the user
                // taps again once unlocked.
                return false;
            case 2:
            case 8:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;
            case 3:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
                }
                return false;
            case 6:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    // A card without SKU details triggers a new query for the products that lacked
                    // them, and onSkuDetails then attaches the SKUs.
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(),AccessControlBean.from(item));
                    }
                }
                return false;
            case 11:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Queries SKU details again for the products that had none, flagging the query so onSkuDetails
     * treats the answer as a retry and not as a page load.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

  /**
   * Full-screen dialog offering one product at its SKU price. Buying starts a purchase with the
   * billing manager; the result comes back through onPurchase or onPurchaseError.
   */
  public void showInAppPurchasePopup(final CustomSku sku) {
    final Dialog inAppDialog = new Dialog(getBaseActivity());
    inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    inAppDialog.setContentView(R.layout.dialog_inapp_purchase);

    Window window = inAppDialog.getWindow();

    window.setGravity(Gravity.CENTER);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(window.getAttributes());
    //This makes the dialog take up the full width
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    inAppDialog.show();

    TextView inappTitle = inAppDialog.findViewById(R.id.inapp_pop_up_text);
    LinearLayout rootLayout = inAppDialog.findViewById(R.id.emoji_root_layout);
    rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    Button buttonBuyInApp = inAppDialog.findViewById(R.id.button_buy_inapp);

    if (null != sku) {
      inappTitle.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
    }
    buttonBuyInApp.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The billing SkuDetails is rebuilt from the CustomSku's Gson JSON. Its constructor throws
        // JSONException when that JSON cannot be read, and the dialog closes either way.
        try {
          if (null != sku) {
            ((BaseActivity)getBaseActivity()).getBilling()
                      .requestPurchase(billingManagerRequestToken,new SkuDetails(new Gson().toJson(sku)), "inapp");
          }

        } catch (JSONException e) {
                e.printStackTrace();
              }
        inAppDialog.dismiss();
      }
    });

    Button buttonCancel = inAppDialog.findViewById(R.id.button_cancel_inapp);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        inAppDialog.dismiss();
      }
    });
  }

  /**
   * Overload that passes 0 for the cau argument.
   */
  private void rewardCoins(double coins, String contentType, String contentAction,
                           boolean shouldUnblockContent, boolean isAutoReward, int cmsId) {
    rewardCoins(coins, 0, contentType, contentAction, shouldUnblockContent, isAutoReward, cmsId);
  }

  /**
   * Credits coins for an action, limited on the device. Guests and a missing user get nothing.
   * Product and article rewards use per-day counters stored in SharedPref, and video rewards are
   * spaced by the stored time of the last video reward.
   */
  private void rewardCoins(double coins, int cau, String contentType, String contentAction,
                           boolean shouldUnblockContent, boolean isAutoReward, int cmsId) {
    if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
      return;
    }

    String todaysDate = DateUtils.getTodayDate();
    // Product and article rewards are limited to two per day
    if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
      // A stored date that differs from today resets both counters and stores today. Example: with
      // 2 article rewards on the stored day the call returns; on the next day the counters reset
      // and the article counter becomes 1.
      if ((SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && todaysDate.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate()))) {
        if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2 || contentType.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2) {
          return;
        }
      } else {
        SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(todaysDate);
        SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
        SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
      }
      // The counter goes up before the server call and is not rolled back if that call fails.
      if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() < 2) {
        SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount() + 1);
      } else if (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {
        SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount() + 1);
      }


    } else if ((!shouldUnblockContent) && (contentType.toLowerCase().equals("video") ||
        (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) {
      // Video rewards, including social items whose action is video, need the helper's time check
      // against the last stored video reward to pass. Calls that unblock content skip this check.
      if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward()))
        return;

      long timeofVideoReward = System.currentTimeMillis();
      SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(timeofVideoReward);
    }
    // The local counters above are already updated whatever this request's result is; a failed
    // request only shows an error.
    CoinManager.incrementUserBalanceAsync(coins, cau, isAutoReward, cmsId, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
      @Override
      public void onResult(Response item) {
        if (!isAlive())
          return;
        if (!item.isSuccess()) {
          getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
          return;
        }
      }
    });
  }

  /**
   * Starts a search. The list is emptied with audio stopped and pagination reset, the loader is
   * shown, and page one is requested with the query.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    isSearched = true;
    // A search started elsewhere in the app expands the search view and shows the text without
    // submitting it again, then clears that flag.
    if (ObvomexPrefs.getAppPrefs(getLifecycleActivity()).isFromOutsideSearch()) {
      MenuItemCompat.expandActionView(searchMenuItem);
      searchView.setQuery(query, false);
      ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeKeyIsFromOutsideSearch();
    }
    searchView.clearFocus();

    // Page info is reset as well as pagination, so the search starts a fresh list.
    if (adapter != null) {
      adapter.clear();
      killFeedAudioPlayer();
      adapter.setPagination(null);
      adapter.setPageInfo(null);
      adapter.notifyDataSetChanged();
    }
    searchQuery = query;
    if (isAlive()) {
      mLoaderView.setVisibility(View.VISIBLE);
    }
    requestFeaturedFeedsDetails(query, false);
    return true;
  }

  /**
   * Keeps searchQuery in step with the typed text, so refresh and load-more use it even before it
   * is submitted. Returning false leaves the SearchView's default handling in place.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    searchQuery = query;
    return false;
  }

  /**
   * Handles a social item according to its action. A link or photo opens the image viewer when
   * photos are not locked to content, and otherwise opens its url, which that path also requires
   * coin settings to be present for. A video rewards coins when coin settings exist, then opens
   * its url.
   */
  private void playVideoSocial(NewsFeedItem feedItem) {
    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());

    if (feedItem.getContent().getAction().equalsIgnoreCase("link")) {
      if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
        Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
        imageIntent.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
        startActivity(imageIntent);
      } else {
        if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())
            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
        }
      }
    } else if (feedItem.getContent().getAction().equalsIgnoreCase("video")) {
      if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feedItem.getType(), feedItem.getContent().getAction(), false, false, 6);
        }
        openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
      }

    } else if (feedItem.getContent().getAction().equalsIgnoreCase("photo")) {
      if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
        Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
        imageIntent.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
        startActivity(imageIntent);
      } else {
        if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())
            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
        }
      }
    }
  }

  // Beginning of billing Related implementation.

  @Override
  public void onPurchase(Purchase purchase) {
    if (purchase == null) return;

    ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
    if (purchase != null && adapter != null) {
      String productId = purchase.getSkus().get(0);
      addPurchasedInformationToList(purchase);
      addPurchasedProductInPurchasedList(productId);
    }
  }

  /**
   * Adds a placeholder CustomSku holding only the id. An id already present is left alone, and
   * nothing happens before purchases have been fetched.
   */
  private void addPurchasedProductInPurchasedList(String productId) {
    if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
      HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

      if (!purchasedItems.containsKey(productId)) {
        purchasedItems.put(productId, new CustomSku(productId));
      }
    }
  }

  /**
   * The billing response code is not shown; every failure shows the same message.
   */
  @Override
  public void onPurchaseError(int responseCode) {
    getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
  }

  /**
   * Receives SKU details for either a retry or a page load. A retry attaches the SKUs to the
   * loaded cards, or shows an error when none came back. A page load delivers the parked page,
   * with SKUs when there are any.
   */
  @Override
  public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
    if (isFetchingSkuDetailAgain) {
      isFetchingSkuDetailAgain = false;
      if (skuDetailsList == null) {
        showErrorIAPFetch();
        return;
      } else if (skuDetailsList.size() == 0) {
        showErrorIAPFetch();
        return;
      }

      List<CustomSku> list = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>)skuDetailsList);
      updateNewsFeedItems(list);
      return;
    }

    // For a page load, a null or empty answer marks the page's product ids as lacking SKUs and
    // delivers the page without prices.
    List<CustomSku> list = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>)skuDetailsList);
    if (skuDetailsList == null && isCallToOnNewsFeedResponsePending) {
      if (listProductId != null && listProductId.size() > 0) {
        arrayListProductIdNotHavingSku.addAll(listProductId);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,null);
    } else if (skuDetailsList.size() == 0) {
      if (listProductId != null && listProductId.size() > 0) {
        arrayListProductIdNotHavingSku.addAll(listProductId);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,null);
    }else {
      // SKU details are keyed by product id so onNewsFeedResponse can attach them card by card.
      HashMap<String, CustomSku> customSkuHashMap = new HashMap<>();
      for (CustomSku customSku : list) {
        customSkuHashMap.put(customSku.getSku(), customSku);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,customSkuHashMap);
    }
  }

  private void showErrorIAPFetch() {
    getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
  }

  /**
   * Attaches retried SKU details to every unpurchased card whose product id has one, then redraws.
   */
  private void updateNewsFeedItems(List<CustomSku> list) {
    if (list == null) return;

    HashMap<String, CustomSku> customSkuHashMap = new HashMap<>();
    for (CustomSku customSku : list) {
      customSkuHashMap.put(customSku.getSku(), customSku);
    }
    List<Response> responses = adapter.getAllItems();
    for (Response response : responses) {
      NewsFeedItem newsFeedItem = (NewsFeedItem)response;
      if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased() && customSkuHashMap.containsKey(newsFeedItem.getProductId())) {
        newsFeedItem.setSku(customSkuHashMap.get(newsFeedItem.getProductId()));
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Stores the purchased items for the whole app, then replays the page request that was waiting
   * for them with its saved arguments.
   */
  @Override
  public void onGetPurchases(HashMap<String, CustomSku> skuHashMap) {
    InAppItemsBean.getInstance().setPurchasedItems(skuHashMap);
    isPurchasesFetched = true;

    requestFeaturedFeedsDetails(pendingSearchQuery, pendingIsTabSelected);
  }

  /**
   * Marks the first loaded card for the purchased product as purchased and records purchase
   * analytics for it.
   */
  private void addPurchasedInformationToList(Purchase purchase) {
    String productId = purchase.getSkus().get(0);
    String transactionId = purchase.getOrderId();
    List<Response> responses = adapter.getAllItems();
    for (Response response : responses) {
      NewsFeedItem newsFeedItem = (NewsFeedItem)response;

      if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {

        // analytics
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD,
                newsFeedItem.getContent().getTitle());

        // The charged event uses the card's SKU price and currency, with the order id as the
        // transaction id.
        AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                AppUtils.getChargedDetail(newsFeedItem.getSku().getPriceAmount(), newsFeedItem.getSku().getPrice_currency_code(), "Android Play Store", transactionId),
                AppUtils.getItemDetail("Feed Card Purchase", newsFeedItem.getDisplayTitle(getContext()), 1, null)
        );

        newsFeedItem.setPurchased(true);
        adapter.notifyDataSetChanged();
        // Only the first matching card is updated here; updateNewsFeedForPurchasedProduct covers
        // every matching card.
        break;
      }
    }
  }

  /**
   * Start of AAP callbacks
   */

  private void setAllSongPause(List<Response> responses) {
    for (int i = 0; i < responses.size(); i++) {
      NewsFeedItemContent content = ((NewsFeedItem)responses.get(i)).getContent();
      content.setPlaying(false);
      content.setRunningMediaState(false);
    }
  }

  /**
   * When the player's progress dialog closes, the card is marked playing again.
   */
  @Override public void onDissmissProgress() {
    onSongResume();
  }

  /**
   * Stores the track length in tenths of a second, so 185,000 ms becomes 1850, and gives it to the
   * playing card when its index is valid.
   */
  @Override public void onPreparedAudio(Audio audio,int duration) {
      songTotalDuration = (duration/100);
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
  }

  @Override public void onPlayingNextSong(int newPlayingTrackIndex) {
    // Only acts when the player was started from a card. The old card is paused, every card
    // cleared, and the new track's card marked by finding its position in this list.
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (currentPlayingSongIndex != -1) {
        if ( currentPlayingSongIndex > adapter.getCount() - 1){
          return;}
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
      }
      try{
        setAllSongPause(adapter.getAllItems());
        currentPlayingSong = ((NewsFeedItem)audioPlayerInterface.getOriginalPlaylist().get(newPlayingTrackIndex));
        // If any lookup here fails, such as a track that is not in this list, the catch resets to
        // no playing song.
        currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(audioPlayerInterface.isPlaying());
        adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
        roundProgress.setProgress(0);
      }catch (Exception e){
        currentPlayingSong = null;
        currentPlayingSongIndex = -1;
      }

      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * Re-syncs the card marks with the advanced player's current track when that player has started.
   */
  public void refreshSong(){
    if (Constants.IS_AAP_ENABLED && audioPlayerInterface != null && audioPlayerInterface.isStarted() && audioPlayerInterface.getCurrentAudio() != null) {
      onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
    }
  }

  /**
   * Valid indexes are 0 to count - 1, so with 10 cards 0 to 9 pass, and -1 always fails.
   */
  private boolean isInvalidIndex(){
    return currentPlayingSongIndex > (adapter.getCount() - 1) || currentPlayingSongIndex < 0;
  }

  /**
   * Resume and pause only flip the playing flag of the current card and redraw, for players
   * started from a card.
   */
  @Override public void onSongResume() {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onSongPause() {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onTimeChange(long seekPosition) {
      seekPositionChange(seekPosition);
  }

  /**
   * Moves the playing card's progress to seekPosition in tenths of a second, so 65,400 ms becomes
   * 654, and redraws that row.
   */
  private void seekPositionChange(long seekPosition) {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      final NewsFeedItem feedItem = adapter.getItem(currentPlayingSongIndex);
      currentSongDuration = seekPosition / 100;
      // A card without a max time takes it from the player's paused-song duration, in the same
      // tenths.
      if(feedItem.getContent().getProgressMaxTime() == 0) {
        feedItem.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration()/100);
      }
      feedItem.getContent().setProgressTimeChanged(currentSongDuration);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          refreshChild(feedItem);
        }
      });
    }
  }


    /**
     * Connects to the advanced audio player, when enabled, and marks the card of its current
     * track. The callback is registered on each call. Any failure is logged and clears
     * currentPlayingSong.
     */
    public void getCurrentAAPPlayingSong() {
        try {
            AapSetting aapSetting = AppUtils.getAapSetting();
            if (aapSetting == null) return;
            if (!aapSetting.is_aap_enable()) return;
            audioPlayerInterface = AudioPlayerInterface.getInstance(getLifecycleActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // The track is looked up in the player's original playlist and then in this list. A
            // track from another list gives an invalid index, and the method stops.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex())
                return;
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                setAllSongPause(adapter.getAllItems());
                // Cards are only marked when the player was started from a card.
                if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) return;
                if (audioPlayerInterface.isPlaying())
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
                adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            currentPlayingSong = null;
        }
    }

    /**
     * Gives the playing card the stored track length when the adapter reports progress.
     */
    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex())
            return;
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);

    }

    /**
     * Inflates the list header, sets the header fields this fragment uses, and decides whether the
     * CTA carousel is shown.
     */
    private View getHeaderView() {
        View view = View.inflate(getLifecycleActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = view.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = view.findViewById(R.id.item_news_feed_headerView);

        // The arrows scroll by about one button: 270 dp on tablets and 154 dp on phones.
        if (AppUtils.isTablet(getContext()))
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(270, getContext());
        else
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(154, getContext());
        if (featuredFeedActivity != null
                && featuredFeedActivity.getTabHostFragment() != null
                && featuredFeedActivity.getTabHostFragment().tabLayout != null
                && featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE)
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        else
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        imgHeroImage = (ImageView) view.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) view.findViewById(R.id.img_overlay);
        tvNoContentIfHeaderShown = (TextView) view.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // The carousel is built only when the topic enables CTA buttons and the list has entries.
        // Otherwise the loader's matching placeholder is hidden so the loader does not leave a
        // gap.
        if (mFeaturedFeed != null && mFeaturedFeed.isEnable_cta_buttons_on_app()) {
            if (list != null && !list.isEmpty()) {
                inflateCTAButtonInHeader(view);
            } else {
                mLoaderView.findViewById(R.id.ll_cta).setVisibility(View.GONE);
            }
        } else {
            mLoaderView.findViewById(R.id.ll_cta).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds the CTA carousel: a horizontal RecyclerView with arrow buttons whose visibility
     * follows the scroll position.
     */
    void inflateCTAButtonInHeader(View view) {
        includedRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_recyclerview_container);
        // After layout, the loader's ll_cta placeholder takes the carousel's height and is made
        // invisible, keeping the loader aligned with the header.
        includedRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        includedRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View includedLayout = mLoaderView.findViewById(R.id.ll_cta);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) includedLayout.getLayoutParams();
                        params.height = includedRelativeLayout.getHeight();
                        includedLayout.setLayoutParams(params);
                        includedLayout.setVisibility(View.INVISIBLE);
                    }
                });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.home_sliding_view);

        recyclerView.setLayoutManager(layoutManager);
        arrowLeft = (ImageView) view.findViewById(R.id.left_arrow);
        arrowRight = (ImageView) view.findViewById(R.id.right_arrow);

        int padding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
        arrowLeft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowLeft.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowLeft.setPadding(padding, padding, padding, padding);
        arrowLeft.setImageResource(R.drawable.ic_left);

        arrowRight.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowRight.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowRight.setPadding(padding, padding, padding, padding);
        arrowRight.setImageResource(R.drawable.ic_right);

        AppUtils.increaseTouchArea(arrowLeft);
        AppUtils.increaseTouchArea(arrowRight);

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // When the first visible button is fully visible, the list scrolls one step
                    // left. Otherwise it scrolls a step reduced by the left edge of the first
                    // fully visible button: a 462 px step with that edge at 100 px scrolls 362 px.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == layoutManager.findFirstVisibleItemPosition()) {
                        recyclerView.smoothScrollBy(-(int) slidingCtaButtonWidth, 0);
                    } else {
                        View firstView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        int offset = firstView.getLeft();
                        recyclerView.smoothScrollBy((int) (-slidingCtaButtonWidth + offset), 0);
                    }
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }

            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Mirror of the left arrow. The offset is the gap from the last fully visible
                    // button's right edge to the screen edge: 1080 px screen, edge at 1000, step
                    // 462 gives 382 px.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.findLastCompletelyVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) slidingCtaButtonWidth, 0);
                    } else {
                        View lastView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                        int offset = screenWidth - lastView.getRight();
                        recyclerView.smoothScrollBy((int) (slidingCtaButtonWidth - offset), 0);
                    }
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }
            }
        });
        includedRelativeLayout.setVisibility(View.VISIBLE);

        HomeSlidingViewAdapter adapter = new HomeSlidingViewAdapter(getLifecycleActivity(), list, true, mFeaturedFeed);
        adapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
            @Override
            public void onctaClicked(CTAButtonBean ctaButtonBean) {
                performOperationWhenCtaClicked(ctaButtonBean);
            }
        });
        recyclerView.setAdapter(adapter);
        arrowLeft.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The arrows hide at the ends: the left one when the first button is fully
                // visible, the right one when the last is.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    arrowLeft.setVisibility(View.GONE);
                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }

                if (layoutManager.findLastCompletelyVisibleItemPosition() == list.size() - 1) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
            }
        });
        arrowLeft.setVisibility(View.GONE);
        // Buttons that fit the screen at 154 dp each: a 1080 px screen at density 3.0 fits 1080 /
        // 462 = 2, so with 2 buttons the right arrow starts hidden.
        int itemCount = list.size();
        int widthSize = getContext().getResources().getDisplayMetrics().widthPixels;
        float width = AppUtils.dpToPx(getContext(), 154);
        int fullyVisibleItemCount = (int) (widthSize / width);
        if (fullyVisibleItemCount >= itemCount) {
            arrowRight.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the action of a CTA button chosen by its button type. Interaction analytics are sent
     * first, and unknown or empty types do nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean itemBean) {
        if (itemBean == null || TextUtils.isEmpty(itemBean.getButton_type())) return;
        TammAnalyticsManager.callCtaInteractionAnalytics(itemBean.getId());
        switch (itemBean.getButton_type()) {
            case "rl":
                // Most button types first stop guests from content restricted by age or gender,
                // showing the guest warning instead of the action.
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                mBaseActivity.showLocationDialog();
                break;

            case "ek":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showEmojiKeyBoardPopup();
                break;

            case "ct":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // With the tab bar enabled, this button switches to the tab for its content type
                // when such a tab exists.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String cardType = itemBean.getContent_type();
                    Tab mTab = featuredFeedActivity.getTabOfSelectedCardType(cardType);
                    if (mTab != null) {
                        if (featuredFeedActivity != null) {
                            featuredFeedActivity.moveToSelectedPosition(cardType);
                            featuredFeedActivity.onTabSelected(mTab);
                        }
                    }
                }
                break;

            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // mailto links open the mail client. Other links open in the app unless the button
                // asks for the external browser, and custom header settings travel in a bundle.
                if (!StringUtils.isBlank(itemBean.getExternal_link_url()) && itemBean.getExternal_link_url().startsWith("mailto:")) {

                    AppUtils.openMailClient(mActivity, itemBean.getExternal_link_url());

                } else {
                    Bundle bundle = null;
                    if (itemBean.isCustom_header()) {
                        bundle = new Bundle();
                        bundle.putString("header_key", itemBean.getCustom_header_setting().getHeader_key());
                        bundle.putString("header_value", itemBean.getCustom_header_setting().getHeader_value());
                        bundle.putString("user_header_key", itemBean.getCustom_header_setting().getHeader_user_filed());
                    }
                    AppUtils.openUrl(getLifecycleActivity(), itemBean.getExternal_link_url(), !itemBean.isUse_external_browser(), true, bundle);
                }
                break;

            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Markdown content opens as a page with the button's title and colors.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", itemBean.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", itemBean.getIc_background_color());
                bundle.putString("extra_font_color", itemBean.getIc_text_color());
                AppUtils.openUrl(mActivity, itemBean.getMarkdown_content(), true, false, bundle);
                break;

            case "card":
                onCardClicked(itemBean.getCard());
                break;

            // This button checks access to the linked topic before launching it.
            case "ft":
                if (itemBean.getFeatured_feed() != null) {
                    AppUtils.sendFeedTopicViewEvent( itemBean.getFeatured_feed().getName());
                }
                if (!userHasAccess(itemBean.getFeatured_feed())) {
                    return;
                }
                if (itemBean.getFeatured_feed() != null)
                    launchFeedTopic(itemBean.getFeatured_feed().get_id(),  itemBean.getFeatured_feed().getName());
                break;

            // With the advanced player disabled, a warning appears instead.
            case "la":
            if (Constants.IS_AAP_ENABLED) {
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                AppUtils.launchAAPTopic(itemBean.getAap_screen(), getLifecycleActivity());
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
            break;

            // These cases open the linked card when a card id is set, or the shows list otherwise;
            // the list type argument differs from case to case.
            case "sl":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if(itemBean.getCard() != null){
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(),this);
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "ml":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if(itemBean.getCard() != null){
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(),this);
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 2);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "subs":
                AppUtils.showSubscription(getBaseActivity());
                break;
            case "me":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 2);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "se":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "ep":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }


                break;
            case "sml":
                ShareLocationActivity.start(getLifecycleActivity(), itemBean.getTitle(), itemBean.getLocationAccuracy());

                break;
            case "us":
                try {
                    if (mBaseActivity.checkGuestUserWithWarning()) {
                        ApplicationPager.openSearchActivity(mBaseActivity);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case "forum":
                if (AppUtils.checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity)) {
                    AppUtils.openForumScreen(mBaseActivity);
                }
                break;
            case "feed_all":
                AppUtils.openFeedScreen(mBaseActivity);
                break;

                
                case "spotify_single":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Playlist buttons need a network connection and at least one playlist id; 0 is
                // passed for a single id and 1 for a list.
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(itemBean.getPlaylistId())) {
                        list.add(itemBean.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0, list);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            case "spotify_multiple":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> list = new ArrayList<>();
                    if (itemBean.getSpotify_playlists() != null && itemBean.getSpotify_playlists().size() > 0) {
                        list.addAll(itemBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1, list);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            case "ar":
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen dialog telling the user to enable the custom emoji keyboard, with a button to
     * the system input method settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emojikeyboard);
        // make the dialog cover the whole screen
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView tvEmojiKeyboardDescription = (TextView) dialog.findViewById(R.id.emoji_pop_up_text);

        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        // The dialog root is as tall as half the screen width.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        tvEmojiKeyboardDescription.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));


        Button okButton = (Button) dialog
                .findViewById(R.id.button_activate_emoji_keyboard);

        // if button is clicked, navigate to keyboard settings, also close the dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the settings screen opens.
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });

    }


    /**
     * Opens another topic. Tapping the current topic does nothing, and a topic missing from the
     * session shows a warning.
     */
    private void launchFeedTopic(int featuredFeedId, String selectedFeaturedFeedName) {
        if (featuredFeedId != this.featuredFeedId) {
            AppUtils.sendFeedTopicViewEvent(selectedFeaturedFeedName);
            boolean isCurrentFeatureTopicDisabled = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId) == null;
            if (isCurrentFeatureTopicDisabled) {
                showWarning(R.string.error_disable_from_cms);
            } else {
                // The activity's own intent is reused with the new topic extras; the activity
                // finishes before the copy is started.
                Intent intent = featuredFeedActivity.getIntent();
                intent.putExtra("selected_featured_feed_id", featuredFeedId);
                intent.putExtra("selected_featured_feed_name", selectedFeaturedFeedName);
                featuredFeedActivity.finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the card linked from a CTA button after access and availability checks. The branches
     * depend on the card type, and types without their own branch open the feed screen.
     */
    private void onCardClicked(NewsFeedItem feedItem) {
        if (feedItem == null) return;
        if (!userHasAccess(feedItem)) {
            return;
        }

        // Cards not available to this user stop here after the access check.
        if (!AppUtils.isAvailableToUser(getBaseActivity(), feedItem)) {
            return;
        }
        if (feedItem.getType().toLowerCase().equals("video")) {
            playVideo(feedItem);
        } else if (feedItem.getType().toLowerCase().equals("article")) {
            openArticle(feedItem);
        } else if (feedItem.getType().toLowerCase().equals("comic")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "comic", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("socialitem")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "socialitem", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("product")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "product", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("audiotrack")) {
            String googlePlayUrl = feedItem.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(googlePlayUrl)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), feedItem.getType(), "");
                openLink(mBaseActivity, googlePlayUrl, !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (Constants.IS_AAP_ENABLED) {
                if (feedItem.isAudioAlbum()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getLifecycleActivity()).openPlayerForAlbum(feedItem, getLifecycleActivity());
                } else if (feedItem.isAudioPlaylist()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getLifecycleActivity()).openPlayerForPlaylist(feedItem, getLifecycleActivity());
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), feedItem.toBundle());
                }
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("photo") && feedItem.getContent().getChild_card_type() != 1) {
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());
            if (feedItem.getContent().isVr_photo()) {
                Intent intent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);
                intent.putExtra("is_vr_image_enabled", true);
                intent.putExtra("extra_card_id", feedItem.getId());
                intent.putExtra("vr_video_file_title", feedItem.getContent().getTitle());
                intent.putExtra("vr_pano_image_url", feedItem.getAftyDiscussionImageUrlForLargePhoto());
                AppUtils.setExtraIntentInVR(intent, getContext());


                ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
                if (obvoMexClient != null) {
                    intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                    intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                    intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                }
                startActivity(intent);
                return;
            }

            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            }
        } else if (feedItem.getType().toLowerCase().equals("clientchallenge") && (feedItem.getContent().getChild_card_type() == 1) == Constants.IS_TAB_BAR_ENABLED) {
            // This challenge branch is taken when child card type 1 matches the tab bar setting:
            // with the tab bar enabled only child type 1 qualifies and opens the referral screen,
            // without it only other challenges qualify.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;
            }

            if (feedItem.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feedItem));
                startActivity(intent);
            } else {
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feedItem.getId())) && feedItem.getContent().getInstantReward() == null) {
                    String message = getString(R.string.message_challenge_already_completed);
                    if (feedItem.getContent().getAlert_description() != null && feedItem.getContent().getAlert_description().length() > 0) {
                        message = feedItem.getContent().getAlert_description();
                    }
                    mBaseActivity.showWarningDialog(message);
                } else {
                    Intent intent = new Intent(getLifecycleActivity(), ChallengeDetailActivity.class);
                    intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(feedItem));
                    startActivity(intent);
                }
            }


        } else if (feedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {

            // A featured-feed card launches the topic named in its theme info.
            launchFeedTopic(feedItem.getThemeInfo().getId(), feedItem.getThemeInfo().getName());

        }
        else {
            openFeedActivity(feedItem);
        }
    }

    /**
     * Opens an article from its url, or from internal content in a web view, rewarding coins first
     * in both cases; an article with neither opens the feed screen.
     */
    private void openArticle(NewsFeedItem newsFeedItemlong) {
        if (newsFeedItemlong.getContent() != null && !StringUtils.isBlank(newsFeedItemlong.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItemlong.getType(), "");
            openLink(mBaseActivity, newsFeedItemlong.getContent().getUrl(), !newsFeedItemlong.getContent().isOpen_externally_on_android(), true);
        } else if (newsFeedItemlong.getContent() != null && !StringUtils.isBlank(newsFeedItemlong.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItemlong.getType(), "");
            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", newsFeedItemlong.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
        } else {
            openFeedActivity(newsFeedItemlong);
        }
    }

    /**
     * Passed to refreshChild(updateType); that method redraws the playing card's row without
     * reading the value.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }


    /**
     * Credits coins under the same daily and video limits as the longer overload. The subtype sent
     * with the request is chosen from the type below.
     */
    private void rewardCoins(double coinValue, String type, String subType) {

        String currentDate = DateUtils.getTodayDate();

        if ((type.toLowerCase().equals("product")) || (type.toLowerCase().equals("article"))) {


            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {


                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {

                    return;
                }

            } else {

                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);

            }

            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() < 2) {

                SharedPref.getInstance(getLifecycleActivity()).setProductCount(1 + SharedPref.getInstance(getLifecycleActivity()).getProductCount());

            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {

                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(1 + SharedPref.getInstance(getLifecycleActivity()).getArticleCount());

            }


        } else if (type.toLowerCase().equals("video") ||
                (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward())) {
                return;
            }

            SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());

        }

        // Each reward kind maps to a fixed subtype code sent with the balance update. Types not
        // listed, such as comic, send -1 and go through none of the limits above.
        int subtypeCoin = -1;
        if (type.toLowerCase().equals("product")) {

            subtypeCoin = 9;

        } else if (type.toLowerCase().equals("article")) {

            subtypeCoin = 7;


        } else if (type.toLowerCase().equals("video") ||
                (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

            subtypeCoin = 6;

        } else if (type.toLowerCase().equals("audiotrack")) {

            subtypeCoin = 8;

        }

        CoinManager.incrementUserBalanceAsync(coinValue, false, subtypeCoin, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {

                if (!isAlive()) return;
                if (response.isSuccess() == false) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }

        });


    }

    /**
     * Opens a card's own screen, acting only when the tab bar is enabled.
     */
    private void openFeedActivity(NewsFeedItem cardBean) {
        if (Constants.IS_TAB_BAR_ENABLED) {

            // A card of this same topic is shown in place by moving to its tab and adding it
            // through onNewsFeedResponse.
            if (this.featuredFeedActivity != null && cardBean.isOfSameFeedTopic(this.featuredFeedId)) {

                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                ArrayList<NewsFeedItem> cards = new ArrayList<>();
                cards.add(cardBean);
                newsFeedResponse.setCards(cards);
                this.featuredFeedActivity.moveToSelectedPosition(cardBean.getType());
                onNewsFeedResponse(newsFeedResponse, null, null);

            } else if (AppUtils.shouldOpenInFeedtopicScreen(cardBean)) {

                // A card of another topic opens that topic's screen, after checking access to the
                // topic.
                FeaturedFeeds featuredFeed = AppSession.getInstance().getFeaturedFeedByID(cardBean.getThemeInfo().getId());
                if (featuredFeed != null) {
                    boolean unlocked = userHasAccess(featuredFeed);
                    if (unlocked == false) {
                        return;
                    }
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(cardBean.getType()));
                    intent.putExtra("CARD_DATA", cardBean.toBundle());
                    intent.putExtra("selected_featured_feed_id", cardBean.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", cardBean.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeed.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeed.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                }

            } else {
                // Anything else opens the general feed screen with the card.
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(cardBean.getType()));
                intent.putExtra("CARD_DATA", cardBean.toBundle());
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    /**
     * After a file is deleted, the card forgets its file and token and stops showing download
     * progress.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem model) {

        model.isExistingFile = false;
        model.audioToken = 0;
        model.setIsDownloading(false);
        updateDownloadingStatus(model);
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem model) {
        updateDownloadingStatus(model);
    }

    /**
     * Copies download progress from model onto the matching visible card and rebinds only that
     * row. Rows that are not visible are skipped.
     */
    private void updateDownloadingStatus(final NewsFeedItem model) {

        if (model == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Just update the view that needs to refresh.
                final int start = listView.getFirstVisiblePosition();
                final int end = listView.getLastVisiblePosition();
                for (int index = start; index <= end; index++) {
                    try {
                        NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(index);
                        if (item == null) continue;

                        if (model.getId().equals(item.getId())) {
                            View child = listView.getChildAt(index - start);
                            ProgressBar mProgreesDownload = (ProgressBar) child.findViewById(R.id.progress_download);
                            // A bar already at 100 that is visible is left alone, so a finished
                            // download is not redrawn over.
                            if ((mProgreesDownload.getProgress() == 100) && mProgreesDownload.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            if (model.isDownloading() == true) {
                                item.setIsDownloading(true);
                                item.setPercent(model.getPercent());
                            } else {
                                item.setIsDownloading(false);
                                item.setPercent(0);
                            }
                            listView.getAdapter().getView(index, child, listView);
                            return;
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Progress updates mark the card as downloading with the new percent.
     */
    @Override
    public void onDownloadProcess(long id, NewsFeedItem model, int percent, long fileSize) {
        super.onDownloadProcess(id, model, percent, fileSize);
        model.setPercent(percent);
        model.setIsDownloading(true);
        updateDownloadingStatus(model);
    }

    /**
     * A finished download keeps isDownloading true at 100 percent, which makes later redraws stop
     * at the check in updateDownloadingStatus.
     */
    @Override
    public void onDownloadFinished(long id, NewsFeedItem model) {
        super.onDownloadFinished(id, model);
        model.setPercent(100);
        model.setIsDownloading(true);
        updateDownloadingStatus(model);
    }

    @Override
    public void onDownloadingError(NewsFeedItem model) {
        if (model == null) return;
        model.setPercent(0);
        model.setIsDownloading(false);
        updateDownloadingStatus(model);
    }

    /**
     * Access check for a topic instead of a card. It covers fewer unlock types than the card
     * version and uses this fragment's own coin dialog for coin unlocks.
     */
    private boolean userHasAccess(FeaturedFeeds feed) {

        if (AppSession.getInstance().getMainUser().isGuest() &&
                feed.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }


        int unlockType = feed.getUnlockType();
        // Every locked type returns false after showing its UI, and any other type counts as open.
        if (unlockType == 4) {
            // show vipDialog
            boolean guestUser = mBaseActivity.checkGuestUserWithWarning();
            if (guestUser) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(feed));
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(bundle)
                        .dimBackground(true).enableCloseButton(true)
                        .show();
            }
            return false;

        } else if (unlockType == 2 ||
                unlockType == 8) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true)
                        .show();
            }
            return false;

        } else if (unlockType == 1) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(feed);
            }
            return false;

        } else if (unlockType == 3) {
            boolean guestUser = mBaseActivity.checkGuestUserWithWarning();
            if (guestUser) {
                ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(feed));
            }
            return false;

        } else {
            // unlocked. Let user see item.
            return true;
        }
    }

    /**
     * Asks the user to spend coins on a topic. When the balance is too low it explains the
     * shortfall and, if coin purchases are allowed, OK opens the coin store. Otherwise it confirms
     * the cost and OK spends the coins.
     */
    private void unlockCoinCard(final FeaturedFeeds item) {
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();
        // The cost is compared with the balance stored on the device, before any server call.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {

            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String body = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);

            // purchase coins if no coins
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(body)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = builder.create();
            dialog.show();

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        } else {
            // spend coins
            String coins = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
            String body = getString(R.string.warning_msg_spent_coins, coins, coinsName);
            AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(body)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Spending happens only when OK is pressed.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        }
    }

    /**
     * Spends the topic's coin cost. On success it records the unlock locally and sends the unlock
     * request without waiting.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(
                item.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) return;
                        dismissProgressDialog();

                        if (response.isSuccess() == false) {
                            showResponseError(response);
                            return;
                        }

                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(item.get_id()));

                        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                        requestBuilder.setPathIds(user.getId(), item.get_id());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, requestBuilder.build());
                    }
                }
        );
    }


    /**
     * Reloads from page one with the current search text, showing the refresh spinner. It does
     * nothing before onCreateView has made the swipe layout.
     */
    public void refreshList() {
        if (adapter == null || mSwipeLayout == null) return;
        mSwipeLayout.setRefreshing(true);
        adapter.clear();
        killFeedAudioPlayer();
        adapter.setPagination(null);
        requestFeaturedFeedsDetails(searchQuery, false);
    }

    /**
     * Must be called before the options menu is built, since onCreateOptionsMenu reads the flag.
     */
    public void showSearchView(boolean visibility) {
        doShowView = visibility;
    }


    /**
     * Plays a card's track inline. When the base class starts playback, the previously playing
     * card is reset and redrawn, this card becomes current, and the player listener is installed.
     */
    private void playFeedAudio(NewsFeedItem cardItemAdapter, View mView, int position) {

        if (playFeedAudio(cardItemAdapter)) {

            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(cardItemAdapter.getId())) {

                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }

            this.currentPlayingSong = cardItemAdapter;
            this.currentPlayingSongIndex = position;
            // The argument is replaced in the override below, so the value passed here does not
            // matter.
            setFeedAudioPlayerListener(feedAudioPlayerListener);


        }
    }


    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // The listener given as an argument is not used. The base class gets a listener that
        // updates currentPlayingSong's content and redraws its row, and each callback ignores
        // events when no song is current.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int maxTime) {


                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(maxTime);
                    currentPlayingSong.getContent().setPlaying(true);


                }

                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {

                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);

                }


            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onPaused() {


                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);


                }
            }

            @Override
            public void onPlaying() {

                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);


                }
            }


            // Time updates arrive from the player and are posted to the UI thread before the row
            // is redrawn.
            @Override
            public void onTimeChanged(final long time) {

                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            refreshChild(updateType.UPDATE_TIME);


                        }
                    });

                }

            }

            @Override
            public void onError(String msg) {
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);

            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffer) {
                if (isBuffer) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }

            }


            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);

                }
            }

            private void showProgressBar() {

                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);


                }
            }
        });
    }

    /**
     * Redraws the row of one card when it is visible: updates the play icon and progress ring
     * directly, then rebinds the row. Cards off screen get their new state when they are next
     * bound.
     */
    private void refreshChild(NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && newsFeedItem.getId().equals(item.getId())) {
                    // Images are not reloaded for this redraw, only the player controls.
                    item.setDoRefreshImages(false);
                    View view = listView.getChildAt(i - first);

                    try {
                        if (!newsFeedItem.getContent().isPlaying()) {
                            ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_play_icon);
                        } else {
                            ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_pause_icon);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    try {
                        // A running card shows its own progress, while a paused card shows the
                        // player's paused position when a player exists.
                        if (newsFeedItem.getContent().isRunningMediaState()) {
                            RoundProgress roundProgress = view.findViewById(R.id.blue_progress_bar);
                            roundProgress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                            roundProgress.setProgress(newsFeedItem.getContent().getProgressTimeChanged());
                        } else {
                            if (audioPlayerInterface != null) {
                                RoundProgress roundProgress = view.findViewById(R.id.blue_progress_bar);
                                roundProgress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                                roundProgress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    // getView with the existing child rebinds it in place, updating one row
                    // without notifyDataSetChanged.
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Updates one card from a broadcast or a completed action and rebinds its row when visible. A
     * null id does nothing.
     */
    private void refreshSingleFeedCard(final String feedId, final NewsFeedFragment.RefreshType refreshType) {
        if (feedId == null) {
            return;
        }

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        boolean isUpdateCommentCount = true;

        for (int i = first; i <= last; i++) {
            // The count is refreshed through the adapter only when no card is visible
            isUpdateCommentCount = false;
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && feedId.equals(item.getId())) {
                    View view = listView.getChildAt(i - first);

                    if (refreshType == null) {
                        // do nothing
                    } else {
                        // Each refresh type sets a single flag or count on the card's content
                        // before the row is rebound.
                        switch (refreshType) {
                            case LIVE_CHAT_COMPLETE:
                                item.getContent().setStatus(false);
                                break;
                            case DEAL_EXPIRED:
                                item.getContent().setDealExpired(true);
                                break;
                            case DEAL_SOLD_OUT:
                                item.getContent().setIs_sold_out(true);
                                break;
                            case REFRESH_LIKE_COMMENT_COUNT:
                                updateLikeCommentCount(item);
                                break;
                            default:
                                break;
                        }
                    }

                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        // With no visible rows, the card is looked up by id in the adapter so its counts still
        // update.
        if (isUpdateCommentCount && adapter != null) {
            updateLikeCommentCount(adapter.getItem(feedId));
        }
    }

    /**
     * Rebinds the row of currentPlayingSong when it is visible.
     */
    private void refreshChild(updateType type) {
        if (currentPlayingSong == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && currentPlayingSong.getId().equals(item.getId())) {
                    View view = listView.getChildAt(i - first);
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Tab changes stop inline audio and drop the placed ad cards.
     */
    public void onTabChanged() {
        killFeedAudioPlayer();

        cardProvider.clear();

        // Impressions are recorded again after a tab change unless the screen shows a single feed
        // item.
        if (((FeaturedFeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    /**
     * Opens the in-app purchase popup for a SKU, or shows the fetch error when there is none.
     */
    @Override
    public void onIapUnlock(CustomSku sku) {
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);

        }
    }

    /**
     * Merchandise items open the product variant screen and concert tickets open the concert
     * screen; other categories and a blank category do nothing.
     */
    private void openProductScreen(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory())) {
            if (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item"))
                ProductVariantActivity.start(getLifecycleActivity(), newsFeedItem);
            else if (newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))
                ConcertActivity.start(getLifecycleActivity(), newsFeedItem);
        }
    }


    /**
     * With the advanced player enabled, the index and song are kept, since that player keeps
     * playing outside this list.
     */
    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Opens the screen for a series, episode, extra or movie card after the access check. Types
     * without a case do nothing, and a null card is logged.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment fragment) {
        if (feedItem != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, null)) {
                return;
            }
            switch (feedItem.getType().toLowerCase()) {
                case "series":
                    try {
                        // A series opens the season list when the client enables it, and otherwise
                        // starts the series player.
                        boolean isSeasonPageEnabled = AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled();
                        if (isSeasonPageEnabled) {

                            Bundle bundle = new Bundle();
                            bundle.putLong("id", feedItem.getContent().getId());
                            bundle.putString("series_title", feedItem.getContent().getTitle());
                            Bundle bundleTheme = ConversionHelper.bundleFromObject(null);
                            bundle.putBundle("movie_theme", bundleTheme);
                            ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                            newsFeedResponse.setCard(feedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, feedItem.getSlug() + "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "seasonextra":
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                    break;
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                    break;
            }
        } else {
            Log.e(FeaturedFeedFragment.class.getSimpleName(), " News Feed item is BLANK =" + feedItem);
        }
    }

    /**
     * Fetches deal details on a worker thread and opens the deal screen, dismissing the progress
     * dialog shown by onClick on every path.
     */
    private void getDealDetail(final NewsFeedItem item) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.GetDealDetail(item.getContent().getId() + "");
                // The server's sold-out flag is checked even after the local check in onClick
                // passed.
                if (response != null && response.isSuccess()) {
                    DealDetailBean bean = (DealDetailBean) response;
                    if (bean.isIs_sold_out()) {
                        dismissProgressDialog();
                        showWarningDialog(bean.getSold_out_text());
                        return;
                    }
                    item.setDealDetailBean(bean);
                    Intent dealsDetailActivity = new Intent(getLifecycleActivity(), DealsDetailActivity.class);
                    dealsDetailActivity.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                    dismissProgressDialog();
                    startActivity(dealsDetailActivity);
                } else {
                    dismissProgressDialog();
                    if (response != null) {
                        switch (response.getHttpStatusCode()) {
                            // A 406 Not Acceptable status shows the card's deal-expired text;
                            // other failures show a generic message, and a null response shows
                            // nothing.
                            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                                showWarningDialog(item.getContent().getDeal_expired_text());
                                break;
                            default:
                                showWarningDialog(getString(R.string.message_reset_password_fail));
                                break;
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Loads the self-publish permissions of a verified user once and keeps them in AppDelegate, so
     * later screens reuse them without a request.
     */
    private void requestVerifiedSelfPublishDetail() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser == null) {
            return;
        }
        if (!mainUser.isVarifieduser()) {
            return;
        }
        if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
            RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response resObject) {
                    if (resObject == null) {
                        return;
                    }
                    if (!resObject.isSuccess()) {
                        return;
                    }

                    VerifyDetailBean detailBean = (VerifyDetailBean) resObject;
                    AppDelegate.getInstance().setUserSelfPublishDetail(detailBean);
                    setVisiblityOfSelfPublishButton();
                }
            });
        } else {
            setVisiblityOfSelfPublishButton();
        }
    }

    /**
     * Slides the button down by its height plus the bottom margin.
     */
    public void hideFab() {
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + marginBottom).setInterpolator(new AccelerateInterpolator(2.0f));
    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    /* Utility methods for Self Publish Button*/

    private void animateFAB() {
        if (isFabOpen) {
            // The plus and minus icons are swapped only for the default button option; a custom
            // button image stays as it is.
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            isFabOpen = false;
        } else {

            PermissionHelper permissionHelper = PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                        fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions1);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    PermissionHelper.showAlertDialog(getLifecycleActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }
            });
            if (!permissionHelper.isPermissionGranted(permissions1)) {
                permissionHelper.request(permissions1);
            } else {
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                    fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }
        }
    }

    private void showSelfPublishDialog() {
        boolean isVerified = AppSession.getInstance().getMainUser().isEmailVerified();
        // Users without a verified email are sent to the verification reminder, and the button
        // returns to its closed state.
        if (!isVerified) {
            isFabOpen = false;
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            startActivity(new Intent(getLifecycleActivity(), ReminderVerifyEmailActivity.class));
        } else {
            SelfPublishTypeDialog selfPublishTypeDialog = new SelfPublishTypeDialog(getLifecycleActivity());
            // Dismissing the dialog calls animateFAB, which flips the button back to closed.
            selfPublishTypeDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogFragment dialogFragment) {
                    animateFAB();
                }
            });
            selfPublishTypeDialog.show(getLifecycleActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
        }
    }

    /**
     * Shows the self-publish button when the user may publish and the client shows it on the feed.
     * A custom button image is loaded with Glide and shown once ready; otherwise the default
     * button shows at once.
     */
    private void setVisiblityOfSelfPublishButton() {
        if (getLifecycleActivity() == null || !isAlive()) {
            return;
        }
        VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
        if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH) {
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                    // The custom image is cropped to a circle 100 dp across.
                    int size = AppUtils.dpToPx(getContext(), 100);
                    fab.setPadding(0, 0, 0, 0);
                    Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                fab.getLayoutParams().height = size;
                                fab.getLayoutParams().width = size;
                                fab.setImageBitmap(AppUtils.createCircleBitmap(resource));
                                fab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateFAB();
                    }
                });
            }
        } else {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SaleTimerTask customRunnable = this.customRunnable;
    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem feedItem) {
    }

    @Override
    public void resetPlayerInfo(int cardType) {

    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onSongProgressSetZero(View currentView) {

    }

    @Override
    public void onShowProgress() {

    }

    protected void startRefreshing(boolean autoRefresh) {
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onError(String errorText) {
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void showDownloadingOptions() {

    }
}

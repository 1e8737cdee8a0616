/*
 * Loads one feed tab page by page on a background thread and draws the cards through
 * NewsFeedAdapter. Search, the filter drawer, group tags, pull-to-refresh and tab changes all end
 * in clearList followed by requestPage(true). Each request stores a new UUID in requestTag, and
 * onPage drops any answer whose tag no longer matches, so only the latest request fills the list.
 * The loading flag stops scrolling from starting a second next-page request while one is running.
 * Card taps are routed by view id in onClick, checked for sign-in and content access, and actions
 * that change a card redraw it through refreshChild.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdPoolManager;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdsManager;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One tab of the main feed: the community's cards for the tab's filter, paged from the server,
 * with search and the drawer's topic and group filters.
 */
public class NewsFeedFragment extends BaseFragment implements OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>, ContentAccessUtil.IapUnlockCallback {

    /**
     * What changed on a card that is redrawn in place: everything, the like and comment counts, a
     * deal that expired or sold out, or (home) a live chat that ended.
     */
    public enum RefreshType {
        COMPLETE_ITEM, REFRESH_LIKE_COMMENT_COUNT, DEAL_EXPIRED, DEAL_SOLD_OUT,
        LIVE_CHAT_COMPLETE
    }

    /** The card types the tab shows (string list argument, under the key the topic screen reads too); absent for every card. */
    public static final String ARG_CARD_TYPES = FeaturedFeedFragment.EXTRA_CARD_TYPES;

    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private TextView tvNoContent;
    private SearchView searchView;
    /**
     * Null until onCreateView; refreshList, clearList, updateCardTypes and onPage use it to tell
     * whether the view has been built.
     */
    private NewsFeedAdapter adapter;

    /**
     * Null means no card-type filter; requestPage sends a copy of it.
     */
    private ArrayList<String> cardTypes;
    private String searchQuery;
    /** The filter drawer's choice (null: no topic filter, and the group drawer's groups apply). */
    private List<String> filterTopicIds;
    /**
     * When this is null or empty, groupIdsToShow falls back to the groups saved by the group
     * drawer.
     */
    private List<String> filterGroupIds;

    /** The request whose answer the list waits for; answers of older ones are dropped. */
    private String requestTag;
    /**
     * Set by requestPage and cleared by the matching onPage or by onTabChanged; it blocks only
     * next-page requests, because a first-page request always goes out and replaces the tag.
     */
    private boolean loading;
    /**
     * Keeps track of the ads placed among the cards; clearList resets it together with the cards.
     */
    private final ProgrammaticAdsManager programmaticAdsManager = new ProgrammaticAdsManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The card types are read once here; updateCardTypes reads them again after updateArgs has
        // changed the arguments.
        cardTypes = args == null ? null : args.getStringArrayList(ARG_CARD_TYPES);
        searchQuery = args == null ? null : args.getString(FeedActivity.SEARCH_EXTRA);

        // The ads placed among the cards follow the community's ad settings, asked for once.
        if (ObvoMexOAuthManager.getAccessToken() != null) {
            // The ad settings are requested only when an access token is present.
            ProgrammaticAdPoolManager.initializeProgrammaticAdPoolManager(getApplicationContext())
                    .programmaticAdsSettingsForThisCommunity();
        }
        // The cards' group tags and the group drawer read the groups the session holds.
        if (AppSession.getInstance().getGroupItemListResponse() == null && AppUtils.isGroupActive()) {
            // Only a callback that finds the view still alive and the adapter built redraws the
            // cards.
            RestContext.loadGroupsAsync(response -> {
                if (isAlive() && adapter != null) adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        listView = view.findViewById(android.R.id.list);
        swipeLayout = view.findViewById(R.id.swipe_container);
        tvNoContent = view.findViewById(R.id.tvNoContent);
        searchView = view.findViewById(R.id.search_view);

        adapter = new NewsFeedAdapter(getLifecycleActivity(), null, listView);
        adapter.setFeedType(NewsFeedAdapter.FeedType.NEWS_FEED);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);
        // A tap on a group tag is routed to onGroupTagClicked.
        adapter.setOnTagClickListener((group, position) -> onGroupTagClicked(group));
        listView.setAdapter(adapter);

        swipeLayout.setColorSchemeColors(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // Pull-to-refresh reloads from page one through the same path as the search and the
        // filters.
        swipeLayout.setOnRefreshListener(this::refreshList);

        // clearList installs a new listener as well, so the page counting inside
        // EndlessScrollListener starts again with each fresh list.
        listView.setOnScrollListener(newScrollListener());

        searchView.setQueryHint(getString(R.string.txt_search_feed));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank submission clears the search: "   " becomes null and " jazz " becomes
                // "jazz".
                searchQuery = StringUtils.isBlank(query) ? null : query.trim();
                searchView.clearFocus();
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView; the list reloads only on submit.
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            showSearchView(false);
            return true;
        });
        // A query passed in the arguments shows the field already filled; passing false does not
        // submit it, and requestPage reads searchQuery directly.
        if (!StringUtils.isBlank(searchQuery)) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setQuery(searchQuery, false);
        }

        // Each new view asks for the first page, and with it a new request tag.
        requestPage(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the tag gone, a page that is still loading when the view goes is dropped by onPage.
        requestTag = null;
    }

    // ---------------------------------------------------------------- what FeedActivity calls

    /**
     * The filter drawer's choice: the feed shows only cards of these topics and groups (either
     * list null or empty for no such filter) and reloads from its first page.
     */
    public void applyFeedFilter(List<String> topicIds, List<String> groupIds) {
        // The lists are copied, so later changes to the caller's lists do not affect this filter.
        filterTopicIds = topicIds == null ? null : new ArrayList<>(topicIds);
        filterGroupIds = groupIds == null ? null : new ArrayList<>(groupIds);
        refreshList();
    }

    /** Another tab was picked: the cards of this one go and its pending answer is dropped. */
    public void onTabChanged() {
        // The answer still pending is ignored, and resetting loading allows next-page requests
        // again.
        requestTag = null;
        loading = false;
        clearList();
    }

    /** Reloads the feed from its first page with the current filters (and saved groups). */
    public void refreshList() {
        // Before onCreateView nothing happens; onCreateView loads the first page in any case.
        if (adapter == null) return;
        clearList();
        requestPage(true);
    }

    /**
     * Shows the search field, or hides it; hiding a search that was on shows the whole feed
     * again.
     */
    public void showSearchView(boolean show) {
        // Calls made before the view exists are ignored.
        if (searchView == null) return;
        if (show) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.requestFocus();
            return;
        }
        // Passing false does not submit the empty query; the feed reloads only when a search was
        // actually in effect.
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setVisibility(View.GONE);
        if (searchQuery != null) {
            searchQuery = null;
            refreshList();
        }
    }

    /**
     * The arguments of the picked tab (its card types) replace this tab's; updateCardTypes then
     * shows them.
     */
    public void updateArgs(Bundle args) {
        // The fragment may not receive a new arguments Bundle once its state is saved, so a new
        // Bundle is attached only before that.
        Bundle own = getArguments();
        if (own == null) {
            own = new Bundle();
            if (!isStateSaved()) setArguments(own);
        }
        // The card types are removed first, so a picked tab that has none ends with no filter,
        // while putAll overwrites only the keys the new arguments carry.
        own.remove(ARG_CARD_TYPES);
        if (args != null) own.putAll(args);
    }

    /**
     * Reads the card types from the arguments and loads their first page. isTabSelected: the user
     * picked the tab (the screen shows its loader meanwhile, which goes once the cards are in).
     */
    public void updateCardTypes(boolean isTabSelected) {
        Bundle args = getArguments();
        // The card types are read before the adapter check, so they are already current when the
        // view is built later.
        cardTypes = args == null ? null : args.getStringArrayList(ARG_CARD_TYPES);
        if (adapter == null) return;
        clearList();
        requestPage(true);
    }

    // ---------------------------------------------------------------- pages

    private void clearList() {
        if (adapter == null) return;
        adapter.clear();
        // A null pagination makes hasNextPage false until the first page arrives.
        adapter.setPagination(null);
        adapter.notifyDataSetChanged();
        programmaticAdsManager.clear();
        tvNoContent.setVisibility(View.GONE);
        // A fresh scroll listener restarts its page count together with the emptied list.
        listView.setOnScrollListener(newScrollListener());
    }

    /** Asks for the next page when the list nears its end (a fresh one counts from page one). */
    private EndlessScrollListener newScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Scrolling asks for more only while the last page named a next link.
                if (hasNextPage()) requestPage(false);
            }
        };
    }

    private boolean hasNextPage() {
        return adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext());
    }

    /** The page the pagination's next link names ("feed/cards?page=2"). */
    private String nextPageNumber() {
        if (!hasNextPage()) return "1";
        // For example, a next link of "feed/cards?page=3" gives "3"; a link without a page
        // parameter gives "1".
        String page = Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        return StringUtils.isBlank(page) ? "1" : page;
    }

    /**
     * The groups the cards must be of: the filter drawer's when it picked some, else those saved
     * by the group drawer.
     */
    private List<String> groupIdsToShow() {
        if (filterGroupIds != null && !filterGroupIds.isEmpty()) return filterGroupIds;
        List<String> saved = new ArrayList<>();
        // The saved groups are one "_"-joined string; "_12_0_7" gives the entries "", "12", "0"
        // and "7", of which 12 and 7 are kept.
        for (String id : SharedPref.getInstance(getApplicationContext()).getGroupList(false).split("_")) {
            if (!StringUtils.isBlank(id) && !"0".equals(id)) saved.add(id);
        }
        return saved;
    }

    private void requestPage(final boolean firstPage) {
        // A first-page request goes out even while another is loading, and its new tag makes the
        // older answer stale.
        if (!firstPage && loading) return;
        final String tag = UUID.randomUUID().toString();
        requestTag = tag;
        loading = true;
        // The spinner is shown only for a first page; later pages load silently.
        if (firstPage) swipeLayout.setRefreshing(true);

        // Every value the request needs is read here on the main thread, so changes made while it
        // runs do not alter it.
        final String page = firstPage ? "1" : nextPageNumber();
        final List<String> types = cardTypes == null ? null : new ArrayList<>(cardTypes);
        final String query = searchQuery;
        final List<String> topics = filterTopicIds;
        final List<String> groups = groupIdsToShow();
        final OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        final String[] audience = audience();
        final com.obvomex.ObvoMex.ui.activity.BaseActivity activity = getBaseActivity();
        // The network call runs on its own thread, and the answer is posted back through
        // BaseFragment.runOnUiThread, which does nothing when no activity is attached.
        new Thread(() -> {
            Response response = RestContext.getNewsFeedWithFilter(token == null ? null : token.getAccessToken(), page, types, query,
                    audience[0], audience[1], audience[2], audience[3], Constants.IS_AAP_ENABLED, activity, topics, groups, null);
            runOnUiThread(() -> onPage(tag, firstPage, query, response));
        }, "news-feed-page").start();
    }

    /** Where the user is, their age and gender (each null when unknown): the server picks for them. */
    private String[] audience() {
        // Slots: 0 latitude, 1 longitude, 2 age in years, 3 gender; they are passed in that order.
        String[] audience = new String[4];
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            audience[0] = String.valueOf(location.getLatitude());
            audience[1] = String.valueOf(location.getLongitude());
        }
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest()) {
            if (!StringUtils.isBlank(user.getBirthDate())) {
                try {
                    // The birth date is reformatted to MM/dd/yyyy before parsing;
                    // Years.yearsBetween counts only whole years, so someone born 30 years and 11
                    // months ago is 30.
                    DateTime birth = DateTime.parse(DateUtils.formatBirthDate(user.getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    audience[2] = String.valueOf(Years.yearsBetween(birth, DateTime.now()).getYears());
                } catch (IllegalArgumentException ignored) {
                    // a birth date that can't be read leaves the age out
                }
            }
            // Guests and users without a gender send none; the others send it lower-cased.
            if (!StringUtils.isBlank(user.getGender())) audience[3] = user.getGender().toLowerCase();
        }
        return audience;
    }

    private void onPage(String tag, boolean firstPage, String query, Response response) {
        // A stale tag, a view that is gone or an adapter that was never built means the answer is
        // dropped before any state changes.
        if (!isAlive() || adapter == null || !tag.equals(requestTag)) return;
        loading = false;
        swipeLayout.setRefreshing(false);
        View loader = getBaseActivity().getLoaderView();
        if (loader != null) loader.setVisibility(View.GONE);
        // On failure the cards already shown stay, and since loading was reset, scrolling can ask
        // again.
        if (!response.isSuccess()) {
            showResponseError(response);
            return;
        }
        NewsFeedResponse page = (NewsFeedResponse) response;
        List<NewsFeedItem> cards = page.getCards() == null ? new ArrayList<>() : new ArrayList<>(page.getCards());
        // Cards whose audio is already in the downloads folder are marked as downloaded before
        // they are drawn.
        for (NewsFeedItem card : cards) checkExistingFile(card);

        ProgrammaticAdPoolManager ads = ProgrammaticAdPoolManager.getInstance();
        if (ads.isProgrammaticAdEnabled() && ads.getProgrammaticAdFrequencyFeed() > 0) {
            // Ads are placed among this page's cards only, at the frequency the ad settings give.
            cards = programmaticAdsManager.insertProgrammaticAdsBetweenCards(cards, ads.getProgrammaticAdFrequencyFeed(), cards.size(), false);
        }
        // Cards are appended; a first page lands in a list that clearList has just emptied.
        adapter.addAll(cards);
        adapter.setPagination(page.getPagination());
        adapter.notifyDataSetChanged();

        // The empty text depends on the search, so a query "jazz" that finds nothing shows the
        // no-result message with "jazz" in it.
        if (adapter.getCount() == 0) {
            tvNoContent.setText(StringUtils.isBlank(query) ? getString(R.string.text_no_posts_to_view)
                    : getString(R.string.txt_no_feed_search_result, query));
            tvNoContent.setVisibility(View.VISIBLE);
        } else {
            tvNoContent.setVisibility(View.GONE);
        }
    }

    /** Redraws the card (matched by id) with its new state. */
    private void refreshChild(NewsFeedItem card) {
        if (!isAlive() || adapter == null || card == null) return;
        // The card shown under the same id may be a different object, for example one rebuilt from
        // a server answer.
        NewsFeedItem shown = adapter.getItem(card.getId());
        if (shown != null && shown != card) {
            int at = adapter.getItemPosition(shown);
            List<NewsFeedItem> cards = new ArrayList<>();
            // The list is rebuilt in the same order, with only the matching position replaced by
            // the updated card.
            for (int i = 0; i < adapter.getCount(); i++) cards.add(i == at ? card : adapter.getItem(i));
            adapter.clear();
            adapter.addAll(cards);
        }
        adapter.notifyDataSetChanged();
    }

    /** A group tag on a card: the feed shows that group's cards (the group drawer's choice). */
    private void onGroupTagClicked(GroupItem group) {
        group.setLocallySelected(true);
        SharedPref prefs = SharedPref.getInstance(getApplicationContext());
        // The saved groups are replaced by this one group, and clearing the drawer's group filter
        // makes groupIdsToShow return it.
        prefs.clearGroupList(false);
        prefs.addGroup(String.valueOf(group.getCms_id()), false);
        filterGroupIds = null;
        getLifecycleActivity().invalidateOptionsMenu();
        // The group drawer is told to redraw only when the host is FeedActivity and its group
        // drawer exists.
        if (getLifecycleActivity() instanceof FeedActivity && ((FeedActivity) getLifecycleActivity()).groupNavigationFragment != null) {
            ((FeedActivity) getLifecycleActivity()).groupNavigationFragment.refreshGroupFilter();
        }
        refreshList();
    }

    // ---------------------------------------------------------------- card taps

    @Override
    public void onClick(View view, Response response, int position) {
        NewsFeedItem card = (NewsFeedItem) response;
        // An ad card gets the first chance to handle the tap; when it does not handle it, the tap
        // goes on like any other card's.
        if (card.isAdCard() && card.handleAdCardClick(getBaseActivity(), view)) return;
        // The type is lower-cased and null becomes "", so the comparisons here and in openCard are
        // case-insensitive.
        String type = card.getType() == null ? "" : card.getType().toLowerCase();
        int id = view.getId();
        if (id == R.id.ivLike) {
            // Liking needs a signed-in user; the callback redraws the card with its new state.
            if (getBaseActivity().checkGuestUserWithWarning()) getBaseActivity().requestLike(card, this::refreshChild);
        } else if (id == R.id.ivFavorite) {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (card.is_favorite()) getBaseActivity().requestUnFavorite(card, this::refreshChild);
                else getBaseActivity().requestFavorite(getLifecycleActivity(), card, this::refreshChild);
            }
        } else if (id == R.id.ivComment || id == R.id.tv_comment) {
            // Comments need only content access, not a sign-in check.
            if (hasAccess(card)) getBaseActivity().openDiscussion(card, false, null, this::refreshChild);
        } else if (id == R.id.ivCardActionMenu) {
            getBaseActivity().showCardMenu(card, listView, view);
        } else if (id == R.id.btnvote) {
            if (getBaseActivity().checkGuestUserWithWarning() && hasAccess(card)) vote(card);
        } else if (id == R.id.btnStartQuiz) {
            if (getBaseActivity().checkGuestUserWithWarning() && hasAccess(card)) startQuiz(card);
        } else if (id == R.id.btnviewDetail) {
            if (getBaseActivity().checkGuestUserWithWarning() && hasAccess(card)) openDeal(card);
        } else if (id == R.id.btnReward) {
            if (getBaseActivity().checkGuestUserWithWarning()) redeem(card);
        } else if (id == R.id.btnBuy) {
            if (hasAccess(card)) openContent(card);
        } else if (id == R.id.btnCallToAction) {
            if ("clientchallenge".equals(type)) {
                // A challenge behind the call-to-action needs both a signed-in user and access;
                // other cards need access only.
                if (getBaseActivity().checkGuestUserWithWarning() && hasAccess(card)) openChallenge(card);
            } else if (hasAccess(card)) {
                // Articles open in the app's article screen; anything else opens the card's
                // call-to-action link.
                if ("article".equals(type)) ApplicationPager.openArticle(getBaseActivity(), card);
                else AppUtils.openUrlOnCtaClick(getLifecycleActivity(), card);
            }
        } else {
            // the card itself: its title, text or picture
            if ("clientchallenge".equals(type) && !getBaseActivity().checkGuestUserWithWarning()) return;
            // A tap on the card body checks access last; for a challenge, the sign-in check on the
            // line above has already passed.
            if (hasAccess(card)) openCard(card, type);
        }
    }

    @Override
    public boolean onLongClick(View view, Response response, int position) {
        // Returning false leaves long presses on anything but the like icon unhandled.
        if (view.getId() != R.id.ivLike || !(response instanceof NewsFeedItem)) return false;
        // The like-type picker appears only when the community enables it.
        if (AppSession.getInstance().getObvoMexClient() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }
        // A guest is warned, and the press still counts as handled.
        if (!getBaseActivity().checkGuestUserWithWarning()) return true;
        final NewsFeedItem card = (NewsFeedItem) response;
        AppUtils.showLikePopup(getContext(), view, likeType -> {
            // The icon changes at once, even when the chosen type is the current one.
            if (view instanceof ImageView) ((ImageView) view).setImageResource(likeType.getIconRes());
            LikeType current = card.getLikeType();
            // Not liked yet: the chosen type gains one. Already liked with type A and B is picked:
            // A loses one and B gains one. Picking the same type sends nothing.
            if (card.getHas_liked() != 1) {
                card.setLikeType(likeType);
                card.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                getBaseActivity().requestLike(card, this::refreshChild);
            } else if (current != likeType) {
                if (current != null) card.getLikeFrequency().reduceLikeCount(current.getTypeName());
                card.setLikeType(likeType);
                card.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                getBaseActivity().requestLike(card, this::refreshChild);
            }
        });
        return true;
    }

    /** The content gate: a locked card opens its unlock instead (and false comes back). */
    private boolean hasAccess(NewsFeedItem card) {
        // Passing this as the IapUnlockCallback is what lets the access check call onIapUnlock.
        return ContentAccessUtil.userHasAccess(getBaseActivity(), card, this);
    }

    @Override
    public void onIapUnlock(CustomSku sku) {
        // A null product means it could not be loaded, so an error dialog is shown instead of the
        // purchase.
        if (sku == null) {
            showWarningDialog(R.string.inapp_fetch_product_error);
            return;
        }
        AccessControlBean bean = new AccessControlBean();
        bean.setUnlockType(6);
        bean.setProductSku(sku);
        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), bean);
    }

    /** A tap on the card opens what its kind shows, as on the topic screens. */
    private void openCard(NewsFeedItem card, String type) {
        NewsFeedItemContent content = card.getContent();
        // type is the lower-cased value from onClick, so "Video" matches "video".
        switch (type) {
            case "video":
                // The coins for a video are granted before it opens; a video with live commenting
                // opens its discussion instead of the player.
                rewardFor(card, 6);
                if (content != null && content.isLive_commentingEnable()) {
                    getBaseActivity().openDiscussion(card, false, null, this::refreshChild);
                } else {
                    AppUtils.playVideo(card, getLifecycleActivity(), this);
                }
                return;
            case "quiz":
                startQuiz(card);
                return;
            case "deal":
                openDeal(card);
                return;
            case "reward":
                redeem(card);
                return;
            case "clientchallenge":
                openChallenge(card);
                return;
            case "audiotrack":
                // With advanced audio on, albums, playlists and single tracks each get their own
                // player; otherwise the track plays inside the list through playFeedAudio.
                if (Constants.IS_AAP_ENABLED && card.isAudioAlbum()) {
                    getBaseActivity().openPlayerForAlbum(card, getLifecycleActivity());
                } else if (Constants.IS_AAP_ENABLED && card.isAudioPlaylist()) {
                    getBaseActivity().openPlayerForPlaylist(card, getLifecycleActivity());
                } else if (Constants.IS_AAP_ENABLED) {
                    ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), card.toBundle());
                } else {
                    playFeedAudio(card);
                }
                return;
            case "photo":
            case "gif":
                FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(card.getType());
                // A photo or gif opens full screen only when its card type has a filter, that
                // filter does not lock photos to the content, and a large photo URL exists;
                // otherwise it falls through to openContent.
                if (filter != null && !filter.isLockPhotoToContent() && !StringUtils.isBlank(card.getAftyDiscussionImageUrlForLargePhoto())) {
                    Intent photo = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    photo.setData(Uri.parse(card.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(photo);
                    return;
                }
                break;
            default:
                break;
        }
        // Of the types that fall through, only articles earn coins for reading here.
        if ("article".equals(type)) rewardFor(card, 7);
        openContent(card);
    }

    /** The card's page (its address, or its own content in the app), else its discussion. */
    private void openContent(NewsFeedItem card) {
        NewsFeedItemContent content = card.getContent();
        // The order is the card's URL first, then its internal content, and last its discussion.
        if (content != null && !StringUtils.isBlank(content.getUrl())) {
            if ("product".equalsIgnoreCase(card.getType())) AppUtils.attachAmplitudeAnalyticsBuy(card);
            AppUtils.openUrl(getLifecycleActivity(), content.getUrl(), !content.isOpen_externally_on_android(), true, null);
        } else if (content != null && !StringUtils.isBlank(content.getInternalContent())) {
            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", card.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
        } else {
            getBaseActivity().openDiscussion(card, false, null, this::refreshChild);
        }
    }

    /** Coins for reading an article (7) or watching a video (6), where the community gives them. */
    private void rewardFor(NewsFeedItem card, int action) {
        if (AppSession.getInstance().getObvoMexClient() == null || AppSession.getInstance().getObvoMexClient().getCoin_earned() == null) return;
        // Action 6 takes the watch-video amount; any other value takes the read-article amount.
        double coins = action == 6 ? AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video()
                : AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article();
        getBaseActivity().rewardCoins(coins, card.getType(), "", false, false, action);
    }

    private void startQuiz(NewsFeedItem card) {
        // A quiz already done can start again only when it carries an instant reward.
        boolean done = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(card.getId()));
        if (done && (card.getContent() == null || card.getContent().getInstantReward() == null)) {
            getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
            return;
        }
        Intent quiz = new Intent(getLifecycleActivity(), QuizFlowActivity.class);
        // The card travels to the quiz screen as JSON.
        quiz.putExtra(QuizFlowActivity.EXTRA_QUIZ_FEED_ITEM, ConversionHelper.objectToJson(card));
        startActivity(quiz);
    }

    /** A deal opens its detail unless it expired or sold out. */
    private void openDeal(NewsFeedItem card) {
        NewsFeedItemContent content = card.getContent();
        // Expiry is checked before sold-out, so a deal that is both shows the expired text.
        if (content != null && content.isDealExpired()) {
            showWarningDialog(content.getDeal_expired_text());
        } else if (content != null && content.isIs_sold_out()) {
            showWarningDialog(content.getSold_out_text());
        } else {
            Intent deal = new Intent(getLifecycleActivity(), DealsDetailActivity.class);
            deal.putExtra(DealsDetailActivity.EXTRA_DEAL_ITEM, ConversionHelper.objectToJson(card));
            startActivity(deal);
        }
    }

    /** A challenge (or a referral, child card type 1) opens its screen unless it is done. */
    private void openChallenge(NewsFeedItem card) {
        NewsFeedItemContent content = card.getContent();
        // Referrals go to their own screen before the completion check, so they open even when
        // already done.
        if (content != null && content.getChild_card_type() == 1) {
            Intent referral = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
            referral.putExtra(ReferralDetailActivity.EXTRA_REFERRAL, ConversionHelper.objectToJson(card));
            startActivity(referral);
            return;
        }
        if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(card.getId()))
                && (content == null || content.getInstantReward() == null)) {
            // The card's own alert text is preferred, with the standard message as the fallback.
            String message = content != null && !StringUtils.isBlank(content.getAlert_description())
                    ? content.getAlert_description() : getString(R.string.message_challenge_already_completed);
            getBaseActivity().showWarningDialog(message);
            return;
        }
        Intent challenge = new Intent(getLifecycleActivity(), ChallengeDetailActivity.class);
        challenge.putExtra(ChallengeDetailActivity.EXTRA_CHALLENGE, ConversionHelper.objectToJson(card));
        startActivity(challenge);
    }

    /** The poll's chosen answer is sent; the card then shows the shares and counts as done. */
    private void vote(final NewsFeedItem card) {
        // -1 means no option was chosen, including when the card has no content.
        final long option = card.getContent() == null ? -1 : card.getContent().getChoosen_poll_option_id();
        if (option == -1) {
            getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
            return;
        }
        // The progress dialog stays through both requests: a failed vote dismisses it, otherwise
        // the completion callback does.
        showProgressDialog(R.string.dialog_msg_wait);
        final MainUser user = AppSession.getInstance().getMainUser();
        RestContext.pollsVotyeAsync(option, user.getId(), card, response -> {
            if (!isAlive()) return;
            if (!response.isSuccess()) {
                dismissProgressDialog();
                showResponseError(response);
                return;
            }
            Map<String, Integer> shares = new HashMap<>();
            // Percentages are matched by option id; an option missing from the answer keeps its
            // old percentage.
            for (PollsOptionContent answer : ((PollsOption) response).getOptions()) shares.put(answer.get_id(), answer.getPercentage());
            for (PollsOptionContent answer : card.getContent().getOptions()) {
                if (shares.containsKey(answer.get_id())) answer.setPercentage(shares.get(answer.get_id()));
            }
            // The card is marked as done on the device as soon as the vote succeeds, before the
            // completion request answers.
            user.addUnlockedContent(String.valueOf(card.getId()));
            RestContext.feedCompletionAsync(card.getId(), card.getType(), completion -> {
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!completion.isSuccess()) {
                    showResponseError(completion);
                    return;
                }
                // The user's attempt count is taken from the completion answer.
                user.setUser_attempts(((FeedCompletionResponse) completion).getUser_attempts());
                refreshChild(card);
            });
        });
    }

    /** A reward is redeemed for its coins after the user confirms (or learns they lack coins). */
    private void redeem(final NewsFeedItem card) {
        NewsFeedItemContent content = card.getContent();
        if (content == null) return;
        MainUser user = AppSession.getInstance().getMainUser();
        String title = StringUtils.isBlank(content.getInitial_message_title()) ? getString(R.string.title_redeem_reward) : content.getInitial_message_title();
        // The community's own name for coins is used when it has one, otherwise the lower-cased
        // default label.
        String coins = AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())
                ? AppSession.getInstance().getObvoMexClient().getCoins_name() : getString(R.string.label_coins).toLowerCase();
        // Cost 500 with a balance of 300 shows the not-enough dialog; a cost equal to the balance
        // is allowed.
        if (content.getPointCost() > user.getCoinBalance()) {
            new ButtonDialogFragment.Builder(title, getString(R.string.message_redeem_reward_not_enough_coins, coins))
                    .addButton("ok", getString(R.string.button_ok))
                    .showDialog(getBaseActivity());
            return;
        }
        // The cost is formatted for the default locale, so 1500 reads "1,500" in English.
        String message = StringUtils.isBlank(content.getInitial_message_description())
                ? getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(content.getPointCost()), coins)
                : content.getInitial_message_description();
        String button = StringUtils.isBlank(content.getRedeem_button_text()) ? getString(R.string.button_redeem) : content.getRedeem_button_text();
        new ButtonDialogFragment.Builder(title, message)
                .addButton("redeem", button)
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener((dialogId, action) -> {
                    // Only the redeem button sends the request; cancel does nothing.
                    if ("redeem".equals(action)) requestRedeem(card);
                })
                .showDialog(getBaseActivity());
    }

    private void requestRedeem(final NewsFeedItem card) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), card, response -> {
            if (!isAlive()) return;
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // The stock is lowered on the device, and the content's id, not the card's, is
            // recorded as unlocked.
            card.getContent().decreaseQuantity_availableByOne();
            AppSession.getInstance().getMainUser().addUnlockedContent(String.valueOf(card.getContent().getId()));
            refreshChild(card);
            String title = StringUtils.isBlank(card.getContent().getFollow_up_message_title())
                    ? getString(R.string.title_congrats) : card.getContent().getFollow_up_message_title();
            new ButtonDialogFragment.Builder(title, getString(R.string.text_redeem_info))
                    .addButton("ok", getString(R.string.button_ok))
                    .showDialog(getBaseActivity());
        });
    }
}

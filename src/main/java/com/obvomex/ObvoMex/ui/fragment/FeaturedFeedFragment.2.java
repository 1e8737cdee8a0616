package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Fragment listing featured feed cards below a hero header, with pull-to-refresh, paging on scroll
 * and a sale countdown for visible merchandise rows.
 */
public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private ListView listView;
    private NewsFeedAdapter adapter;
    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private ImageView fab;
    private ImageView imgHeroImage;
    private ImageView imgOverlayImage;
    private View newsFeedHeaderLayout;
    private View news_feed_list_header_bg_view;
    private View mLoaderView;
    private SwipeRefreshLayout mSwipeLayout;
    private List<CTAButtonBean> list;
    private Timer timer;
    private SaleTimerTask customRunnable = null;
    private FeaturedFeedActivity featuredFeedActivity;
    private FeaturedFeeds mFeaturedFeed;
    private String searchQuery;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gets the ListView from the layout fragment_list_view.xml
        View inflatedView = inflater.inflate(R.layout.fragment_list_view, container, false);
        // featuredFeedActivity must already be set when the view is created, because it is
        // dereferenced here without a check.
        mLoaderView = featuredFeedActivity.getLoaderView();

        listView = (ListView) inflatedView.findViewById(android.R.id.list);

        listView.setBackgroundColor(getLifecycleActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        list = ((FeaturedFeedActivity) getContext()).getCtaButtonBeanList();

        fab = (ImageView) inflatedView.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());
        final int PRIMARY_COLOR = AppUtils.getObvomexPrimaryColorCms(getContext());
        inflatedView.findViewById(R.id.relative_distance).setBackgroundColor(PRIMARY_COLOR);
        inflatedView.findViewById(R.id.linear_distance).setBackgroundColor(PRIMARY_COLOR);

        AppUtils.setProgressColor(getContext(), inflatedView, com.obvomex.GoodIsTheNewCool.R.id.progressbar);

        View view = View.inflate(getLifecycleActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = view.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = view.findViewById(R.id.item_news_feed_headerView);
        // The header background follows the tab bar's current visibility so the list starts below
        // the tabs.
        if (featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE)
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        else
            news_feed_list_header_bg_view.setVisibility(View.GONE);

        imgHeroImage = (ImageView) view.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) view.findViewById(R.id.img_overlay);
        imgOverlayImage.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) view.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // The header must be added before setAdapter, since older Android versions reject
        // addHeaderView afterwards. It takes list position 0.
        listView.addHeaderView(getHeaderView());


        listView.setAdapter(adapter);
        tvNoContent = (TextView) inflatedView.findViewById(R.id.tvNoContent);
        // Get reference of SwipeRefreshLayout from fragment_list_view.xml
        mSwipeLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swipe_container);
        // Converted from dp to pixels, for example at density 2.0 the top is 160 px and the sides
        // 32 px.
        int topPadding = (int) (80 * getResources().getDisplayMetrics().density);
        int horizontalPadding = (int) (16 * getResources().getDisplayMetrics().density);
        if (tvNoContent != null) {
            tvNoContent.setPadding(horizontalPadding, topPadding, horizontalPadding, horizontalPadding);
        }
        // The refresh spinner ends at the same offset as the empty-state text's top padding.
        mSwipeLayout.setProgressViewOffset(false, 0, topPadding);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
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
                // A null pagination makes the next request start from the first page and keeps
                // onLoadMore idle until a new response sets it.
                adapter.setPagination(null);
                requestFeaturedFeedsDetails(searchQuery, false);

            }
        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);
        // Read once, so a change to this setting takes effect only when the view is next created.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        listView.setOnScrollListener(new EndlessScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // The scroll direction comes from comparing with the previous first visible row: a
                // higher index means scrolling down (hide the bars), a lower one means up (show
                // them), and an equal one changes nothing.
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
                    // The map is locked for the whole clear-and-refill so any other code that
                    // locks the same map never sees it half rebuilt.
                    synchronized (customRunnable.getViewHolderMap()) {
                        // Cleared on every scroll so the map holds only holders of rows visible
                        // right now; recycled rows must not keep their old entry.
                        customRunnable.getViewHolderMap().clear();

                        // ListView reports -1 for these positions before any row is laid out; the
                        // map then stays empty.
                        if (listView.getFirstVisiblePosition() == -1 || listView.getLastVisiblePosition() == -1) {
                            return;
                        }
                        // Update tickets timing
                        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                            // Position 0 is the header view added below, not a feed item, so it is
                            // skipped.
                            if (i != 0) {
                                NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                                if (isMerchandiseItem(newsFeedItem)) {
                                    View tempView = getViewByPosition(i, listView);
                                    // Keys are ListView positions, which count the header, so the
                                    // first feed card is key 1.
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

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestFeaturedFeedsDetails(searchQuery, false);
                }
            }
        });

        if (null != featuredFeedActivity) {
            ViewTreeObserver vto = featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                // The tab bar height is known only after layout. The listener removes itself so it
                // runs once, then sizes the header background to the same height.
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
        if (this.mFeaturedFeed != null) {
            if (this.mFeaturedFeed != null && this.mFeaturedFeed.isToggle_hero_image()) {

                // hero image:
                if (!TextUtils.isEmpty(this.mFeaturedFeed.getHeader_image())) {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imgHeroImage.getLayoutParams();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Width is first applied to both sides, then the height is halved to a 2:1
                    // banner, for example 1080 px wide gives 540 px high.
                    param.height = param.width = width;
                    param.height = width / 2;
                    imgHeroImage.setLayoutParams(param);
                    ImageHelper.displayDefaultImage(this.mFeaturedFeed.getHeader_image(), imgHeroImage);
                } else {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
                }

                // After layout, the loader's header image gets the hero's real height and is made
                // INVISIBLE, so it keeps that space without drawing.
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
                imgHeroImage.setVisibility(View.GONE);
                imgOverlayImage.setVisibility(View.GONE);
                // With no hero image the swipe layout is pulled up by 15 raw pixels, not dp.
                mSwipeLayout.setPadding(0, -15, 0, 0);
            }
            // This runs after the checks above and decides the overlay's final visibility,
            // overriding the settings made earlier.
            if (AppDelegate.getInstance().getObvomexClient().isEnable_slant())
                imgOverlayImage.setVisibility(View.VISIBLE);
            else
                imgOverlayImage.setVisibility(View.GONE);

            updateUiWithTheme();
        }

        // When the activity carries a single feed item, that item is shown as a one-card response
        // instead of loading the feed. The GET_TIME extra asks for the server time first.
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
                // Marks the request as made when no feed filter exists for this card's type,
                // compared in lower case.
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeaturedFeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        } else {
            requestFeaturedFeedsDetails(true);
        }

        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }

        requestVerifiedSelfPublishDetail();

        return inflatedView;
    }

    /**
     * True only for InternalMerchandise, ExternalMerchandise or ShopifyMerchandise whose category
     * is merchandise_item or concert_ticket, matched ignoring case. ExternalMerchandise also
     * counts with any other category or none. A null item gives false.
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


}

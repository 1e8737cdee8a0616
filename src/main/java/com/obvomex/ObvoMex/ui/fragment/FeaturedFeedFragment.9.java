package com.obvomex.ObvoMex.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.List;

public class FeaturedFeedFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener,
        ContentAccessUtil.IapUnlockCallback, GroupClickListener {
    private ImageView arrowLeft, arrowRight;
    private FeaturedFeedActivity featuredFeedActivity;
    private RecyclerView recyclerView;
    private float slidingCtaButtonWidth;
    private NewsFeedItem currentPlayingSong;
    private long songTotalDuration;
    private int currentPlayingSongIndex;
    private int screenWidth;
    private RelativeLayout includedRelativeLayout;
    private View newsFeedHeaderLayout;
    private View mLoaderView;
    private View news_feed_list_header_bg_view;
    private ImageView imgHeroImage;
    private ImageView imgOverlayImage;
    private TextView tvNoContentIfHeaderShown;
    private NewsFeedAdapter adapter;
    private AudioPlayerInterface audioPlayerInterface;

    private List<CTAButtonBean> list;
    private FeaturedFeeds mFeaturedFeed;


    public void getCurrentAAPPlayingSong() {
        try {
            AapSetting aapSetting = AppUtils.getAapSetting();
            if (aapSetting == null) return;
            if (!aapSetting.is_aap_enable()) return;
            audioPlayerInterface = AudioPlayerInterface.getInstance(getLifecycleActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // A cast failure, a bad position or a null activity lands in the outer catch, which
            // clears currentPlayingSong.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex())
                return;
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                // Reset every item before marking only the current one.
                setAllSongPause(adapter.getAllItems());
                // Returning here also skips notifyDataSetChanged below.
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

    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex())
            return;
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);

    }

    private View getHeaderView() {
        View view = View.inflate(getLifecycleActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = view.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = view.findViewById(R.id.item_news_feed_headerView);

        // This is the scroll step per arrow tap: 270 dp on tablets, 154 dp on phones.
        if (AppUtils.isTablet(getContext()))
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(270, getContext());
        else
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(154, getContext());
        // The header background shows only while the host fragment's tab layout is visible.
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
        // The CTA carousel is built only when the feed enables it and there are buttons. Otherwise
        // ll_cta is hidden.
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

    void inflateCTAButtonInHeader(View view) {
        includedRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_recyclerview_container);
        includedRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener first so the resize below runs once, not on every
                        // layout pass.
                        includedRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View includedLayout = mLoaderView.findViewById(R.id.ll_cta);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) includedLayout.getLayoutParams();
                        // The ll_cta view inside mLoaderView gets the carousel container's height.
                        // INVISIBLE keeps that space reserved without drawing it.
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
                    // If the first visible item is already fully visible, a plain one-step scroll
                    // is enough.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == layoutManager.findFirstVisibleItemPosition()) {
                        recyclerView.smoothScrollBy(-(int) slidingCtaButtonWidth, 0);
                    } else {
                        View firstView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        int offset = firstView.getLeft();
                        // Partial first item: scroll left by one step minus its visible part. With
                        // a 462 px step and the first fully visible item at left 100, this scrolls
                        // by -362, so a previous item that is exactly one step wide lands flush on
                        // the left edge.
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
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.findLastCompletelyVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) slidingCtaButtonWidth, 0);
                    } else {
                        View lastView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                        // Partial last item: scroll right by one step minus the gap to the right
                        // edge. With screenWidth 1080, a last fully visible right edge of 900 and
                        // a 462 px step, offset is 180 and the scroll is 282, leaving the next
                        // item flush on the right. This needs screenWidth to hold the visible
                        // width.
                        int offset = screenWidth - lastView.getRight();
                        recyclerView.smoothScrollBy((int) (slidingCtaButtonWidth - offset), 0);
                    }
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }
            }
        });
        includedRelativeLayout.setVisibility(View.VISIBLE);

        // This local adapter shadows the NewsFeedAdapter field of the same name.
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
                // Arrows are updated only when the scroll state changes, not on every scrolled
                // pixel. Index list.size() - 1 is the last button.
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
        int itemCount = list.size();
        int widthSize = getContext().getResources().getDisplayMetrics().widthPixels;
        float width = AppUtils.dpToPx(getContext(), 154);
        // Integer division truncates. For example, 1080 px / 462 px gives 2, so with two or fewer
        // buttons the right arrow starts hidden. This check always uses the 154 dp width.
        int fullyVisibleItemCount = (int) (widthSize / width);
        if (fullyVisibleItemCount >= itemCount) {
            arrowRight.setVisibility(View.GONE);
        }

    }

}

package com.obvomex.ObvoMex.ui.home;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Home screen with events and merchandise sections styled from the client's home screen config. A
 * sale timer ticks once a second over the merchandise view holders that are currently visible.
 */
public class HomeFragment extends BaseFragment implements
    SearchView.OnQueryTextListener,
    BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

  private ViewPagerCustom mViewPager;

  private int mNumPages;

  private SaleTimerTask customRunnable = null;
  private Timer timer;

  private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
  private int updateBuyNowPosition = -1;
  private RecyclerView recyclerViewMerchandise = null;
  private List<NewsFeedItem> newsFeedItems = null;

  private void initializeEvents(View view) {
    RecyclerView recyclerView = ( RecyclerView) view.findViewById(R.id.rvEvents);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setNestedScrollingEnabled(false);

    // Each label or color is applied only when its config value is non-empty, so the layout
    // defaults stay otherwise. Color.parseColor throws IllegalArgumentException on a malformed
    // color string, and nothing catches it here.
    if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name()))
      ((TextView)view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());

    if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()))
    {
      ((TextView)view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
      ((TextView)view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
      view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
    }

    ((TextView)view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent =
            new Intent(getLifecycleActivity(), ItineraryListActivity.class);
        startActivity(intent);
      }
    });

    // Rounds the background drawable (30 px) so the fallback color has the same corners as a
    // loaded image.
    final RoundedImageView eventsBack = (RoundedImageView) view.findViewById(R.id.iv_events_background);
    final Drawable backgroundDrawable = eventsBack.getBackground();
    if (backgroundDrawable != null && (backgroundDrawable instanceof GradientDrawable)) {
      ((GradientDrawable) backgroundDrawable).setCornerRadius(30f);
    }
    Glide.with(getLifecycleActivity())
        .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
        .asBitmap()
        .listener(new RequestListener<String, Bitmap>() {
          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target,
              boolean isFirstResource) {
            // If the image fails to load, the configured solid color shows instead.
            setEventBackgroundColor(backgroundDrawable);
            // Returning false lets Glide carry on with its own failure handling on the target.
            return false;
          }

          @Override public boolean onResourceReady(Bitmap resource, String model,
              Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            eventsBack.setRadius(30);
            eventsBack.setImageBitmap(resource);
            eventsBack.setRadius(30);
            // Returning false also lets Glide set the bitmap on the target after this listener has
            // set it.
            return false;
          }
        })
        .into(eventsBack);

    // The adapter is attached only on a successful response. A failure or null result leaves the
    // events list empty.
    RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
      @Override
      public void onResult(Response entity) {
        if (entity != null && entity.isSuccess()) {
          ItineraryResponse eventResponse = (ItineraryResponse) entity;
          EventsItineraryAdapter merchandiseAdapter = new EventsItineraryAdapter(getContext(),
              eventResponse, eventResponse.getItinerary_events());
          recyclerView.setAdapter(merchandiseAdapter);
        }
      }
    });
  }

  private void setEventBackgroundColor(Drawable backgroundDrawable) {
    if(backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
      // Also guards against the client not being loaded yet, which the other config reads in this
      // class don't.
      if (AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(
          AppSession.getInstance()
              .getObvoMexClient()
              .getHome_screen()
              .getEvent_background_color())) {
        // A malformed color is logged and the drawable keeps its current color.
        try {
          ((GradientDrawable) backgroundDrawable).setColor(Color.parseColor(
              AppSession.getInstance()
                  .getObvoMexClient()
                  .getHome_screen()
                  .getEvent_background_color()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void initializeMerchandiseSection(View view) {
    recyclerViewMerchandise = (RecyclerView) view.findViewById(R.id.rvMerchandise);
    RecyclerView.LayoutManager mLayoutManager =
        new GridLayoutManager(getContext(), 2);
    recyclerViewMerchandise.setLayoutManager(mLayoutManager);
    recyclerViewMerchandise.setNestedScrollingEnabled(false);
    recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

    // Title colors are nested in the name check, so a color with no name is ignored.
    if (!TextUtils.isEmpty(AppSession.getInstance()
        .getObvoMexClient()
        .getHome_screen()
        .getMerchandise_name())) {
      ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance()
          .getObvoMexClient()
          .getHome_screen()
          .getMerchandise_name());

      if (!TextUtils.isEmpty(AppSession.getInstance()
          .getObvoMexClient()
          .getHome_screen()
          .getMerchandise_text_color())) {
        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance()
            .getObvoMexClient()
            .getHome_screen()
            .getMerchandise_text_color()));
        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance()
            .getObvoMexClient()
            .getHome_screen()
            .getMerchandise_text_color()));
        view.findViewById(R.id.underlineView_merchandise)
            .setBackgroundColor(Color.parseColor(AppSession.getInstance()
                .getObvoMexClient()
                .getHome_screen()
                .getMerchandise_text_color()));
      }
    }
    ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        intent.putExtra("TAB_NAME", "Product");
        startActivity(intent);
      }
    });

    // Location, age and gender stay null when unknown, and null is passed to the product request
    // as is.
    String latitude = null, longitude = null;
    Location location = AppDelegate.getInstance().getCurrentLocation();
    if (location != null) {
      latitude = location.getLatitude() + "";
      longitude = location.getLongitude() + "";
    }
    String age = null, gender = null;
    // Guests send no age or gender.
    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance()
        .getMainUser()
        .isGuest()) {
      try {
        if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())){
          DateTime date =
              DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance()
                      .getMainUser()
                      .getBirthDate()),
                  DateTimeFormat.forPattern("MM/dd/yyyy"));
          // Age is the current year minus the birth year. Someone born 40 calendar years ago gets
          // "40" even if their birthday hasn't come yet this year, because month and day don't
          // affect the result.
          age = DateTime.now().minusYears(date.year().get()).getYear() + "";
        }
      } catch (Exception e) {
        // A birth date that can't be parsed leaves age null, but gender is still sent.
        AndroidLogger.logException(e.getMessage());
      }
      gender = AppSession.getInstance().getMainUser().getGender();
      // Gender is sent in lower case.
      if (gender != null) gender = gender.toLowerCase();
    }
    RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
      @Override
      public void onResult(Response entity) {
        if (entity != null && entity.isSuccess()) {
          NewsFeedResponse newsFeedResponse = (NewsFeedResponse) entity;
          newsFeedItems = newsFeedResponse.getCards();
          // Each successful response builds a new adapter, and the sale timer below is bound to
          // that adapter.
          merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), HomeFragment.this, newsFeedItems);
          try {
            if (newsFeedResponse.isHasProduct()) {
              // Stops the previous task and timer before a new one starts, so two timers never
              // update the same list.
              if (customRunnable != null) {
                customRunnable.finishTask();
                if (timer != null) {
                  timer.cancel();
                  timer.purge();
                }
              }
              // Offset in milliseconds between the local clock now and the response's device time,
              // handed to the timer task.
              long time_offset = Calendar.getInstance().getTimeInMillis()
                  - newsFeedResponse.getDeviceTime();
              customRunnable =
                  new SaleTimerTask(getLifecycleActivity(), recyclerViewMerchandise,
                      merchandiseHomeScreenAdapter);
              customRunnable.setElapsed_time(time_offset);
              timer = new Timer();
              // Runs at once and then every 1000 ms on the Timer's own thread, not the main
              // thread.
              timer.scheduleAtFixedRate(customRunnable, 0, 1000);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Attached after the timer setup, so an exception there still leaves the list populated.
          recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
        }
      }
    }, latitude, longitude, age, gender);

    // Keeps the sale timer's map of visible merchandise view holders up to date.
    recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (customRunnable != null) {
          // The map is shared with the timer thread. Clearing and refilling it under one lock
          // keeps the timer from seeing a half-built map.
          synchronized (customRunnable.getEventsViewHolderHashMap()) {
            customRunnable.getEventsViewHolderHashMap().clear();

            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid set
            // above.
            LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
            // The loop runs from the first visible position through first + childCount, one index
            // past the last visible child. The size check below bounds that extra index.
            int lastVisibleItem = pastVisiblesItems + visibleItemCount;
            if (pastVisiblesItems != -1 && lastVisibleItem != -1) {
              for (int i = pastVisiblesItems; i <= lastVisibleItem; i++) {
                try {
                  if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter() != null)) {

                    if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems()
                        != null
                        & i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter())
                        .getNewsFeedItems()
                        .size()) {

                      NewsFeedItem newsFeedItem = (NewsFeedItem) ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter())
                          .getNewsFeedItems()
                          .get(i);
                      // Only merchandise items get a sale timer entry. A position with no bound
                      // holder is stored as null.
                      if (isMerchandiseItem(newsFeedItem)) {
                        customRunnable.getEventsViewHolderHashMap()
                            .put(i, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(i));
                      }
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
    });
  }

  /**
   * Product type must be Internal, External or Shopify merchandise. Internal and Shopify also need
   * category merchandise_item or concert_ticket, while External qualifies with any category.
   * Assumes getContent() is non-null.
   */
  private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
    if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null && (newsFeedItem
        .getContent()
        .getProductType()
        .equalsIgnoreCase("InternalMerchandise")
        || newsFeedItem.getContent()
        .getProductType()
        .equalsIgnoreCase("ExternalMerchandise")
        || newsFeedItem.getContent()
        .getProductType()
        .equalsIgnoreCase("ShopifyMerchandise"))) {

      if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent()
          .getCategory()
          .equalsIgnoreCase("merchandise_item")
          || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
        return true;
      } else if (newsFeedItem.getContent()
          .getProductType()
          .equalsIgnoreCase("ExternalMerchandise")) {
        return true;
      }
    }
    return false;
  }

  @Override public void onBuyNowClicked(int updateBuyNowPosition, NewsFeedItem newsFeedItem) {
    // The position is stored even when the item is null.
    this.updateBuyNowPosition = updateBuyNowPosition;
    if (newsFeedItem != null) {
      openDetailScreen(newsFeedItem, updateBuyNowPosition);
    }
  }

  private void openDetailScreen(NewsFeedItem newsFeedItem, int updatePosition) {

    MerchandiseHomeScreenAdapter.EventsViewHolder eventsViewHolder =
        (MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(updatePosition
            ,recyclerViewMerchandise);

    // A disabled Buy button blocks opening. A holder that is off screen (null) doesn't block.
    if ((eventsViewHolder != null && !eventsViewHolder.btnBuy.isEnabled())) {
      return;
    }

    // Nothing opens when userHasAccess rejects the item.
    if(!userHasAccess(newsFeedItem)) {
      return;
    }

    // Only Internal and Shopify merchandise of type "product" open in-app screens. Everything
    // else, including ExternalMerchandise, falls to the URL branch.
    if (newsFeedItem.getContent().getProductType() != null &&
        (newsFeedItem.getContent()
            .getProductType()
            .equalsIgnoreCase("InternalMerchandise")
            || newsFeedItem.getContent()
            .getProductType()
            .equalsIgnoreCase("ShopifyMerchandise"))
        && newsFeedItem.getType().toLowerCase().equals("product")
        ) {

      if (newsFeedItem.getContent()
          .getProductType()
          .equalsIgnoreCase("ShopifyMerchandise")) {
        // The analytics event is sent for Shopify items only.
        AppDelegate.getInstance()
            .getGoogleAnalyticsProvider()
            .sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
      }

      // Navigation happens only when this check returns true. A product category other than the
      // two below opens nothing.
      if (getBaseActivity().checkGuestUserWithWarning()) {

        if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent()
            .getCategory()
            .equalsIgnoreCase("merchandise_item")) {

          ProductVariantActivity.start(getBaseActivity(), newsFeedItem);
        } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent()
            .getCategory()
            .equalsIgnoreCase("concert_ticket")) {

          ConcertActivity.start(getBaseActivity(), newsFeedItem);
        }
      }
    } else {
      String url = newsFeedItem.getContent().getUrl();
      // An item without a URL does nothing.
      if (StringUtils.isBlank(url)) return;
      AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent()
              .isUse_restricted_internal_browser(), url,
          !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
    }
  }

  /**
   * Looks up by adapter position. The result is null when that position has no laid-out holder,
   * for example when it is scrolled off screen.
   */
  public RecyclerView.ViewHolder getViewByPosition(int pos, RecyclerView recyclerView) {
    RecyclerView.ViewHolder holder;
    if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
      int firstListItemPosition =
          ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      holder = recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);

    } else {
      int firstListItemPosition =
          ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      holder = recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
    }

    return holder;
  }

  @Override public void onPurchaseConsumed(Purchase purchase) {
  }

  @Override public void onReady() {

  }

  @Override public void onPurchaseConsumeError(int respondeCode) {

  }

  @Override public boolean onBackButtonPressed() {
    return false;
  }

  private void initializeWebView() {
  }

  private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
    List<FeaturedFeeds> featureFeedList;
    private ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape;

    public ScreenSlidePagerAdapter() {
      super(getChildFragmentManager());
    }

    public ScreenSlidePagerAdapter(FragmentManager fm, List<FeaturedFeeds> feeds,
        ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape) {
      super(fm);
      this.featureFeedList = feeds;
      this.featuredFeedShape = featuredFeedShape;
    }

    @Override
    public Fragment getItem(int position) {
      // mNumPages is the value getCount last computed.
      ScreenSlidePageFragment obj =
          ScreenSlidePageFragment.getInstance(position, featureFeedList, mNumPages,
              featuredFeedShape);
      obj.setViewPager(mViewPager);
      return obj;
    }

    @Override
    public int getCount() {
      // Three feeds per page, rounded up: 7 feeds give 3 pages, 6 give 2, and 0 gives 0. This also
      // updates mNumPages for getItem.
      mNumPages = featureFeedList.size() / 3;
      if (featureFeedList.size() % 3 > 0) {
        mNumPages++;
      }
      return mNumPages;
    }
  }

  public class FeedBean {
    public String image;
    public String title;
    public String badge;

    public FeedBean(String image, String title, String badge) {
      super();
      this.image = image;
      this.title = title;
      this.badge = badge;
    }
  }

  @Override public boolean onQueryTextChange(String newText) {
    return false;
  }
}

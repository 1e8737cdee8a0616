package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener,OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

	private Button buttonLogin;
	private Button buttonRegister;
	private ImageView imageviewHeaderDc;
	private View layoutTopHeader;
	private ArrayList<NewsFeedItem> listCarousalCards;
	private BaseActivity mBaseActivity;
	private CarousalView mCarousalView;
	private TextView mReachedMaxLevelText;
	private TextView mRegisterText;
	private TextView mSupporterMaxLevelTxt;
	private TextView mSupporterMinLevelTxt;
	private TextView mUserPoints;
	private TextView mUserPointsTxt;
	private TextView mtextview_lifetime;
	private ProgressBar progressLevel;
	private ImageView statusBarBg;
	private TextView textviewUpgradeLevel;
	/**
	 * Identity token for this fragment's billing listener; onDestroy passes the same value to
	 * removeListener.
	 */
	private int billingManagerRequestToken = hashCode();
	private boolean doRefreshOnResume = false;
	private boolean isInBackground = false;
	private SaleTimerTask customRunnable = null;
	private LinearLayout mainView;
	private Timer timer;
	private List<NewsFeedItem> newsFeedItems = null;
	private ResponseList<CTAButtonBean> listCtaButtons;
	private Activity mActivity;
	private boolean isOpenUrl;
    private RecyclerView recyclerViewMerchandise = null;
	/**
	 * -1 means no merchandise item is waiting for its lock state to be rechecked on resume.
	 */
	private int updateBuyNowPosition = -1;

    private void getCtaRows(final List<CTARowBean> responsebody) {
		 // Null or empty input returns without posting anything to the UI thread.
		 if (responsebody==null||responsebody.size()<=0){
			 return;
		 }

         // Views are added to mainView on the UI thread, in the same order as the rows in the
         // response.
         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 for (CTARowBean ctaRowBean : responsebody) {

                         // Replaces each row's buttons with only the home CTA ones. This changes
                         // the beans the caller passed in, not a copy.
                         List<CTAButtonBean> cntsBtns = new ResponseList<>();
                         for (CTAButtonBean ctaButtonBean : ctaRowBean.getCta_buttons()) {
                             if (ctaButtonBean.isIncludeInHomeCTA())
                                 cntsBtns.add(ctaButtonBean);
                         }
                         ctaRowBean.setCta_buttons(cntsBtns);
                     // rows with zero height are not shown
                     if((int)ctaRowBean.getRow_height()!=(int)0) {
                         View view = getView(ctaRowBean.getRow_type(), ctaRowBean.getCta_buttons(), ctaRowBean.getRow_height());
                         if (view != null) {
                             mainView.addView(view);
                         }
                     }
                 }
             }
         });



     }

	/**
	 * mark products that are already purchased as purchased in {@link NewsFeedItem}
	 *
	 * @param listData List of {@link CTAButtonBean}
	 */
	private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listData) {
		// Does nothing when the list or the purchased map is null. Cards without a product id are
		// skipped.
		HashMap<String, CustomSku> mPurchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
		if (listData != null && mPurchaseItems != null) {
			for (CTAButtonBean bean : listData) {
				NewsFeedItem item = bean.getCard();
				if (item != null && !TextUtils.isEmpty(item.getProductId())) {
					if (mPurchaseItems.containsKey(item.getProductId())) {
						item.setPurchased(true);
					}
				}
			}
		}
	}

	/**
	 * Returns the product ids of "card" buttons (matched ignoring case) that are not purchased
	 * yet. If the purchased map is null, the list is always empty. Duplicate ids are kept.
	 */
	private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAData) {
		ArrayList<String> productIdsList = new ArrayList<>();
		HashMap<String, CustomSku> mPurchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
		for (CTAButtonBean bean : listCTAData) {
			NewsFeedItem item = bean.getCard();
			if (bean.getButton_type().equalsIgnoreCase("card")) {
				if (item != null && item.getProductId() != null && !item.getProductId().equals("")) {
					if (mPurchaseItems != null && !mPurchaseItems.containsKey(item.getProductId()))
						productIdsList.add(item.getProductId());
				}
			}
		}
		return productIdsList;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.mActivity = context;
		// The back-press listener is registered only when the host is a BaseActivity.
		if (context instanceof BaseActivity) {
			((BaseActivity) getBaseActivity()).setBackButtonListener(this);
		}
	}

    private boolean isUserStatusBarshown = false;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

  @Override
    public void onResume() {
        super.onResume();
		isInBackground=false;

		updateLockContent();
		// The flag is cleared before refreshing so one request causes one refresh. That path skips
		// the action bar, carousel and pending-card steps below.
		if (doRefreshOnResume) {
			doRefreshOnResume = false;
			refreshPage();
		} else {
			if (searchMenuItem != null) {
				searchMenuItem.collapseActionView();
			}
			if (Constants.IS_TAB_BAR_ENABLED) {
				ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
				ActionBarUtils.show(mBaseActivity);
			} else {
				ActionBarUtils.hide(mBaseActivity);
			}
			if (isUserStatusBarshown) {
				showRequriedUserStatusView();
			} else {
				layoutTopHeader.setVisibility(View.GONE);
			}

			if (mCarousalView != null)
				mCarousalView.startAutoSliding();


       		// The pending card id is removed before the request is sent, so a failed fetch or a
       		// later resume never opens the same card again.
       		if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn())) {
                showProgressDialog(R.string.dialog_msg_wait);
                String cardId = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn();
                ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeCardIDgetfromClevertappn();
                RestContext.getSingleCardAsync(cardId, getLifecycleActivity(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        dismissProgressDialog();
                        // A successful result is assumed to be a SingleCard.
                        if (result != null && result.isSuccess()) {
                            SingleCard single_card = (SingleCard) result;
                            NewsFeedItem cardItem = single_card.getCard();
                            if (single_card.getCard() != null) {
                                openFeedActivity(cardItem);
                            }
                        } else {

                            // The activity may be gone by the time the callback arrives.
                            if (getLifecycleActivity() != null) {
                                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                });
            }
        }

    }

	private void updateLockContent() {
		try {
			if (updateBuyNowPosition != -1) {
				MerchandiseHomeScreenAdapter.EventsViewHolder viewHolder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
				if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
					NewsFeedItem obvoMexModel = newsFeedItems.get(updateBuyNowPosition);
					if (viewHolder != null) {
						((LockLayout) viewHolder.locked_layout).checkLockCondition(obvoMexModel);
					}
				}
				// Reset to -1 only when nothing above threw, so a failed recheck stays pending
				// until the next resume. A holder that is off screen is still reset, and that item
				// gets no recheck.
				updateBuyNowPosition = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

  @Override
  public void onStart() {
		super.onStart();
		// The user is refreshed once on the first start after a URL was opened, then the flag is
		// cleared.
		if(isOpenUrl){
			AppUtils.updateUser(getBaseActivity());
			isOpenUrl = false;
		}
  }

  @Override
  public void onPause() {
		super.onPause();
		isInBackground=true;
		if (mCarousalView != null)
			mCarousalView.stopAutoSliding();
  }

  @Override
  public void onStop() {
		super.onStop();
		System.out.println("on stop");
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      System.out.println("on destroy");

		// Both calls share one try block, so the billing listener is removed only if unregistering
		// the receiver did not throw first.
		try {
			getBaseActivity().unregisterReceiver(contentChangedReceiver);
			mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
			} catch (Exception e) {
			e.printStackTrace();
			}

		try {
			// The timer is cancelled only when a sale task exists. purge drops the cancelled tasks
			// from its queue.
			if(customRunnable != null){
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				customRunnable.finishTask();
			}
		}catch (Exception e){
		  	e.printStackTrace();
		}
  }

	/**
	 * mark the CTA card with the given product id as purchased;
	 * stops at the first button without a card
	 */
	private void updateCTAData(String productId) {
		for (CTAButtonBean bean : listCtaButtons) {
			NewsFeedItem item = bean.getCard();
			if (item == null) {
				break;
			}
			if (!TextUtils.isEmpty(item.getProductId())) {
				if (item.getProductId().equals(productId)) {
					item.setPurchased(true);
					break;
				}
			}
		}
	}

	/*
   * Update Carousal is need to update if that item is in carousal list
   * and Update list of CTA
   * */
	private void updateCarousalAndCTAForPurchasedProduct(String productId) {
		// Returns after the first match, so a product found among the carousel cards is never
		// marked in the CTA list, even if a CTA card has the same product id.
		if (listCarousalCards != null) {
			for (NewsFeedItem item : listCarousalCards) {
				if (!TextUtils.isEmpty(item.getProductId())) {
					if (item.getProductId().equals(productId)) {
						item.setPurchased(true);
						return;
					}
				}
			}
		}
		if (listCtaButtons != null) {
			for (CTAButtonBean bean : listCtaButtons) {
				NewsFeedItem item = bean.getCard();
				if (item != null && !TextUtils.isEmpty(item.getProductId())) {
					if (item.getProductId().equals(productId)) {
						item.setPurchased(true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Add Product to the purchased items of {@link InAppItemsBean}
	 */
	private void addPurchasedProductInPurchasedList(String productId) {
		// Adds a placeholder sku with empty fields only when the id is absent, so an existing
		// entry is never overwritten.
		if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
			HashMap<String, CustomSku> purcahsedProductMap = InAppItemsBean.getInstance().getPurchasedItems();
			if (!purcahsedProductMap.containsKey(productId)) {
				purcahsedProductMap.put(productId, new CustomSku(productId, "", ""));
			}
		}
	}

	/**
	 * Mark the carousal card with the given product id as purchased
	 *
	 * @param productId product id
	 */

	private void updateCarousalData(String productId) {
		// listCarousalCards must be non-null here. Only the first card with a matching id is
		// marked.
		for (NewsFeedItem item : listCarousalCards) {
			if (!TextUtils.isEmpty(item.getProductId())) {
				if (item.getProductId().equals(productId)) {
					item.setPurchased(true);
					break;
				}
			}
		}
	}

	@Override
	public void onPurchaseError(int errorCode) {
		getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
	}

	/**
	 * add the buttons that are included in the home CTA to {@link #listCtaButtons}
	 */
	private void displayCTAButtonData(ResponseList<CTAButtonBean> listData) {
		// Appends without clearing, so calling this twice with the same data adds each button
		// twice.
		for (CTAButtonBean bean : listData) {
			if (bean.isIncludeInHomeCTA()) {
				listCtaButtons.add(bean);
			}
		}
	}

	private void showErrorIAPFetch() {
		mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.newsfeed_menu, menu);

		searchMenuItem = menu.findItem(R.id.search);
		AppUtils.changeMenuItemColor(getContext(),searchMenuItem.getIcon());
		if (Constants.IS_TAB_BAR_ENABLED) {
			searchMenuItem.setVisible(true);
		} else {

			searchMenuItem.setVisible(false);
		}

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			private boolean isSearchViewExpanded;

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Records the indexes of items that were already hidden before expanding, so that
				// collapse and close restore only the items this listener hid. This relies on the
				// menu keeping the same item order while search is expanded.
				invisibleMenuItem.clear();
				for (int i = 0; i < menu.size(); i++) {
					if (!menu.getItem(i).isVisible()) invisibleMenuItem.add(i);
					menu.getItem(i).setVisible(false);
				}
				isSearchViewExpanded = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Restores items only after an expand handled by this listener.
				if (isSearchViewExpanded) {
					for (int i = 0; i < menu.size(); i++) {
						if (!invisibleMenuItem.contains(i))
							menu.getItem(i).setVisible(true);
					}
				}
				isSearchViewExpanded = false;
				return true;
			}

		});


		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);
		if(AppUtils.isFeedSearch()) {
			searchView.setQueryHint(getString(R.string.search_hint_text1));
		}else{
			searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()),AppUtils.getAlbumPluralDynamicName(getContext()),AppUtils.getGenrePluralDynamicName(getContext())));
		}

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Uses the same hidden-index list as collapse, but does not check whether search
				// was expanded.
				for (int i = 0; i < menu.size(); i++) {
					if (!invisibleMenuItem.contains(i))
						menu.getItem(i).setVisible(true);
				}
				return true;
			}
		});
		// Assumes the host activity is a HomeActivity.
		AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
		AppUtils.changeSearchViewTextColor(getContext(), searchView);

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Focus is cleared and search collapsed before leaving, so search is closed when the user
		// comes back.
		searchView.clearFocus();
		boolean isFeedSearch = AppUtils.isFeedSearch();
		MenuItemCompat.collapseActionView(searchMenuItem);
		Intent intent;

		if (isFeedSearch) {
			ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
			intent = new Intent(getLifecycleActivity(), FeedActivity.class);
		} else {
			intent = new Intent(getLifecycleActivity(), AdvanceAudioPlayerActivity.class);
		}
		// The receiving activity reads the query under this key.
		intent.putExtra("search_extra", query);
		startActivity(intent);
		return true;
	}

	@Override
	public void onClick(View view, Object data, int position) {

		NewsFeedItem contentModel = (NewsFeedItem) data;
		// Cards that fail group validation are ignored and send no analytics.
		if(!RestContext.isCardValidateAsGroups(contentModel)){
			return;
		}

		HashMap<String, Object> clevertapTag = new HashMap<String, Object>();
		String nameTof="";
		if (contentModel != null) {

			clevertapTag.put("Content Type", contentModel.getTypeForClevertap());
			String title = contentModel.getDisplayTitle(getContext());
			if(!StringUtils.isBlank(title)) {
				// Caps the analytics title at 1024 characters; for example, a 1500-character title
				// sends its first 1024. The GA event below sends the title uncapped.
				if (title.length() > 1024) {
					title = title.substring(0, 1024);
				}
			}
			nameTof = title;

			clevertapTag.put("Post Name Carousel", nameTof);
			AppUtils.setCleverTabMetaTags(clevertapTag, AppDelegate.getInstance().getObvomexClient(), contentModel);

			TammAnalyticsManager.callFeedInteraction(contentModel.getId(), contentModel.getType());
			TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction",false,null,false,null,null,null,null,null);


			AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions",clevertapTag);
			AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(contentModel.getType(),"Feed Content Interactions", contentModel.getDisplayTitle(getContext()));


			onCardClicked(contentModel);
		}
	}

	private void updateStatusBarTheme() {
		// Requires the client's home screen and user status bar data to be non-null.
		USBBean usb_data = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
		if (!StringUtils.isBlank(usb_data.getUsb_logo())) {
			imageviewHeaderDc.setVisibility(View.VISIBLE);
			ImageHelper.displayHomeAvatarImage(usb_data.getUsb_logo(), imageviewHeaderDc);
		} else {
			imageviewHeaderDc.setVisibility(View.GONE);
		}

		// Each colour starts at a default and is replaced only if Color.parseColor accepts the CMS
		// string; it throws on null or unknown values.
		int portion_mask_color = Color.parseColor("#D3D3D3");
		try {
			portion_mask_color = Color.parseColor(usb_data.getLogin_font_color());
			buttonLogin.setTextColor(portion_mask_color);
			buttonRegister.setTextColor(portion_mask_color);
		} catch (Exception e) {
			// On a parse failure, the login and register text turns white, not the grey default.
			buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
			buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
		}
		portion_mask_color = Color.parseColor("#D3D3D3");
		try {
			portion_mask_color = Color.parseColor(usb_data.getFirst_font_color());
		} catch (Exception e) {
		}
		mSupporterMinLevelTxt.setTextColor(portion_mask_color);
		mSupporterMaxLevelTxt.setTextColor(portion_mask_color);
		mReachedMaxLevelText.setTextColor(portion_mask_color);
		portion_mask_color = Color.parseColor("#A9A9A9");
		try {
			portion_mask_color = Color.parseColor(usb_data.getSecond_font_color());
			mRegisterText.setTextColor(portion_mask_color);
		} catch (Exception e) {
			 // On a parse failure, the register text turns black, while the points and level texts
			 // below keep #A9A9A9.
			 mRegisterText.setTextColor(Color.BLACK);
		}
		mUserPoints.setTextColor(portion_mask_color);
		textviewUpgradeLevel.setTextColor(portion_mask_color);
		mtextview_lifetime.setTextColor(portion_mask_color);
		mUserPointsTxt.setTextColor(portion_mask_color);


		portion_mask_color = Color.parseColor("#555555");
		try {
			portion_mask_color = Color.parseColor(usb_data.getLogin_button_color());
		} catch (Exception e) {

		}
		buttonLogin.setBackgroundColor(portion_mask_color);
		portion_mask_color = Color.parseColor("#555555");
		try {
			portion_mask_color = Color.parseColor(usb_data.getRegister_button_color());
		} catch (Exception e) {

		}
		buttonRegister.setBackgroundColor(portion_mask_color);

		portion_mask_color = Color.parseColor("#FFFFFF");
		int stroke_color = Color.parseColor("#A9A9A9");
		try {
			portion_mask_color = Color.parseColor(usb_data.getUsb_fill());
		} catch (Exception e) {

		}
		try {
			// With the outline off, the stroke is transparent. With it on, an unparseable border
			// colour leaves the grey default.
			stroke_color = usb_data.isUsb_outline_color() ? Color.parseColor(usb_data.getUsb_border()) : Color.TRANSPARENT;
		} catch (Exception e) {

		}

        // The texture is used only when there is no background image.
        Drawable drawable = usb_data.isUsb_apply_texture() ? ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file) : null;
        if (!StringUtils.isBlank(usb_data.getUsb_bg_image())) {
            ImageHelper.displayDefaultImage(usb_data.getUsb_bg_image(), statusBarBg);
			if (usb_data.isUsb_outline_color()){
				// The padding equals the stroke width in pixels, so the image sits inside the
				// border.
				int padding = AppUtils.getPxFromDip(mActivity,mActivity.getResources().getInteger(R.integer.home_stroke_size));
				statusBarBg.setPadding(padding,padding,padding,padding);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.TRANSPARENT, stroke_color, null));
			}
            // Made transparent so the background image shows through.
            layoutTopHeader.setBackgroundColor(Color.TRANSPARENT);
        } else {
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, portion_mask_color, stroke_color, drawable));

        }


		int filled_progress_color = Color.parseColor("#D3D3D3");
		int remaining_progress_color = Color.parseColor("#A9A9A9");
		try {
			// The filled part matches the level text colour. The remaining part uses the CMS
			// primary colour.
			filled_progress_color = Color.parseColor(usb_data.getFirst_font_color());

		} catch (Exception e) {

		}

		try {
			remaining_progress_color = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());

		} catch (Exception e) {

		}
		AppUtils.setProgressDrawable(progressLevel, filled_progress_color,remaining_progress_color);
	}

}

/*
 * Renders one page of a featured-feeds carousel. The page index and page count come from
 * arguments, while the feed list and icon shape are handed over by getInstance before the view is
 * created. Each page shows up to three consecutive feeds tinted with the session's theme colors,
 * and its arrows move the ViewPager set through setViewPager. Tapping a feed opens the all-feeds
 * screen or a featured feed, the latter only after userHasAccess clears it; otherwise it starts
 * the matching unlock flow. Async callbacks check isAlive before touching the activity.
 */
package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.custom.FeedImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {

	private static final String POSITION = "position";
	private static final String NUM_PAGES = "pageNumber";

	/**
	 * Zero-based page number read from the POSITION argument; it selects which slice of feeds this
	 * page shows.
	 */
	int index;
	private int mNumPages;
	private ViewPager mViewPager;

	/**
	 * Number of feeds per page, also used to compute the slice bounds in initFeedsContainer.
	 */
	private final int MAX_VISIBLE = 3;
	List<FeaturedFeeds> featuredFeedsList;
	private BaseActivity baseActivity;
	private String fontColor;

	private Map<String, Integer> iconCategoryMap = new HashMap<>();
	private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;

	/**
	 * Must be called before an arrow is tapped, since the arrow handlers use mViewPager directly.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public ScreenSlidePageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup)
				inflater.inflate(R.layout.layout_featured_feeds, container, false);

		Bundle extras = getArguments();
		if (getArguments() != null) {
			index = extras.getInt(POSITION);
			mNumPages = extras.getInt(NUM_PAGES);
		}

		// baseActivity is needed for guest checks, progress dialogs and launching activities, so
		// any other host fails fast here.
		if (!(getActivity() instanceof BaseActivity)) {
			throw new RuntimeException("Parent activity must be BaseActivity here.");
		}
		baseActivity = (BaseActivity) getActivity();

		TextView title = ((TextView) rootView.findViewById(R.id.textView1));
		ImageView imLeft = ((ImageView) rootView.findViewById(R.id.left_arrow));
		ImageView imRight = ((ImageView) rootView.findViewById(R.id.right_arrow));
		FTThemeBean ftThemeBean=AppSession.getInstance().getFtThemeBean();
		if (ftThemeBean != null) {
            fontColor=ftThemeBean.getFtFont();
            if(!StringUtils.isBlank(ftThemeBean.getFtTitle())) {
                title.setText(ftThemeBean.getFtTitle());
            }
            // Dark gray is the fallback when the theme font color is missing or cannot be parsed;
            // the chosen color tints the title and both arrows.
            int rgb = Color.parseColor("#A9A9A9");
            try {
                rgb = Color.parseColor(ftThemeBean.getFtFont());
            } catch (Exception e) { }
			title.setTextColor(rgb);
			imLeft.setColorFilter(rgb);
			imRight.setColorFilter(rgb);
		}

		// The left arrow is hidden on the first page and the right arrow on the last; with a
		// single page, both are hidden.
		if (index == 0) {
			imLeft.setVisibility(View.INVISIBLE);
		}
		if (index == (mNumPages - 1)) {
			imRight.setVisibility(View.INVISIBLE);
		}

		LinearLayout llFeedscracontainer = rootView.findViewById(R.id.feeds_container);
		imLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page back or forward with animation; the arrows are hidden at the
				// ends, so the target stays in range.
				int currentItem = mViewPager.getCurrentItem() - 1;
				mViewPager.setCurrentItem(currentItem, true);

			}
		});

		imRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(currentItem, true);
			}
		});

		initFeedsContainer(llFeedscracontainer, inflater);
		return rootView;
	}

	/**
	 * Fills the container with the slice from index*3 up to min((index+1)*3, size). For example,
	 * index 1 with 5 feeds gives startIndex 6, clamped to 5, and beginIndext 3, so feeds 3 and 4
	 * are shown. Nothing is drawn when the list was never set.
	 */
	private void initFeedsContainer(ViewGroup llFeedscracontainer, LayoutInflater inflater) {
		if (featuredFeedsList != null) {
			llFeedscracontainer.removeAllViews();
			int startIndex = (index + 1) * MAX_VISIBLE;
			int beginIndext = startIndex - MAX_VISIBLE;
			if (startIndex > featuredFeedsList.size()) {
				startIndex = featuredFeedsList.size();
			}
			// 2dp converted to pixels with the system density; for example, 4px at density 2.0.
			int paddingDptoPx = (int) (2 * Resources.getSystem().getDisplayMetrics().density);
			for (int i = beginIndext; i < startIndex; i++) {
				View itemView = inflater.inflate(R.layout.featured_feeds_item, llFeedscracontainer, false);
				((LinearLayout.LayoutParams) itemView.getLayoutParams()).weight = 1;

				// startIndex equals 3 only on the first page with at least three feeds, so only
				// there does the middle item (i == 1) get side margins separating it from its
				// neighbors.
				if (startIndex == MAX_VISIBLE && i == 1) {
					((LinearLayout.LayoutParams) itemView.getLayoutParams()).setMargins(paddingDptoPx, 0, paddingDptoPx, 0);
				}

				final FeaturedFeeds feedBean = featuredFeedsList.get(i);
				setlogoImage(itemView, feedBean);
				TextView txtName = (TextView) itemView.findViewById(R.id.text1);
				FTThemeBean ftThemeBean = AppSession.getInstance().getFtThemeBean();
				// fontColor was captured in onCreateView; a null or invalid value falls back to
				// the same dark gray.
				try {
                    txtName.setTextColor(Color.parseColor(fontColor));
                } catch (Exception e) {
                    txtName.setTextColor(Color.parseColor("#A9A9A9"));
                }
				txtName.setText(feedBean.getName());

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps do nothing unless Constants.IS_TAB_BAR_ENABLED is true; an id of -1
						// marks the entry that opens FeedActivity instead of a specific feed.
						if(Constants.IS_TAB_BAR_ENABLED) {
							if (feedBean.get_id() == -1) {
								Intent intent = new Intent(baseActivity, FeedActivity.class);
								startActivity(intent);
							} else {
								AppUtils.sendFeedTopicViewEvent(feedBean.getName());
								// The view event is sent before the access check, so it is
								// recorded even when the feed stays locked.
								if (userHasAccess(feedBean)) {
									Intent intent= new Intent(baseActivity, FeaturedFeedActivity.class);
									intent.putExtra("selected_featured_feed_id", feedBean.get_id());
									intent.putExtra("selected_featured_feed_name", feedBean.getName());
									intent.putExtra("extra_from_class", HomeActivity.class.getName());
									// Flags are reset to 0 so the launch uses default task
									// behavior.
									intent.setFlags(0);
									startActivity(intent);
								}
							}
						}
					}
				});
				llFeedscracontainer.addView(itemView);
			}
		}
	}

	private void setlogoImage(View itemView, FeaturedFeeds feedBean) {
		FeedImageView logo1 = ((FeedImageView) itemView.findViewById(R.id.image1));
		ImageView imgShape = itemView.findViewById(R.id.image_square);

		String imageUrl;
		// The -1 entry without its own logo falls back to the community icon URL.
		if (feedBean.get_id() == -1 && StringUtils.isBlank(feedBean.getLogo_image())) {
			imageUrl = AppSession.getInstance().getCommunity().getIconUrl();
		} else {
			imageUrl = feedBean.getLogo_image();
		}

		// The SQUARE shape uses the plain ImageView via AppUtils.setDownloadedImage; any other
		// shape, including null, uses FeedImageView.
		if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
			logo1.setVisibility(View.GONE);
			imgShape.setVisibility(View.VISIBLE);
			AppUtils.setDownloadedImage(imageUrl, imgShape);
		} else {
			logo1.setVisibility(View.VISIBLE);
			imgShape.setVisibility(View.GONE);
			logo1.setImage(imageUrl);
		}
	}

	/**
	 * Returns true in just two cases: a guest opening an age- or gender-restricted feed when
	 * checkGuestUserWithWarning returns true, or any other feed whose unlock type is none of 1 to
	 * 4. Types 4 and 2 open the VIP popup (type 4 also passing an AccessControlBean), type 1
	 * starts a coin unlock and type 3 a user-level unlock, each only when
	 * checkGuestUserWithWarning returns true. Those cases return false, so the caller does not
	 * open the feed.
	 */
	private boolean userHasAccess(FeaturedFeeds featuredFeedBean) {
		if (AppSession.getInstance().getMainUser().isGuest() && featuredFeedBean.isRestrictedByAgeOrGender()) {
			if (baseActivity.checkGuestUserWithWarning()) {
				return true;
			}
		} else if (featuredFeedBean.getUnlockType() == 4) {
			if (baseActivity.checkGuestUserWithWarning()) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("access_control_bean", AccessControlBean.from(featuredFeedBean));
				new DialogActivity.Builder(getActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.withExtras(bundle)
						.dimBackground(true).enableCloseButton(true).show();
			}
		} else if (featuredFeedBean.getUnlockType() == 2) {
			if (baseActivity.checkGuestUserWithWarning()) {
				new DialogActivity.Builder(getActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.dimBackground(true).enableCloseButton(true).show();
			}
		} else if (featuredFeedBean.getUnlockType() == 1) {
			if (baseActivity.checkGuestUserWithWarning()) {
				ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(featuredFeedBean));
			}
		} else if (featuredFeedBean.getUnlockType() == 3) {
			if (baseActivity.checkGuestUserWithWarning()) {
				if (getActivity() != null) {
					ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(featuredFeedBean));
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Shows a wait dialog and asks CoinManager to deduct the feed's coin cost. On success it
	 * records the item as unlocked on the local MainUser and sends an UnlockContent request with
	 * the user id and item key; failures show the response error.
	 */
	private void requestUnlockCard(FeaturedFeeds item) {
		baseActivity.showProgressDialog(R.string.dialog_msg_wait);
		CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				// The callback may arrive after the fragment is detached, so it returns early
				// instead of touching baseActivity.
				if (!isAlive()) return;

				dismissProgressDialog();
				if (result.isSuccess()) {
					MainUser mainUser = AppSession.getInstance().getMainUser();
					mainUser.addUnlockedContent(item.getIDWithName());

					APIRequest.Builder builder = RequestBuilder.getBuilder();
					builder.setPathIds(mainUser.getId(), item.getIDWithName());
					AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
				} else {
					baseActivity.showResponseError(result);
				}
			}
		});
	}

	public final void dismissProgressDialog() {
		if (isAlive()) {
			baseActivity.dismissProgressDialog();
		}
	}

	/**
	 * True while the fragment is added and attached to an activity; guards work done from async
	 * callbacks.
	 */
	private boolean isAlive() {
		return isAdded() && getActivity() != null;
	}

	/**
	 * Only the page number and page count go into the arguments Bundle; the list and shape are
	 * kept in plain fields set by setList.
	 */
	public static ScreenSlidePageFragment getInstance(int pageNumber, List<FeaturedFeeds> listFeeds, int numPages, ObvoMexClient.SHAPE_FEED_TOPIC feed_topic_shape) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		fragment.setList(listFeeds, feed_topic_shape);

		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, pageNumber);
		bundle.putInt(NUM_PAGES, numPages);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setList(List<FeaturedFeeds> listFeeds, ObvoMexClient.SHAPE_FEED_TOPIC feed_topic_shape) {
		featuredFeedsList = listFeeds;
		feedTopicShape = feed_topic_shape;
	}
}

/*
 * Shows one user's profile as a list header above that user's discussion posts. onCreate decides
 * once, from the arguments and the signed-in user, whether this is the editable own profile or a
 * read-only guest profile. onStart registers mApiListaner and a broadcast receiver, then requests
 * the user; the GetUser response reaches userResponse, which replaces mCurrentUser and fills the
 * header through fillUserInfo. A picked and cropped avatar or background is shown at once and
 * uploaded, and the upload-completed broadcast pushes the new URL to the server and into the
 * cached user copies. DiscussionAdapter row callbacks drive like, favorite, translate, edit and
 * delete actions on Group items, and failed like requests roll the counts back.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.ProfileBackgroundImagePicker;
import com.obvomex.ObvoMex.picker.ProfileThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomClickableSpan;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.RichTextUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAftyS3Util;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;
import com.obvomex.VizbeeProxy;

import java.util.List;
import java.util.Objects;

public class ProfileFragment extends BaseAPIListFragment<Response>
    implements View.OnClickListener, ImageLoadingListener, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>,
        Popup.DefaultPopupClickListener {

  /**
   * Appending hashCode() makes these tags differ between instances of this fragment, so
   * mApiListaner, which subscribes to them in init, can tell this instance's responses apart from
   * those of another open profile.
   */
  private final String TAG_API_LISTENER = "profile_fragment" + hashCode();
  private final String TAG_GET_USER_DISCUSSIONS = "profile_fragment_get_user_discussions"+hashCode();
  private final String TAG_LIKE_GROUP = "profile_fragment_like_group"+hashCode();
  private final String TAG_FAVORITE_GROUP = "profile_fragment_fevorite_group"+hashCode();
  private final String TAG_UN_FAVORITE_GROUP = "profile_fragment_unfevorite_group"+hashCode();

  /**
   * Codes passed to updateUserProfile to choose which image field of the cached users takes a
   * newly uploaded URL; they only need to be distinct for its switch.
   */
  private final int BACKGROUND_IMAGE = 3;
  private final int ORIGNAL_IMAGE = 2;
  private final int THUMBNAIL_IMAGE = 1;

  /**
   * Metadata key that carries the group id on favorite and unfavorite requests; mApiListaner reads
   * it back from getRequstMetadata() to find the row to update.
   */
  private static final String KEY_GROUP_ID = "group_id";

  /**
   * Argument key for opening a profile by username; onResume also uses it as the extra when it
   * restarts ProfileActivity.
   */
  public static final String USERNAME = "username";
  /**
   * Filled from the arguments or, in onCreate, from the resolved user; it is the list path id and
   * the POI lookup key when the profile was opened by name.
   */
  private String mUserName = "";
  private String mDisplayUserName = "";

  /**
   * Set in onCreate when a non-empty username argument is given; the profile is then loaded by
   * name, and a guest mCurrentUser stays null until GetUser returns.
   */
  private boolean isOpenFromVisitMobile = false;
  /**
   * True while getPOIInfo and getPurchaseStoreIcon are still loading the store icon; onAPIResult
   * reads it before dismissing the progress dialog.
   */
  private boolean isPOIImageLoading = false;
  /**
   * Camera and storage permissions that isPermissionGranted requires before either profile image
   * picker may open.
   */
  private String[] permissions = new String[]{Manifest.permission.CAMERA ,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Profile user mode UI
   */
  private LinearLayout editProfileButtonsLayout, profileButtonsLayout;
  /**
   * The header widgets below are all looked up from headerView in createView, so they live as long
   * as headerView rather than the fragment's own view.
   */
  private RelativeLayout userNameLayout, userProfileLayout, viewMoreButtonParent;
  RelativeLayout profileBackgroundLaout;

  private TextView nameView;
  private ImageView addBioIV, editBioIV;

  /**
   * Inflated once in createView, called from onCreate, and handed to the list through
   * getHeaderView; it outlives onDestroyView, which is why listeners are cleared there and
   * re-attached in onViewCreated.
   */
  private View headerView;
  private ImageView mThumbImageView;
  private ImageView mBGImageView;
  private ProgressBar progressbarProfileThumb, progressbarProfileBG;

  /**
   * Created in onAttach and cleared and nulled in onDetach; their state crosses recreation through
   * onSaveInstanceState and onActivityCreated.
   */
  private ProfileBackgroundImagePicker backgroundImagePicker;
  private ProfileThumbImagePicker thumbImagePicker;

  private CheckableButton mFollowButton;
  private TextView mFollowText;
  private View mStarFriendImg;
  private ImageView mStarImage;
  private Button mMessageButton;
  private Button mGiveGiftButton;
  private Button mMyGiftsButton;
  private Button mMySubscription;
  /**
   * The profile being shown; in own-profile mode it starts as the MainUser, and several places
   * cast it to MainUser. Each successful GetUser or UpdateUser response replaces it in
   * userResponse.
   */
  private GuestUser mCurrentUser;
  private TextView profile_followers_count;
  private TextView profile_friends_count;
  private TextView profile_coins;
  private TextView profileGroupCount;
  private TextView profile_text_user_level;
  private ImageView iVipIcon;
  private LinearLayout dynamicFieldsLayout, dynamicFieldsLayoutParent;
  private Button btnEditProfile;

  private TextView viewMoreButton;


  private LinearLayout profile_friends_layout;
  private LinearLayout profile_followers_layout;
  private LinearLayout llCoinLayout;


  /**
   * Chosen in onCreate; for a profile opened by name onResume may flip it to true when the
   * signed-in user turns out to own that username.
   */
  private boolean mIsMainUserProfileMode;
  /**
   * When true, onCreateOptionsMenu never inflates the ignore and report menu.
   */
  private boolean isItCalledFromLiveVideo;

  private MenuItem digitalID,menuItemDM;

  private TextView tvSubscriptionAgeText;
  private TextView profile_location;

  /**
   * Keys filled by DynamicProfileFieldManager in fillUserInfo and handed to ProfileEditFragment in
   * showEditorUserPage.
   */
  private List<String> readOnlyValueKeys;

  private ImageView mCoinsImageView;
  private TextView mCoinsTxt, buyMoreCoin;

  private MenuItem cartMenuItem;
  private PermissionHelper permissionHelper;
  /**
   * Set when the signed-in user ignores this profile (onResume, onDataUpdated) or, in
   * updateUiForIgnoredUser, when the viewed user ignores the signed-in user.
   */
  private boolean isIgnoredUser = false;

  private ImageView mStoreIcon;
  /**
   * Store entry loaded by getPOIInfo; an ivStore click opens the store section only once this is
   * non-null.
   */
  private StorePOIInfo mPoiInfo;

  private ImageView fab;
  /**
   * Toggled by animateFAB: true after the self-publish dialog has been opened, false after it
   * closes or the email check fails.
   */
  private boolean isFabOpen;

  /**
   * Options menu is requested here and again in onCreate and onViewCreated, so the request holds
   * whichever lifecycle path runs first.
   */
  public ProfileFragment() {
    setHasOptionsMenu(true);
  }

  @Override
  public final void onAttach(Activity activity) {
    // The pickers need the host activity and this fragment, so they are built on attach rather
    // than in the constructor; both report to mPickImageDelegate, which tells the two images apart
    // by file path.
    super.onAttach(activity);

    thumbImagePicker = new ProfileThumbImagePicker(getLifecycleActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
    backgroundImagePicker = new ProfileBackgroundImagePicker(getLifecycleActivity(), mPickImageDelegate,
      ImagePicker.fromFragment(this));
    this.setFromForunFragment(false);
  }

  @Override
  protected BaseListAdapter<Response> createAdapter() {
    // Rows report clicks and long clicks back to this fragment. mCurrentUser may still be null
    // here for a guest opened by name, so userResponse sets the user on the adapter again once it
    // is known.
    DiscussionAdapter adapter = new DiscussionAdapter(getLifecycleActivity(), true);
    adapter.setOnSubItemClickListener(this);
    adapter.setmOnSubItemLongClickListener(this);
    adapter.setUser(mCurrentUser);
    FeaturedFeedsMain featureBean = (FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse();
    // The theme comes from the cached featured-feeds response only when it and its main feed
    // exist; otherwise the adapter keeps its default look.
    if (featureBean != null && featureBean.getMain_feed() != null) {
      adapter.setThemeObject(featureBean.getMain_feed());
    }
    return adapter;
  }

  @Override
  protected APIRequest.Builder getRequestBuilder() {
    APIRequest.Builder builder = RequestBuilder.getBuilder();
    if (isOpenFromVisitMobile) {
      builder.setPathIds(mUserName);
    } else {
      builder.setPathIds(mCurrentUser.getId());
    }
    return builder;
  }

  @Override
  protected RequestType getRequestType() {
    return RequestType.GetOwnUserGroup;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The arguments are read and the mode settled before super.onCreate and createView run,
    // because createView branches on mIsMainUserProfileMode and casts mCurrentUser.
    setHasOptionsMenu(true);


    Bundle args = getArguments();

    // A missing username reads as "", which leads to the user-object branch below; for example
    // "alice" is compared with the signed-in username, and equal means own-profile mode.
    mUserName = args.getString(USERNAME, "");
    this.mDisplayUserName = args.getString("firstname", "");
    isItCalledFromLiveVideo = args.getBoolean("isItCalledFromLiveVideo", false);
    // The bundle may hold no serialized user; that null case at 303 falls into own-profile mode.
    GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(args);
    MainUser mainUser = AppDelegate.getUserManager().getUser();

    if (mUserName != null && mUserName.length() > 0) {
      mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
      isOpenFromVisitMobile = true;
    } else {
      mIsMainUserProfileMode = (user == null || user.getId().equals(mainUser.getId()));
    }

    // A guest profile opened by name keeps mCurrentUser null and waits for the GetUser response; a
    // guest passed as an object takes its username and display name at once.
    if (mIsMainUserProfileMode == false) {
      if (!isOpenFromVisitMobile) {
        mCurrentUser = user;
        mUserName = mCurrentUser.getUsername();
        this.mDisplayUserName = mCurrentUser.getDisplayName();
      }
    } else {
      // In own-profile mode the signed-in MainUser is shown first, so the header can be built
      // before the fresh copy arrives.
      mCurrentUser = mainUser;
      mUserName = mCurrentUser.getUsername();
      this.mDisplayUserName = mCurrentUser.getDisplayName();
    }

    // The group-delete receiver registered just after this is local and is removed in onDestroy,
    // pairing with this onCreate.
    super.onCreate(savedInstanceState);
    createView();

    // refresh the list when a group gets deleted
    LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver((receiver),
        new IntentFilter("action_group_delete"));
  }

  /**
   * Builds the header once and sizes it from the screen width. Example: 1080 px wide gives ratio
   * 1080 / 2.6 = 415; if thumb_size_small_screen is 100 px the background is 415 tall, the profile
   * block starts at 415 - 50 = 365 so the thumb overlaps the background's lower edge, and the name
   * row sits 50 px plus 5 dp lower.
   */
  private void createView() {

    headerView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.fragment_profile_1, null, false);


    // Resources.getSystem() gives the whole display's metrics, not the hosting window's, so ratio
    // follows the physical screen width.
    DisplayMetrics screenMatrix = Resources.getSystem().getDisplayMetrics();
    int ratio = (int)(screenMatrix.widthPixels / 2.6);
    int screenSize = (int) getResources().getDimension(R.dimen.thumb_size_small_screen);

    userNameLayout = (RelativeLayout) headerView.findViewById(R.id.relUserName);
    RelativeLayout.LayoutParams rl_user_name = (RelativeLayout.LayoutParams)userNameLayout.getLayoutParams();
    userProfileLayout = (RelativeLayout) headerView.findViewById(R.id.user_profile_layout);
    RelativeLayout.LayoutParams rl_user_profile = (RelativeLayout.LayoutParams)userProfileLayout.getLayoutParams();
    rl_user_profile.setMargins(rl_user_profile.leftMargin,ratio -(screenSize / 2) ,rl_user_profile.rightMargin,rl_user_profile.bottomMargin);

    nameView = (TextView) headerView.findViewById(R.id.profile_text_name);

    profileBackgroundLaout = (RelativeLayout) headerView.findViewById(R.id.profile_image_profile_container);

    addBioIV = (ImageView)headerView.findViewById(R.id.profile_text_add_bio);
    addBioIV.setOnClickListener(this);

    editBioIV = (ImageView)headerView.findViewById(R.id.iv_edit_bio);

    AppUtils.changeImageViewTintColor(getContext(),this.editBioIV, AppUtils.getObvomexPrimaryColorCms(getContext()));


    editBioIV.setOnClickListener(this);

    int px = AppUtils.getPxFromDip(getLifecycleActivity(), 5);
    // ratio - (ratio - screenSize / 2) reduces to screenSize / 2, so the name row's top margin is
    // half the thumb size plus 5 dp.
    rl_user_name.setMargins(rl_user_name.leftMargin,px+(ratio-(ratio-(screenSize / 2))),rl_user_name.rightMargin,rl_user_name.bottomMargin);

    profileBackgroundLaout.getLayoutParams().height = ratio;

    profileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.profileButtonsLayout);
    editProfileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.editProfileButtonsLayout);

    mThumbImageView = (ImageView) headerView.findViewById(R.id.profile_image_thumb);
    setOnClickListener(mThumbImageView, this);

    dynamicFieldsLayout = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout);
    dynamicFieldsLayoutParent = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout_parent);


    viewMoreButton = (TextView) headerView.findViewById(R.id.viewMoreButton);
    viewMoreButton.setOnClickListener(this);

    viewMoreButtonParent = headerView.findViewById(R.id.viewMoreButtonParent);

    progressbarProfileThumb = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_thumb);

    mBGImageView = (ImageView) headerView.findViewById(R.id.profile_image_bg);

    progressbarProfileBG = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_bg);


    AppUtils.changeIndeterminateProgressColor(getContext(),progressbarProfileThumb);
    AppUtils.changeIndeterminateProgressColor(getContext(),progressbarProfileBG);
    profile_location = headerView.findViewById(R.id.profile_location);
    // edit profile buttons for main user
    btnEditProfile = (Button) headerView.findViewById(R.id.btnEditProfile);
    btnEditProfile.setOnClickListener(this);
    btnEditProfile.setOnClickListener(this);
    mFollowButton = (CheckableButton) headerView.findViewById(R.id.profile_button_follow);
    mFollowButton.setOnClickListener(this);
    mFollowText = headerView.findViewById(R.id.profile_text_follow);
    mStarFriendImg = (View) headerView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.star_imageview);
    mStarImage = headerView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.mStarImage);

    AppUtils.changeImageViewTintColor(getContext(),this.mStarImage);

    mMessageButton = (Button) headerView.findViewById(R.id.profile_button_message);
    mMessageButton.setOnClickListener(this);

    mGiveGiftButton =(Button) headerView.findViewById(R.id.btnGiveGift);
    // The gift button gets a click listener only when gifts are enabled, so a hidden button has
    // nothing wired to it.
    if(AppSession.getInstance().getObvoMexClient().isGiftsDisabled()){
      mGiveGiftButton.setVisibility(View.GONE);
    }else {
      mGiveGiftButton.setVisibility(View.VISIBLE);
      mGiveGiftButton.setOnClickListener(this);
    }
    mMyGiftsButton = (Button) headerView.findViewById(R.id.btnMyGifts);
    mMyGiftsButton.setOnClickListener(this);

    mMySubscription = (Button) headerView.findViewById(R.id.btnMySubscription);


    tvSubscriptionAgeText = (TextView) headerView.findViewById(R.id.tvSubscriptionAgeText);
    tvSubscriptionAgeText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    mStoreIcon = headerView.findViewById(R.id.ivStore);
    mStoreIcon.setOnClickListener(this);
    profile_coins = (TextView) headerView.findViewById(R.id.profile_coins);
    profileGroupCount = (TextView) headerView.findViewById(R.id.profile_groups_count);
    // The friends-count view is assigned only when the inflated layout contains it; any lookup
    // exception is printed and the header carries on.
    try{
      profile_followers_count = (TextView) headerView.findViewById(R.id.profile_followers_count);
      if (headerView.findViewById(R.id.profile_friends_count) != null) {
        profile_friends_count = (TextView) headerView.findViewById(R.id.profile_friends_count);
      }
    }catch (Exception e){
      e.printStackTrace();
    }

    // Own profile hides the follow and message row; the edit button is hidden when the community
    // marks profiles non-editable.
    if (mIsMainUserProfileMode) {
      profileButtonsLayout.setVisibility(View.GONE);
      if(AppSession.getInstance().getCommunity().isNon_editable_profile_feature()){
        btnEditProfile.setVisibility(View.GONE);
      }else{
        btnEditProfile.setVisibility(View.VISIBLE);
      }
      if(AppSession.getInstance().getObvoMexClient().isGiftsDisabled()){
        mMyGiftsButton.setVisibility(View.GONE);
      }else
        mMyGiftsButton.setVisibility(View.VISIBLE);

      // Because && binds tighter than ||, the subscription button shows when the new subscription
      // info is enabled for Android and the user is VIP, or whenever the MainUser says to show the
      // manage button. The cast assumes own-profile mode, where mCurrentUser is the MainUser.
      if(AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip() || ((MainUser)mCurrentUser).isDisplay_manage_subscription_button() ) {
        mMySubscription.setVisibility(View.VISIBLE);
      }else
        mMySubscription.setVisibility(View.GONE);

    } else {
      // Guest profiles show the follow and message row and hide the own-profile buttons.
      profileButtonsLayout.setVisibility(View.VISIBLE);
      editProfileButtonsLayout.setVisibility(View.GONE);
    }

    profile_followers_layout = (LinearLayout) headerView.findViewById(R.id.profile_followers_layout);
    profile_followers_layout.setOnClickListener(this);
    headerView.findViewById(R.id.profile_groups_layout).setOnClickListener(this);
    profile_friends_layout = (LinearLayout) headerView.findViewById(R.id.profile_friends_layout);
    profile_friends_layout.setOnClickListener(this);
    llCoinLayout = headerView.findViewById(R.id.profile_coins_layout);
    View coinSeperator = headerView.findViewById(R.id.seperator_coin);

    // Disabled coins hide the counter and its separator together; the coin counter opens a
    // purchase flow only in own-profile mode, so guests get no listener.
    if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
      llCoinLayout.setVisibility(View.GONE);
      coinSeperator.setVisibility(View.GONE);
    }
    else {
      coinSeperator.setVisibility(View.VISIBLE);
      llCoinLayout.setVisibility(View.VISIBLE);
      if (mIsMainUserProfileMode) {
        llCoinLayout.setOnClickListener(this);
      }
    }



    profile_text_user_level = (TextView) headerView.findViewById(R.id.profile_text_user_level);
    profile_text_user_level.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    iVipIcon = headerView.findViewById(R.id.ivVipIcon);
    mCoinsImageView = headerView.findViewById(R.id.coins_image);
    mCoinsTxt = headerView.findViewById(R.id.coinstxt);
    buyMoreCoin = headerView.findViewById(R.id.buy_more_coin);
    buyMoreCoin.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    // Buying more coins is offered only on one's own profile and only when the client allows coin
    // purchases.
    if (mIsMainUserProfileMode && AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
      buyMoreCoin.setVisibility(View.VISIBLE);
    else
      buyMoreCoin.setVisibility(View.GONE);
    if (AppSession.getInstance().getObvoMexClient() != null) {
      ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), mCoinsImageView);
      // The label defaults to "coins" and is replaced by the client's non-blank coin name; the
      // first letter is upper-cased and the rest lower-cased, so "GEMS" becomes "Gems" followed by
      // a space and the available string.
      String coinsName = "coins";
      if (AppSession.getInstance().getObvoMexClient() != null)
        if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
          coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }



      if(!StringUtils.isBlank(coinsName))
      mCoinsTxt.setText(coinsName.substring(0, 1).toUpperCase() +
          coinsName.substring(1).toLowerCase() +" "+getString(R.string.available));
    }
    // The store lookup runs only when the client enables the store; getPOIInfo then decides
    // whether the store icon is shown.
    if (AppSession.getInstance().getObvoMexClient().isStore_enabled()) {
      getPOIInfo();
    }

    AppUtils.attachAmplitudeAnalyticsViewedScreen("Profile Screen");

    // When this boolean resource is false the friends count is left blank.
    if(!getResources().getBoolean(R.bool.IS_AFTY_SERVER_ENABLED))
      profile_friends_count.setText("");

  }

  /**
   * SRC_IN recolours every non-null compound drawable with the given colour while keeping its
   * alpha shape; fillUserInfo uses it for the verified badge next to the name.
   */
  private void setTextViewDrawableColor(TextView textView, int color) {
    for (Drawable drawable : textView.getCompoundDrawables()) {
      if (drawable != null) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // headerView survives view recreation while onDestroyView removes the follow listener, so it
    // is set again here. The floating add button belongs to the fragment's own view, and the
    // self-publish check runs only for one's own profile.
    setHasOptionsMenu(true);
    super.onViewCreated(view, savedInstanceState);

    if (mFollowButton != null) {
      mFollowButton.setOnClickListener(this);
    }
    fab = view.findViewById(R.id.fab_add);
    AppUtils.changeDrawableSolidColor(getContext(),fab.getBackground());

    if(mIsMainUserProfileMode){
      requestVerifiedSelfPublishDetail();
    }
  }

  @Override
  protected CharSequence getTitle() {
    // Own profile uses the fixed title; guests show mDisplayUserName, which may be empty for a
    // profile opened by name until the arguments supply "firstname".
    if (mIsMainUserProfileMode) {
      return  getString(R.string.title_myprofile);
    } else {
      return mDisplayUserName;
    }
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared first because onResume invalidates it each time, and items from an
    // earlier inflation would otherwise pile up.
    menu.clear();

    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.vizbee_menu_cast_button, menu);

    // The cast button is inflated for every profile and only its visibility depends on whether the
    // cast wrapper is available.
    if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
      VizbeeProxy.setCastButtonVisibility(menu, true);
    } else {
      VizbeeProxy.setCastButtonVisibility(menu, false);
    }

    digitalID = menu.findItem(R.id.action_digital_id);
    menuItemDM = menu.findItem(R.id.action_dm);
    cartMenuItem = menu.findItem(R.id.action_cart);
    // An empty View is set as the cart's action view before MenuUtils puts the badge on it; the 10
    // px right padding spaces it from the next item.
    cartMenuItem.setActionView(new View(getLifecycleActivity()));
    cartMenuItem.getActionView().setPadding(0, 0, 10, 0);

    if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
      MenuUtils.setCartBadgeView(getLifecycleActivity(), cartMenuItem);
      MenuUtils.setVisibilityOfCartBadge(cartMenuItem);
      cartMenuItem.setVisible(true);
    } else {
      cartMenuItem.setVisible(false);
    }
    // Own profiles and profiles opened from a live video get no ignore and report menu. Other
    // users get it unless their verified flag is "true" or "1" in any letter case; a null user or
    // flag still gets the menu.
    if (!isItCalledFromLiveVideo && !mIsMainUserProfileMode) {
      // verified users get no profile menu
      if (mCurrentUser == null || mCurrentUser.getVerified() == null ||
          !(mCurrentUser.getVerified().equalsIgnoreCase("true") || mCurrentUser.getVerified().equalsIgnoreCase("1"))) {
        inflater.inflate(R.menu.profile, menu);
        if (mCurrentUser != null) {
          // The ignore item's title switches to "stop ignoring" when this user's id is already in
          // the signed-in user's ignored list.
          if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_stop_ignore_user);
          } else {
            menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_ignore_user);
          }
        }
      }
    }

    // Digital ID needs all three: own profile, a VIP user and a client whose digital ID setting is
    // enabled.
    if (mIsMainUserProfileMode && mCurrentUser!=null && mCurrentUser.isObvoMexVip() && isDigitalIDAvailable()) {
      if (digitalID !=null) {
        digitalID.setVisible(true);
        AppUtils.changeMenuItemColor(getContext(), digitalID.getIcon());
      }

    }

    // The DM badge is attached only when direct messages are enabled, but its visibility is
    // refreshed either way.
    if(mIsMainUserProfileMode && menuItemDM !=null){
        if(AppUtils.isDMEnable()){
          MenuUtils.setDMBadgeView(getLifecycleActivity() , menuItemDM);
          AppUtils.changeMenuItemColor(getContext(), menuItemDM.getIcon());
        }

        AppUtils.setVisibilityOfDMIcon(menuItemDM);
    }

  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }


  /**
   * Refreshes the cart badge, for example after returning from the cart; cartMenuItem is null
   * until onCreateOptionsMenu has run, so nothing happens before then.
   */
  private void updateCardCount() {
    if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
      if (cartMenuItem != null) {
        MenuUtils.setCartBadgeView(getLifecycleActivity(), cartMenuItem);
        MenuUtils.setVisibilityOfCartBadge(cartMenuItem);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Until a user is loaded every action item is left to the superclass, so none of the cases
    // below can run with a null mCurrentUser.
    if (mCurrentUser == null) {
      return super.onOptionsItemSelected(item);
    }
    switch (item.getItemId()) {
      case R.id.action_cart:

        // Guests are warned instead of entering the cart; the cart is started with an empty
        // productBundle.
        if (getBaseActivity().checkGuestUserWithWarning()) {
          Intent intent1 = new Intent(getLifecycleActivity(), ShoppingCartActivity.class);
          Bundle bundle = new Bundle();
          intent1.putExtra("productBundle", bundle);
          startActivityForResult(intent1, 5);
        }
        return true;

      case R.id.action_dm:
        ApplicationPager.openMyActivityWithDesiredTab(getLifecycleActivity(),getString(R.string.title_messages));
        return true;

      case R.id.menu_ignore_user:

        // The same menu item toggles: an already-ignored user is un-ignored at once, otherwise a
        // confirmation dialog is shown first.
        if (getBaseActivity().checkGuestUserWithWarning()){
          if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            requestStopIgnoreUser();
          } else {
            showIgnoreUserDialog();
          }
        }
        return true;

      case R.id.menu_report_user:

        if (getBaseActivity().checkGuestUserWithWarning())
          showReportUserConfermationDialog();

        return true;

      case R.id.menu_edit_user:
        showEditorUserPage();
        return true;


      case R.id.action_digital_id:
        getAppNavigator().onShowAppAction(128,mCurrentUser.toBundle());
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    AppDelegate.getAPIClient().registerListener(mApiListaner);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
    filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED");
    filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
    filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
    filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED");
    filter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
    filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED");
    ContextCompat.registerReceiver(getLifecycleActivity(), mNotificationReceiver, filter,
        ContextCompat.RECEIVER_NOT_EXPORTED);
    // The user is reloaded on every start, so counts and follow state catch up with changes made
    // on other screens.
    requestUser();

    // The coin balance is fetched separately for one's own profile. isAlive() guards against the
    // callback arriving after the fragment has gone, and a negative balance is shown as 0.
    if (mIsMainUserProfileMode && !AppSession.getInstance().getObvoMexClient().isCoinsDisabled())
      CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
        @Override
        public void onResult(Response data) {
          if (!isAlive()) {
            return;
          }

          if (!data.isSuccess()) {
            getBaseActivity().showResponseError(data);
            return;
          }

          double balance = CoinManager.getUserBalanceFromResponse(data);
          if (balance < 0) {
            balance = 0;
          }
          profile_coins.setText(StringUtils.formatRelativeNumber(balance,1000000L,2));
        }
      });
  }

  @Override
  public void onResume() {
    if (getLifecycleActivity() != null) {
      getLifecycleActivity().invalidateOptionsMenu();
    }
    super.onResume();
    updateCardCount();

    // Mode for a profile opened by name is fixed in onCreate; if the signed-in user now owns that
    // username, ProfileActivity is restarted with CLEAR_TOP and CLEAR_TASK so the screen is
    // rebuilt in own-profile mode instead of being patched.
    if(isOpenFromVisitMobile) {
      MainUser mainUser = AppDelegate.getUserManager().getUser();
      boolean isPrevMode = mIsMainUserProfileMode;
      if (mUserName != null && mUserName.length() > 0) {
        mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
      }
      if (mIsMainUserProfileMode && !isPrevMode) {
        Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
        intent.putExtra(USERNAME, mUserName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }
    }

    if(mIsMainUserProfileMode)
     AppUtils.setVisibilityOfDMIcon(menuItemDM);

    // Like and comment counts changed on other screens are pulled into the rows; a failure is only
    // logged so the rest of resume still runs.
    if(getAdapter()!=null) {
      try {
        ((DiscussionAdapter) getAdapter()).updateLikeAndComment();
      }catch (Exception e){
        AndroidLogger.logException(e.getMessage());
      }
    }

    Objects.requireNonNull(getLifecycleActivity()).invalidateOptionsMenu();

    // An ignored user's posts are emptied from the list and updateFollowButton is called; its
    // ignored branch then shows the "you are ignoring" text instead of a follow state.
    if(mCurrentUser!=null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())){
      isIgnoredUser = true;
      if(getListView()!=null) {
        getAdapter().clear();
        getAdapter().notifyDataSetChanged();
        updateFollowButton(GuestUser.FriendStatus.FriendStatusNone);
      }
    }
  }

  @Override

  protected void onDataUpdated(){
    if(mCurrentUser!=null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())){
      isIgnoredUser = true;
    }else
      isIgnoredUser = false;

    if(isIgnoredUser){
      getAdapter().clear();
      getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (thumbImagePicker != null) {
      Bundle b = new Bundle();
      thumbImagePicker.getImagePicker().saveState(b);
      outState.putBundle("thumbImagePicker_state", b);
    }
    if (backgroundImagePicker != null) {
      Bundle b = new Bundle();
      backgroundImagePicker.getImagePicker().saveState(b);
      outState.putBundle("backgroundImagePicker_state", b);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      if (thumbImagePicker != null) {
        thumbImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("thumbImagePicker_state"));
      }
      if (backgroundImagePicker != null) {
        backgroundImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("backgroundImagePicker_state"));
      }
    }
  }


  @Override
  protected final void onUpdateUI() {
    super.onUpdateUI();
    if (mIsMainUserProfileMode) {
      updateMainProfile(getView());
    } else {
      updateGuestProfile(getView());
    }
  }

  /**
   * Swaps the edited group into the adapter; other adapter types are left alone.
   */
  private void onGroupUpdated(Group updatedGroup) {
    if (getAdapter() instanceof DiscussionAdapter) {
      ((DiscussionAdapter) getAdapter()).updateItem(updatedGroup);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Results from editing a post are handled here and return early; every other request code is
    // offered to both pickers and then to the permission helper.
    if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {

      if (resultCode == Activity.RESULT_OK) {
        Bundle b = intent.getBundleExtra(NewDiscussionActivity.GROUP);
        Group group = (Group) ConversionHelper.objectFromBundle(b);
        if (group != null) {
          onGroupUpdated(group);
        }
      }
      return;
    }

    thumbImagePicker.onActivityResult(requestCode, resultCode, intent);
    backgroundImagePicker.onActivityResult(requestCode, resultCode, intent);

    if (permissionHelper != null) {
      permissionHelper.onActivityForResult(requestCode);
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public final void onClick(final View view) {
    if (!isPermissionGranted(view)) {
      return;
    }

    if (mCurrentUser == null) {
      return;
    }

    switch (view.getId()) {
      case R.id.profile_image_thumb:
        // Own profile picks a new avatar; the background picker's stored URIs are reset first, and
        // the background case mirrors this for the thumb picker. Guests see the avatar full size
        // instead.
        if (mIsMainUserProfileMode) {
          backgroundImagePicker.setImageUri(null);
          backgroundImagePicker.setProfileImageUri(null);
          backgroundImagePicker.setImageUriGallery();
          backgroundImagePicker.setCroppedImageUriGallery(null);
          thumbImagePicker.pick();
        } else {
          openFullImage(mCurrentUser.getImgUrl());
        }
        break;
      case R.id.profile_image_bg:

         thumbImagePicker.setImageUri(null);
         thumbImagePicker.setProfileImageUri(null);
         thumbImagePicker.setImageUriGallery();
         thumbImagePicker.setCroppedImageUriGallery(null);
      backgroundImagePicker.pick();
        break;
      case R.id.profile_button_follow:
        if (getBaseActivity().checkGuestUserWithWarning()){
           followUser();
        }
        break;
      case R.id.profile_button_message:
        if (getBaseActivity().checkGuestUserWithWarning()) {
          showConversation();
        }
        break;

      case R.id.profile_followers_layout:
        getAppNavigator().onShowAppAction(119, mCurrentUser.toBundle());
        break;
      case R.id.profile_groups_layout:
           // The group list is titled with the first word of the display name, so "Jane Doe"
           // passes "Jane".
           ApplicationPager.openUserGroupActivity(getBaseActivity(), mCurrentUser.getForum_groups(), mIsMainUserProfileMode,
               mCurrentUser.getDisplayName().split(" ")[0]);
        break;
      case R.id.profile_friends_layout:
        getAppNavigator().onShowAppAction(120, mCurrentUser.toBundle());
        break;
      case R.id.profile_coins_layout:
        // The coin counter opens the purchase screen only when purchases are allowed; navigator
        // exceptions are logged rather than thrown.
        if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
          try {
            getAppNavigator().onShowAppAction(118, null);
          } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
          }
        break;

      // Toggles the dynamic profile fields with the animated expand and collapse below and swaps
      // the button text to match the new state.
      case R.id.viewMoreButton:
        final String moreText = getString(R.string.text_view_more_profile);
        final String lessText = getString(R.string.text_view_less_profile);
        if (dynamicFieldsLayout.getVisibility() == View.VISIBLE){
          collapse(dynamicFieldsLayout);
          viewMoreButton.setText(moreText);
        }
        else{
          expand(dynamicFieldsLayout);
          viewMoreButton.setText(lessText);
        }
        break;
      case R.id.btnEditProfile:
        showEditorUserPage();
        break;

      case R.id.btnGiveGift:
        if (getBaseActivity().checkGuestUserWithWarning()){
            getAppNavigator().onShowAppAction(117, mCurrentUser.toBundle());
        }
        break;

      case R.id.btnMyGifts:
            getAppNavigator().onShowAppAction(116, mCurrentUser.toBundle());
        break;

      case R.id.btnMySubscription:
        getAppNavigator().onShowAppAction(127, mCurrentUser.toBundle());
        break;
      case R.id.ivStore:
        // Normally opens the store section named by mPoiInfo; a profile opened by name just
        // finishes its activity instead.
        if(!isOpenFromVisitMobile) {
          if (mPoiInfo != null) {
            Intent intent = new Intent(getLifecycleActivity(), SectionListActivity.class);
            intent.putExtra("cityId", mPoiInfo.getList_section_id());
            intent.putExtra("filterId", 0);
            intent.putExtra("poiId", mPoiInfo.getList_section_entry_id());
            intent.putExtra("username", mUserName);
            startActivity(intent);
          }
        }else{
          if(getLifecycleActivity()!=null)
            getLifecycleActivity().finish();
        }
        break;

      // addBioIV starts out here, but fillUserInfo later gives it its own listener, which opens
      // the bio popup instead.
      case R.id.profile_text_add_bio:
        ProfileFragment.this.showEditorUserPage();
    }
  }

  /**
   * A null URL does nothing; a blank one falls back to the bundled stub avatar through a resource
   * URI.
   */
  public void openFullImage(String imageUrl) {
    if(imageUrl!=null) {
      Uri imageUri;
      if(imageUrl.trim().equals("")){
        imageUri = getUriToDrawable(getContext(), R.drawable.stub_avatar);
      }else {
        imageUri = Uri.parse(imageUrl);
      }

      Intent intent = new Intent(this.getLifecycleActivity(), ImageViewActivity.class);
      intent.setData(imageUri);
      this.startActivity(intent);
    }

  }

  public static final Uri getUriToDrawable(Context context,
                                           int drawableId) {
    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
        "://" + context.getResources().getResourcePackageName(drawableId)
        + '/' + context.getResources().getResourceTypeName(drawableId)
        + '/' + context.getResources().getResourceEntryName(drawableId) );
  }

  /**
   * Only the avatar and background views need camera and storage access; every other view passes
   * at once. A new helper is made on each call, and its callback captures the clicked view so a
   * grant can replay the click.
   */
  private boolean isPermissionGranted(final View view) {
    switch (view.getId()){
      case R.id.profile_image_thumb:
      case R.id.profile_image_bg:
        break;
      default:
        return true;
    }


    permissionHelper =PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {
      private boolean hasAskedFor;

      @Override
      public void onPermissionGranted(String[] permissionName) {
        onClick(view);
      }

      @Override
      public void onPermissionDeclined(String[] permissionName) {
        showAlertDialog(getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissionName);
      }

      // hasAskedFor belongs to this helper's callback, so the explanation dialog is shown at most
      // once per click attempt.
      @Override
      public void onPermissionNeedExplanation(String[] permissionName) {
        if (!hasAskedFor) {
          showAlertDialog(getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissions);
          hasAskedFor = true;
        }
      }

      @Override
      public void onPermissionPermanentlyDeclined(String permissionName) {
        PermissionHelper.showAlertDialog(getLifecycleActivity(),getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissionName);
      }
    });
    if (!permissionHelper.isPermissionGranted(permissions)) {
      permissionHelper.request(permissions);
      return false;
    }

    return true;
  }

  /**
   * The chat screen expects a User bundle, so the GuestUser is converted first and its id is
   * passed alongside.
   */
  private void showConversation() {
    User user = User.fromGuestUser(mCurrentUser);
    ApplicationPager.openConversationChat(getLifecycleActivity(),user.toBundle(), mCurrentUser.getId());
  }

  /**
   * Reuses an existing ImageViewTag or creates one, then records the URL and whether the image
   * came from a local pick; doLoadUrl reads both.
   */
  private void setTag(ImageView imageView, String url, boolean isLocal) {
    ImageViewTag tag = null;
    if (imageView.getTag() == null) {
      tag = new ImageViewTag();
    } else {
      tag = (ImageViewTag) imageView.getTag();
    }

    tag.isLocal = isLocal;
    tag.url = url;

    imageView.setTag(tag);
  }

  @Override
  public void onStop() {
    super.onStop();
    AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    getLifecycleActivity().unregisterReceiver(mNotificationReceiver);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(receiver);

  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();

    setOnClickListener(mBGImageView, null);
    setOnClickListener(mFollowButton, null);

  }

  @Override
  public final void onDetach() {
    super.onDetach();
    if (thumbImagePicker != null) thumbImagePicker.clear();
    if (backgroundImagePicker != null) backgroundImagePicker.clear();

    thumbImagePicker = null;
    backgroundImagePicker = null;
  }

  /**
   * Shared by both pickers; only cropped results are acted on and the raw pick is ignored.
   */
  private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {

    @Override
    public final void onPickImageFile(final String path) {
      // do nothing
    }

    @Override
    public void onPickError(String err) {
      showWarning(err);
    }

    // A file that fails to decode is dropped. Otherwise the path decides whether it is the
    // background or the avatar, and the bitmap is shown at once with a spinner until the upload
    // broadcast arrives.
    @Override
    public void onPickCroppedImageFile(String path) {
      ImageHelper.clear();

      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (bitmap == null) return;

      if (ImagePicker.isProfileBackground(path)) {

        // Tagging the view as local makes doLoadUrl refuse later server URLs, so a GetUser
        // response arriving before the upload finishes cannot replace the new preview with the old
        // image.
        setTag(ProfileFragment.this.mBGImageView, null, true);
        ProfileFragment.this.mBGImageView.setImageBitmap(bitmap);
        progressbarProfileBG.setVisibility(View.VISIBLE);
        AWSImageManager.uploadImageFullForId(path, TammAftyS3Util.getUserId(mCurrentUser.getId()), AWSImageManager.imageType.PROFILE_BG);

      } else if (ImagePicker.isProfileThumb(path)) {
        setTag(ProfileFragment.this.mThumbImageView, null, true);
        ProfileFragment.this.mThumbImageView.setImageBitmap(bitmap);
        progressbarProfileThumb.setVisibility(View.VISIBLE);


        // The avatar is uploaded twice: a 500 x 500 copy as PROFILE_ORIGINAL, then a 100 x 100
        // copy as PROFILE_THUMB. If a scaled file cannot be written, that upload and any after it
        // are skipped.
        String scaledImagePath = ImageUtils.scaleBitmapToFile(getLifecycleActivity(), bitmap, "avatar_org", 500, 500);
        if (StringUtils.isBlank(scaledImagePath)) {
          return;
        }

        AWSImageManager.uploadImageForId(scaledImagePath, TammAftyS3Util.getUserId(mCurrentUser.getId()),
            false, AWSImageManager.imageType.PROFILE_ORIGINAL);

        scaledImagePath = ImageUtils.scaleBitmapToFile(getLifecycleActivity(), bitmap, "avatar_thumb", 100, 100);
        if (StringUtils.isBlank(scaledImagePath)) {
          return;
        }
        AWSImageManager.uploadImageThumbForId(scaledImagePath, TammAftyS3Util.getUserId(mCurrentUser.getId()),
            AWSImageManager.imageType.PROFILE_THUMB);
      }

    }
  };

  /**
   * ProfileEditFragment reads its read-only keys from a static field, so it is set before the
   * editor is opened.
   */
  private void showEditorUserPage() {
    ProfileEditFragment.readOnlyKeys = readOnlyValueKeys;
    getAppNavigator().onShowAppAction(115,mCurrentUser.toBundle());
  }

  /**
   * The popup is prefilled with the current bio; saving goes to attemptUpdateUser with the entered
   * text.
   */
  private void showAddBioPopup(String title, String hint) {
    AppUtils.showEditTextPopup(getLifecycleActivity(),mCurrentUser.getBio(),title,hint)
        .setPopupSaveClickListener(this::attemptUpdateUser);
  }

  /**
   * The advertising id is fetched asynchronously first; when that fails the bio is still sent,
   * just without an id.
   */
  private void attemptUpdateUser(String bio) {
    new GCMUtils.GetAdvertisingIDTask(getLifecycleActivity(), new GCMUtils.GetAdvirtisingIDListener() {
      @Override
      public void onAdvirtisingIDReceived(String adId) {
        requestAttemptUpdateuser(adId, bio);
      }

      @Override
      public void onAdvirtisingIDError(Exception e) {
        requestAttemptUpdateuser(null, bio);
      }
    }).execute();
  }

  /**
   * Sends UpdateUser for the signed-in user under the "edit_user_form" tag, which mApiListaner
   * subscribes to, so the reply reaches receiveUser. A blank adId is left out, and an ErrorFilling
   * from the builder closes the progress dialog and shows the error.
   */
  private void requestAttemptUpdateuser(String adId, String bio) {
    try {
      MainUser user = AppDelegate.getUserManager().getUser();
      RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
      builder.setPathIds(user.getId());
      if (!StringUtils.isBlank(adId))
        builder.setAdId(adId);
      builder.setBio(getContext(),bio);
      AppDelegate.getAPIClient().request(RequestType.UpdateUser, builder.build(), "edit_user_form");
      showProgressDialog(R.string.dialog_msg_wait);
      KeyBoard.hide(getLifecycleActivity());
    } catch (ErrorFilling e) {
      dismissProgressDialog();
      getBaseActivity().showErrorMessageRegister(e);
    }
  }

  /**
   * Guests cannot change the background, so its listener is removed; direct messages are fetched
   * for the message button.
   */
  private void updateGuestProfile(View localView) {
    if (this.mBGImageView != null) {
      this.mBGImageView.setOnClickListener(null);
    }
    if (this.mFollowButton != null) {
      this.mFollowButton.setVisibility(View.VISIBLE);
    }

    requestDirecMessages();
  }

  private void updateProfile(View localView) {
    fillUserInfo(localView);
  }

  /**
   * Own profile: both images become pickers and the follow button is hidden.
   */
  private void updateMainProfile(View localView) {
    if (this.mThumbImageView != null) {
      setOnClickListener(this.mThumbImageView, this);
    }
    if (this.mBGImageView != null) {
      setOnClickListener(this.mBGImageView, this);
    }
    // hide follow button for main user profile
    if (this.mFollowButton != null) {
      this.mFollowButton.setVisibility(View.GONE);
    }
  }

  /**
   * Null-safe listener setter, since header views may be missing from some layouts.
   */
  private void setOnClickListener(View view, View.OnClickListener listener) {
    if (view == null) {
      return;
    }
    view.setOnClickListener(listener);
  }


  /**
   * Decides whether to load a server image. No view or URL: no. No tag or a foreign tag: yes. A
   * local pick: no, for as long as the header lives. A server tag: only when the URL differs, so
   * "a.jpg" followed by "a.jpg" is not reloaded on each GetUser.
   */
  private boolean doLoadUrl(ImageView imageView, String url) {
    if (imageView == null || url == null) {
      return false;
    }
    if (imageView.getTag() == null) {
      return true;
    }

    if (imageView.getTag() instanceof  ImageViewTag) {
      ImageViewTag tag = (ImageViewTag) imageView.getTag();
      if (tag.isLocal) {
        return false;
      } else {
        return !tag.url.equals(url);
      }
    } else {
      return true;
    }
  }

  /**
   * Fills the whole header from mCurrentUser and runs after every successful user response. Images
   * load only when doLoadUrl allows it, and each load reports back through this fragment's
   * ImageLoadingListener methods to toggle the spinners.
   */
  private void fillUserInfo(View view) {


    if (doLoadUrl(this.mThumbImageView, mCurrentUser.getImgUrl())) {
      setTag(this.mThumbImageView, mCurrentUser.getImgUrl(), false);
      ImageHelper.displayAvatarImage(mCurrentUser.getImgUrl(), this.mThumbImageView, this);
    }
    if (doLoadUrl(this.mBGImageView, mCurrentUser.getImgFullUrl())) {
      setTag(this.mBGImageView, mCurrentUser.getImgFullUrl(), false);
      ImageHelper.displayProfileDefaultImage(mCurrentUser.getImgFullUrl(), this.mBGImageView, this);
    }

    TextView nameTxt = (TextView) view.findViewById(R.id.profile_text_name);
    TextView bioTxt = (TextView) view.findViewById(R.id.profile_text_bio);
    float textSizeF = 18;
    int textSizePix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeF,
        getResources().getDisplayMetrics());
    Drawable floorsImg = getResources().getDrawable(R.drawable.ic_tab_people_selected);
    float newWidth = (float) 1.2777 * textSizePix;
    floorsImg.setBounds(0, 0, (int) newWidth, textSizePix);

    Drawable groupsImg = getResources().getDrawable(R.drawable.ic_tab_explore_selected);
    groupsImg.setBounds(0, 0, (int) newWidth, textSizePix);

    Drawable coinsImg = getResources().getDrawable(R.drawable.ic_tab_badget_selected);
    coinsImg.setBounds(0, 0, (int) newWidth, textSizePix);

    nameTxt.setText(mCurrentUser.getDisplayName());
    // Location shows only when the location feature is on and the user has a non-blank location.
    if(AppUtils.isUserLocationEnable() && !StringUtils.isBlank(mCurrentUser.getLocation())){
      profile_location.setVisibility(View.VISIBLE);
      profile_location.setText(mCurrentUser.getLocation());
    }else{
      profile_location.setVisibility(View.GONE);
    }

    SubscriptionControlBean subscriptionInfoBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
    // The subscription age line needs a VIP user with subscription age enabled, an inception date,
    // and either a program name from the client's subscription controls or the user's package
    // name. The casts assume mCurrentUser is a MainUser.
    if (mCurrentUser != null && mCurrentUser.isObvoMexVip() && ((MainUser) mCurrentUser).isEnable_subscription_age() && !StringUtils.isBlank(((MainUser) mCurrentUser).getInception_date()) && ((subscriptionInfoBean != null && !StringUtils.isBlank(subscriptionInfoBean.getSubscription_program_name())) || (!StringUtils.isBlank(((MainUser) mCurrentUser).getPackage_name()))) ) {
      tvSubscriptionAgeText.setVisibility(View.VISIBLE);

      String obvomexVipLabel = "VIP";
      // The client's program name takes precedence; the user's package name is used only when that
      // is missing or blank.
      if (subscriptionInfoBean != null && !StringUtils.isBlank(subscriptionInfoBean.getSubscription_program_name()))
        obvomexVipLabel = subscriptionInfoBean.getSubscription_program_name();
      else
        obvomexVipLabel = ((MainUser) mCurrentUser).getPackage_name();

      if (mIsMainUserProfileMode) {
        tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age, obvomexVipLabel, ((MainUser) mCurrentUser).getInception_date()));
      } else {
        tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age, obvomexVipLabel, ((MainUser) mCurrentUser).getInception_date()));
      }
    } else {
      tvSubscriptionAgeText.setVisibility(View.GONE);

    }
    profile_followers_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowersCount()));
    profile_friends_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowing_count()));
    // A user with no forum groups list shows 0 groups rather than failing.
    int count = 0;
    if (mCurrentUser.getForum_groups() != null)
      count = mCurrentUser.getForum_groups().size();
    profileGroupCount.setText(String.valueOf(count));
    // Negative coin balances are shown as 0.
    double balance = mCurrentUser.getCoinBalance();
    if (balance < 0) {
      balance = 0;
    }
    profile_coins.setText(StringUtils.formatRelativeNumber(balance,1000000L,2));
    if (!StringUtils.isBlank(mCurrentUser.getBio())) {
      bioTxt.setVisibility(View.VISIBLE);
      bioTxt.setText(mCurrentUser.getBio());
    }
    else {
      bioTxt.setVisibility(View.GONE);
    }

    // Bio icons appear only on the signed-in user's own profile, compared by _id: edit when a bio
    // exists, add when it is blank.
    if (TextUtils.equals(mCurrentUser.get_id(), AppSession.getInstance().getMainUser().get_id())) {
      if (!StringUtils.isBlank(mCurrentUser.getBio())) {
        editBioIV.setVisibility(View.VISIBLE);
        addBioIV.setVisibility(View.GONE);
      }
      else {
        editBioIV.setVisibility(View.GONE);
        addBioIV.setVisibility(View.VISIBLE);
      }
    }
    else {
      addBioIV.setVisibility(View.GONE);
      editBioIV.setVisibility(View.GONE);
    }

    // These replace the listeners set in createView, so both icons open the bio popup from now on,
    // with different title and button text.
    addBioIV.setOnClickListener(v -> {
      showAddBioPopup(getContext().getString(R.string.add_profile_bio),getContext().getString(R.string.text_save));
    });

    editBioIV.setOnClickListener(v -> {
      showAddBioPopup(getContext().getString(R.string.edit_profile_bio),getContext().getString(R.string.new_update));
    });

    // Linkify first turns web URLs into URLSpans; RichTextUtils then swaps each one for a
    // CustomClickableSpan, so taps go through AppUtils.openUrl, and blank URLs are ignored.
    Linkify.addLinks(bioTxt, Linkify.WEB_URLS);
    bioTxt.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    bioTxt.setLinksClickable(true);
    CharSequence text = RichTextUtils.replaceAll(bioTxt.getText(),
            URLSpan.class,
            new RichTextUtils.URLSpanConverter(),
            new CustomClickableSpan.OnClickListener() {
              @Override
              public void onClick(String url) {
                if (!StringUtils.isBlank(url))
                  AppUtils.openUrl(getContext(),url,true,true,null);
              }
            });
    bioTxt.setText(text);

    updateFollowButton(mCurrentUser.getFriendStatus());
    // Worked example with coins on: a non-VIP "gold" user with display "Gold" gets " - Gold",
    // which the check at 1364 trims to "Gold"; a VIP with no program name gets "VIP - Gold".
    // Either way the score, the lifetime string and the coin name are then appended.
    if (StringUtils.isBlank(mCurrentUser.getLevel())) {
      profile_text_user_level.setVisibility(View.GONE);
    } else {
      profile_text_user_level.setVisibility(View.VISIBLE);
      String level = mCurrentUser.getLevel().toLowerCase();
      String levelDisplay = AppUtils.getSupporterLevelDisplay(level, mCurrentUser.getDisplayLevel());
      String obvomexVipLabel = "";
      subscriptionInfoBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
      if (mCurrentUser.isObvoMexVip()) {
        if (subscriptionInfoBean != null)
          obvomexVipLabel = subscriptionInfoBean.getSubscription_program_name();
        if (StringUtils.isBlank(obvomexVipLabel))
          obvomexVipLabel = "VIP";
      }
      String levelText;

      // With coins disabled the level line is only the VIP label, which is empty for non-VIP
      // users.
      if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
        levelText = obvomexVipLabel;
      } else {
        // Only these four level names receive the VIP label prefix; any other level keeps its
        // display text unchanged.
        if (level.equals("platinum") || level.equals("gold") || level.equals("silver") || level.equals("bronze")) {
          if (StringUtils.isBlank(levelDisplay))
            levelDisplay = obvomexVipLabel;
          else
            levelDisplay = obvomexVipLabel + " - " + levelDisplay;

        }

        if(!StringUtils.isBlank(levelDisplay)){
          if(StringUtils.isBlank(obvomexVipLabel) && levelDisplay.startsWith(" - ")){
            levelDisplay = levelDisplay.substring(3);
          }
        }


        // Coin name falls back to the lower-cased label_coins string, then gets the same
        // first-letter capitalisation as in createView.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null)
          if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
          }

        if(!StringUtils.isBlank(coinsName))
        coinsName = coinsName.substring(0, 1).toUpperCase() +
            coinsName.substring(1).toLowerCase();
        else
          coinsName = "";


        // A negative score is shown as 0, as with the coin balance.
        double score = mCurrentUser.getScore();
        if (score < 0) {
          score = 0;
        }

        levelText = levelDisplay + " - " + StringUtils.formatRelativeNumber(score,1000000L,2) + " " + getString(R.string.liftime) + " " + coinsName;
      }
      profile_text_user_level.setText(levelText);
      if (!StringUtils.isBlank(obvomexVipLabel)) {
        if (subscriptionInfoBean != null && !StringUtils.isBlank(subscriptionInfoBean.getSubscription_small_icon())) {
          iVipIcon.setVisibility(View.VISIBLE);
          ImageHelper.displayDefaultImage(subscriptionInfoBean.getSubscription_small_icon(), iVipIcon);
        }
      } else {
        iVipIcon.setVisibility(View.GONE);
      }
    }

    // For verified, tagged or validated users, the part after the last "-" of the level line is
    // kept and the verified label goes in front. For example "VIP - Gold - 1.5K Lifetime Coins"
    // becomes "<label> - 1.5K Lifetime Coins". Only verified or tagged users get that text;
    // validated users keep their VIP icon.
    if (!this.isOpenFromVisitMobile) {
      if (mCurrentUser.isVarifieduser() || mCurrentUser.isTaggedUser() || mCurrentUser.isValidatedUser()) {

        if (!mCurrentUser.isValidatedUser())
          iVipIcon.setVisibility(View.GONE);

        String oldText = profile_text_user_level.getText().toString();
        String newText = mCurrentUser.getVerified_user_label(getContext());
        if (!StringUtils.isBlank(oldText) && oldText.contains("-")) {
          String[] split = oldText.split("-");
          if (split.length > 0 && !StringUtils.isBlank(split[split.length - 1])) {
            newText = newText + " - " + split[split.length - 1].trim();
          }
        }

        if (mCurrentUser.isVarifieduser() || mCurrentUser.isTaggedUser())
          profile_text_user_level.setText(newText);
        AppUtils.setVerifiedDrawable(getContext(),mCurrentUser.getVerified_user_icon(), nameTxt);
        setTextViewDrawableColor(nameTxt, AppUtils.getObvomexPrimaryColorCms(getContext()));
      }
    }

    // The manager fills the dynamic field rows and the view-more control; the rows always start
    // collapsed, and the viewMoreButton click expands them.
    DynamicProfileFieldManager dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldsLayout,mCurrentUser,getLifecycleActivity(),false,false);
    dynamicProfileFieldManager.showDynamicFieldsOnProfile(mIsMainUserProfileMode,viewMoreButtonParent);
    dynamicFieldsLayout.setVisibility(View.GONE);
    readOnlyValueKeys = dynamicProfileFieldManager.getReadOnlyValueKeys();

    // Same subscription rule as in createView, but this is where the button gets its click
    // listener.
    if (mIsMainUserProfileMode && (AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip() || ((MainUser)mCurrentUser).isDisplay_manage_subscription_button()) ) {
      mMySubscription.setVisibility(View.VISIBLE);
      mMySubscription.setOnClickListener(this);
    }else{
      mMySubscription.setVisibility(View.GONE);
    }

    // When this is the signed-in user, the fresh copy replaces the session's main user so other
    // screens see the new counts and bio.
    if(mIsMainUserProfileMode && mCurrentUser!=null && isCurrentAppUser()){
      AppSession.getInstance().setMainUser((MainUser) mCurrentUser);
    }
  }

  /**
   * True only when both users exist and their ids match.
   */
  private boolean isCurrentAppUser() {
    return mCurrentUser != null && AppDelegate.getInstance().getMainUser() != null && AppDelegate.getInstance().getMainUser().getId().equals(mCurrentUser.getId());
  }

  /**
   * Any open progress dialog is dismissed before a new one is shown, so repeated calls leave just
   * one. The path id is the user id, else the lower-cased username ("Alice" becomes "alice"), else
   * "".
   */
  private void requestUser() {
    dismissProgressDialog();
    showProgressDialog(R.string.dialog_msg_wait);

    APIRequest.Builder builder = RequestBuilder.getBuilder();

    if (mCurrentUser!=null && mCurrentUser.getId()!=null && mCurrentUser.getId().length() > 0) {
      builder.setPathIds(mCurrentUser.getId());
    } else if (mUserName != null) {
      builder.setPathIds(mUserName.toLowerCase());
    } else {
      builder.setPathIds("");
    }
    builder.setTimeZone(AppUtils.getTimeZone());
      AppDelegate.getAPIClient().request(RequestType.GetUser, builder.build(),
          TAG_API_LISTENER);
  }

  /**
   * The reply arrives in mApiListaner under TAG_API_LISTENER, where the ignored list is updated
   * and saved.
   */
  private void requestIgnoreUser() {
    showProgressDialog(R.string.dialog_msg_wait);
    APIRequest.Builder builder = RequestBuilder.getBuilder();
    builder.setPathIds(mCurrentUser.getId());
    AppDelegate.getAPIClient().request(RequestType.IgnoreUser, builder.build(),
        TAG_API_LISTENER);
  }

  private void requestStopIgnoreUser() {
    showProgressDialog(R.string.dialog_msg_wait);
    APIRequest.Builder builder = RequestBuilder.getBuilder();
    builder.setPathIds(mCurrentUser.getId());
    AppDelegate.getAPIClient().request(RequestType.StopIgnoreUser, builder.build(),
        TAG_API_LISTENER);
  }

  /**
   * mNotificationReceiver dismisses this progress dialog when the USER_REPORTED broadcast arrives.
   */
  private void requestReportUser(String reason) {
    showProgressDialog(R.string.dialog_msg_wait);
    RestContext.reportUser(mCurrentUser.getId(), reason);
  }
  private void requestDirecMessages() {
    RestContext.getDirectMessages();
  }


  /**
   * onClick has already lowered the counts; on failure the same type count and total are added
   * back and the rows redrawn.
   */
  private void unlikeGroupAsync(final Group group) {
    RestContext.unlikeGroupAsync(group.getId(), new OnResultListener<Response>() {
      @Override
      public void onResult(Response data) {
        if (!data.isSuccess()) {
          group.getLikeFrequency().increaseLikeCount(group.getLikeType().getTypeName());
          group.increaseLikeCount();
          getAdapter().notifyDataSetChanged();
        }
      }
    });
  }


  /**
   * The request blocks, so it runs on its own thread and any rollback is posted to the main
   * thread. isLiked means the post was already liked and only the reaction type changed. Example:
   * HEART changed to LIKE fails, so HEART is restored and gains 1 while LIKE loses 1.
   */
  private void requestLikeGroup(final Group group, final boolean isLiked,final LikeType prevLikeType) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Response response = RestContext.likeGroupImprovised(group.getId(), group.getLikeType().getTypeName());
        if (!response.isSuccess()) {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
          final LikeType likedType = group.getLikeType();

          if (isLiked) {
            group.setLikeType(prevLikeType);
            group.getLikeFrequency().increaseLikeCount(prevLikeType.getTypeName());
          } else {
            // For a first-time like that failed, the optimistic total is taken back instead of
            // restoring a previous type.
            group.decreaseLikeCount();
          }
          group.getLikeFrequency().reduceLikeCount(likedType.getTypeName());
          getAdapter().notifyDataSetChanged();
            }
          });
        }else{
          // Only a successful first-time like awards coins, when the client defines coin earnings,
          // and is sent to analytics.
          if(!isLiked) {
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
              CoinManager.awardCoinOnLike(group.getId());
            }

            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null,null,null);


          }
        }
      }
    }).start();
  }

  /**
   * Favoriting sends the OAuth token and device id as headers and the group id as a query
   * parameter; unfavoriting sends it as a path id. Both store the id in metadata for mApiListaner.
   */
  private void requestFavoriteGroup(String authToken, String groupIds) {
    APIRequest.Builder builder = RequestBuilder.getBuilder();
    builder.setHeaderParameter("Authorization", authToken);
    builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
    builder.setQueryParameter("group_uuid", groupIds);
    Bundle metadata = new Bundle();
    metadata.putString(KEY_GROUP_ID, groupIds);
    builder.setMetadata(metadata);
    AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
  }

  private void requestUnFavoriteGroup(String authToken, String groupIds) {
    APIRequest.Builder builder = RequestBuilder.getBuilder();
    builder.setHeaderParameter("Authorization", authToken);
    builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
    builder.setPathIds(groupIds);
    Bundle metadata = new Bundle();
    metadata.putString(KEY_GROUP_ID, groupIds);
    builder.setMetadata(metadata);
    AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);
  }


  /**
   * The current friend status picks the call: friends or I-follow unfollows, anything else
   * follows. On success mApiListaner reloads the user to get the new status.
   */
  private void followUser() {
    showProgressDialog(R.string.dialog_msg_wait);
    GuestUser.FriendStatus status = mCurrentUser.getFriendStatus();
    if (status == GuestUser.FriendStatus.FriendStatusFriends || status == GuestUser.FriendStatus.FriendStatusIFollow) {
      APIRequest.Builder builder = RequestBuilder.getBuilder();
      builder.setPathIds(mCurrentUser.getId());
      AppDelegate.getAPIClient().request(RequestType.UnfollowUser, builder.build(), TAG_API_LISTENER);
    } else {
      APIRequest.Builder builder = RequestBuilder.getBuilder();
      builder.setPathIds(mCurrentUser.getId());
      AppDelegate.getAPIClient().request(RequestType.FollowUser, builder.build(), TAG_API_LISTENER);
    }
  }

  /**
   * An ignored user gets no follow button, only the "you are ignoring" text, and the stored status
   * is left as it was. INVISIBLE keeps the button's space in the layout.
   */
  protected void updateFollowButton(GuestUser.FriendStatus status) {
    if(AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(this.mCurrentUser.getId())) {
      this.mFollowButton.setVisibility(View.INVISIBLE);
      this.mFollowText.setVisibility(View.VISIBLE);

      this.mFollowText.setText(String.format(getString(R.string.you_are_ignoring), mCurrentUser.getDisplayName()));
      this.mStarFriendImg.setVisibility(View.GONE);
      return;
    }else{
      this.mFollowButton.setVisibility(View.VISIBLE);
      this.mFollowText.setVisibility(View.GONE);
    }
    GuestUser.FriendStatus myStatus = mCurrentUser.getFriendStatus();
    if (myStatus != status) {
      if (myStatus == GuestUser.FriendStatus.FriendStatusTheyFollow && status == GuestUser.FriendStatus.FriendStatusIFollow) {
        status = GuestUser.FriendStatus.FriendStatusFriends;

        sendInteractionFrieds();
      } else if ((myStatus == GuestUser.FriendStatus.FriendStatusIFollow || myStatus == GuestUser.FriendStatus.FriendStatusFriends) && status == GuestUser.FriendStatus.FriendStatusNone) {
        status = GuestUser.FriendStatus.FriendStatusTheyFollow;

      }
    }

    mCurrentUser.setFriendStatus(status);

    mStarFriendImg.setVisibility(View.GONE);
    String text = null;
    if (status == GuestUser.FriendStatus.FriendStatusIFollow) {
      text = String.format(getString(R.string.you_are_following), mCurrentUser.getDisplayName());
    } else if (status == GuestUser.FriendStatus.FriendStatusTheyFollow) {
      text = String.format(getString(R.string.text_friend_following_back), mCurrentUser.getDisplayName());
    } else if (status == GuestUser.FriendStatus.FriendStatusFriends) {
      mStarFriendImg.setVisibility(View.VISIBLE);
      text = getString(R.string.text_friend);
    }

    if (text != null) {
      this.mFollowText.setVisibility(View.VISIBLE);
      this.mFollowText.setText(text);
    } else {
      this.mFollowText.setVisibility(View.GONE);
    }

    // The button is checked only for I-follow and friends, matching the statuses that followUser
    // treats as a request to unfollow.
    if (status == GuestUser.FriendStatus.FriendStatusNone || status == GuestUser.FriendStatus.FriendStatusTheyFollow) {
      this.mFollowButton.setChecked(false);
    } else {
      this.mFollowButton.setChecked(true);
    }
  }

  /**
   * Marks every Group row with this id as favorite and skips non-Group rows; removeFavoriteGroup
   * below clears the flag the same way.
   */
  private void favoriteGroup(String groupId) {
    for (int i = 0; i < getAdapter().getCount(); i++) {
      if (getAdapter().getItem(i) instanceof Group) {
        Group item = (Group) getAdapter().getItem(i);
        if (item.getId().equals(groupId))
          item.setIs_favorite(true);
      }
    }
    getAdapter().notifyDataSetChanged();
  }

  private void removeFavoriteGroup(String groupId) {
    for (int i = 0; i < getAdapter().getCount(); i++) {
      if (getAdapter().getItem(i) instanceof Group) {
        Group item = (Group) getAdapter().getItem(i);
        if (item.getId().equals(groupId))
          item.setIs_favorite(false);
      }
    }
    getAdapter().notifyDataSetChanged();
  }
  private void sendInteractionFrieds() {
    AppDelegate.getDataContext().createFriendInteraction(this.mCurrentUser);
  }

  /**
   * Posts without a full image URL do nothing.
   */
  private void showImage(Group group) {
    String imgUrl = group.getImgFullUrl();

    if(imgUrl!=null) {
      Uri imageUri = Uri.parse(imgUrl);
      Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
      intent.setData(imageUri);
      this.startActivity(intent);
    }

  }

  /**
   * Besides this fragment's tags it subscribes to "edit_user_form", so the bio update started in
   * requestAttemptUpdateuser reaches receiveUser. Replies are then routed by request type, not by
   * tag.
   */
  private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

    @Override
    protected void init() {
      addSubscription(TAG_API_LISTENER);
      addSubscription(TAG_GET_USER_DISCUSSIONS);
      addSubscription(TAG_LIKE_GROUP);
      addSubscription(TAG_FAVORITE_GROUP);
      addSubscription(TAG_UN_FAVORITE_GROUP);
      addSubscription("edit_user_form");
    }

    @Override
    protected void onAPIResult(String tag, Response response) {
      if(!isPOIImageLoading || isShowingProgress())
      dismissProgressDialog();
      RequestType type = response.getRequestType();
      switch (type) {
        case GetUser:
          userResponse(response);
          break;
        // A successful follow change reloads the user so the button state comes from the server.
        case FollowUser:
        case UnfollowUser:
          if (response.isSuccess()) {
            requestUser();
          }
          break;
        // On success the id is saved to the ignored list, the header and menu switch to the
        // ignored state, the list is emptied, and cached discussion and direct messages from this
        // user are removed.
        case IgnoreUser:
          if (response.isSuccess()) {
            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(mCurrentUser.getId());
            AppDelegate.getUserManager().save();

            updateFollowButton(GuestUser.FriendStatus.FriendStatusNone);
            getLifecycleActivity().invalidateOptionsMenu();
            getListView();
            SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(true);
            // updateFollowButton's ignored branch returned before changing the status, so this
            // still sees the old follow state; followUser then takes its unfollow path.
            if(mCurrentUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusIFollow || mCurrentUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusFriends) {
              followUser();
            }
            if(getAdapter()!=null)  {
              getAdapter().clear();
              getAdapter().notifyDataSetChanged();
            }
            AppDelegate.getDataContext().removeDiscussionMessageByUserId(mCurrentUser.getId());
            AppDelegate.getDataContext().removeDirectMessageByUserId(mCurrentUser.getId());
            showAlert(getString(R.string.message_user_has_been_ignored));
          }
          break;

        case FavoritePost:
          if (response.isSuccess()) {
            if (response.getRequstMetadata() != null) {
              String groupId = response.getRequstMetadata().getString(KEY_GROUP_ID);
              favoriteGroup(groupId);
              AppUtils.increaseFavoriteCountOfUser();
            }
          } else {
            getBaseActivity().showResponseError(response);
          }
          break;
        case UnFavoritePost:
          if (response.isSuccess()) {
            if (response.getRequstMetadata() != null) {
              String groupId = response.getRequstMetadata().getString(KEY_GROUP_ID);
              favoriteGroup(groupId);
              removeFavoriteGroup(groupId);
              AppUtils.decreaseFavoriteCountOfUser();
            }
          } else {
            getBaseActivity().showResponseError(response);
          }
          break;
        case UpdateUser:
          receiveUser((MainUser) response);
          break;
        // Undoes the ignore: the id is removed and saved, the follow button is restored from the
        // cached status, the list is shown and refreshed, and this user's direct messages are
        // retained.
        case StopIgnoreUser:
          if (response.isSuccess()) {
            AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(mCurrentUser.getId());
            AppDelegate.getUserManager().save();
            updateFollowButton(mCurrentUser.getFriendStatus());
            getLifecycleActivity().invalidateOptionsMenu();
            if (getListView() != null)
              getListView().setVisibility(View.VISIBLE);
            refresh();
            SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(true);
            AppDelegate.getDataContext().retainDirectMessageByUserId(mCurrentUser.getId());

          }
         break;
        default:
          break;
      }
    }

  };

  /**
   * Any button finishes the hosting activity, since there is no profile to show.
   */
  private void showInvalidUserDialog(String msg) {
    new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment")
        .addButton("ok", getString(R.string.button_ok))
        .setListener(new IDialogListener() {
          @Override
          public void onDialogAction(String action, String actionData) {
            getLifecycleActivity().finish();
          }
        }).showDialog(getLifecycleActivity());
  }

  /**
   * One "Request" button asks again through permissionHelper.requestAfterExplanation; the buttons
   * are recoloured after show(), since they only exist then.
   */
  private void showAlertDialog(String title , String msg, final String[] permision) {
    AlertDialog dialog=new AlertDialog.Builder(getLifecycleActivity())
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton("Request", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            permissionHelper.requestAfterExplanation(permision);

          }
        }).create();
    dialog.show();
    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if(pbutton!=null) {
      pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      pbutton.setAllCaps(false);
    }
  }

  /**
   * Confirmation comes before ignoring; only the positive button sends the request.
   */
  private void showIgnoreUserDialog() {
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getLifecycleActivity())
        .setTitle(R.string.label_confer_ignore_user)
        .setMessage(getString(R.string.ignore_user_confirmation_msg, mCurrentUser.getDisplayName()));
    builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        requestIgnoreUser();
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    android.app.AlertDialog dialog = builder.create();
    dialog.show();
    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if(pbutton!=null) {
      pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      pbutton.setAllCaps(false);
    }
    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    if(nbutton!=null) {
      nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      nbutton.setAllCaps(false);
    }
  }

  /**
   * For guest profiles, marks the profile as ignored when the viewed user's ignored list contains
   * the signed-in user's id. It only ever sets the flag and never clears it.
   */
  private void updateUiForIgnoredUser(MainUser gussuser) {

    if (!mIsMainUserProfileMode) {
      MainUser mainUser = AppDelegate.getUserManager().getUser();
      if(gussuser.getIgnoredUsers() != null) {
        if (gussuser.getIgnoredUsers().contains(mainUser.getId())) {
          isIgnoredUser = true;
        }
      }
    }
  }

  private void showAlert(String message) {
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getLifecycleActivity())
        .setTitle(R.string.client_name)
        .setMessage(message);
    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    android.app.AlertDialog dialog = builder.create();
    dialog.show();
    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if(pbutton!=null) {
      pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      pbutton.setAllCaps(false);
    }
  }

  /**
   * Delete and report are sent without waiting for a reply; deleteDiscussionPost has already
   * removed the row.
   */
  private void deleteGroupRequest(Group group) {
    RestContext.deleteSelfForumGroup(group.getId());
  }

  private void reportGroupRequest(Group group) {
    RestContext.reportGroup(group.getId());
  }

  /**
   * Full-screen, transparent, non-cancelable report dialog. Report is accepted only with a
   * non-blank cause; otherwise a warning is shown and the dialog stays.
   */
  public void showReportUserConfermationDialog() {
    final Dialog dialog = new Dialog(getLifecycleActivity());
    Window window = dialog.getWindow();
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.setBackgroundDrawable(new ColorDrawable(0));
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.gravity = Gravity.CENTER;
    wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

    wlp.width = WindowManager.LayoutParams.FILL_PARENT;
    wlp.height = WindowManager.LayoutParams.FILL_PARENT;
    window.setAttributes(wlp);
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(R.layout.dialog_report_user_confermation);
    dialog.show();
    final EditText etCauseText = (EditText) dialog.findViewById(R.id.d_report_cause);
    int borderColor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
    AppUtils.changeEditTextCursor(getContext(),etCauseText);
    String shadowColor = "#E6E8EA";
    int backColor = Color.parseColor(shadowColor);
    // Stacked layers draw the edit text's frame: layer 0 is the border colour, and layers 1 to 4,
    // each inset 10 px on different sides, together cover everything except a 10 px strip on the
    // left, which stays border-coloured.
    Drawable[] layers = new Drawable[5];
    layers[0] = new ColorDrawable(borderColor);
    layers[1] = new ColorDrawable(backColor);
    layers[2] = new ColorDrawable(backColor);
    layers[3] = new ColorDrawable(backColor);
    layers[4] = new ColorDrawable(backColor);

    LayerDrawable layerDrawable = new LayerDrawable(layers);
    int borderWidth = 4;
    layerDrawable.setLayerInset(0, 0, 0, borderWidth, 0);
    layerDrawable.setLayerInset(1, 10, 0, 0, 10);
    layerDrawable.setLayerInset(2, 10, 10, 0, 0);
    layerDrawable.setLayerInset(3, 10, 10, 10, 0);
    layerDrawable.setLayerInset(4, 10, 10, 10, 10);
    etCauseText.setBackground(layerDrawable);
    int paddingLeft=20;
    int paddingTop=15;
    int paddingRight=15;
    int paddingBottom=15;
    etCauseText.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);


    TextView cancel_button = dialog.findViewById(R.id.d_cancel_button);
    TextView report_button = dialog.findViewById(R.id.d_report_button);
    cancel_button.setBackgroundColor(borderColor);
    cancel_button.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
    AppUtils.setProgressColor(getContext(),dialog,com.obvomex.GoodIsTheNewCool.R.id.progressbar);
    // The rounded-corner resource is set first and then recoloured; the cast assumes that resource
    // inflates to a GradientDrawable.
    GradientDrawable drawable = (GradientDrawable) cancel_button.getBackground();
    drawable.setColor(borderColor);
    report_button.setBackgroundColor(borderColor);
    report_button.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
    drawable = (GradientDrawable) report_button.getBackground();
    drawable.setColor(borderColor);

    cancel_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    report_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String message = etCauseText.getText().toString();
        if (!StringUtils.isBlank(message)) {
          dialog.dismiss();
          requestReportUser(message);
        } else {
          showWarning(R.string.warning_please_mention_reprting_cause);
        }

      }
    });
  }


  @Override
  protected boolean isPagingEnabled() {
    return true;
  }

  @Override
  protected boolean pullDownRefreshEnabled() {
    return false;
  }

  /**
   * Registered in onCreate for "action_group_delete" and reloads the list when any group is
   * deleted.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction()
          .equalsIgnoreCase("action_group_delete")) {
        refresh();
      }
    }
  };

  @Override
  public void onClick(View itemView, Response item, int position) {
    final Group group = (Group) item;
    switch (itemView.getId()) {
      case R.id.ivLike:
        if(getBaseActivity().checkGuestUserWithWarning()) {

          // Users cannot like their own posts. Counts change optimistically before the request,
          // and the request methods roll them back on failure.
          if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())){
            break;
          }

          if (group.isLikedBy()) {
            group.getLikeFrequency().reduceLikeCount(group.getLikeType().getTypeName());
            group.decreaseLikeCount();
            unlikeGroupAsync(group);
          } else {
            AppUtils.sendLikedevent(getLifecycleActivity(), group, null);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(),group, null);
            group.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
            group.increaseLikeCount();
            requestLikeGroup(group, false, LikeType.LIKE);
          }
          getAdapter().notifyDataSetChanged();
        }
        break;
      case R.id.ivComment:
      case R.id.tvDiscussionTitle:
      case R.id.tv_comment:
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(),group,null);
        AppUtils.sendEngagedevent(getLifecycleActivity(),group,null);
        MainUser user = AppSession.getInstance().getMainUser();
        // When the community limits feed comments to VIPs, non-VIP users get the become-VIP
        // dialog; otherwise the tracker is reset to this group's counts before the chat opens, so
        // changes made there can be read back.
        if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() &&
          user != null && !user.isObvoMexVip()) {
          new DialogActivity.Builder(getLifecycleActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
            .dimBackground(true).enableCloseButton(true).show();
        } else {
          if(getBaseActivity().checkGuestUserWithWarning()) {
            LikeAndCommentTracker comment = LikeAndCommentTracker.getInstance();
            comment.clearTrackerArrayList();
            int likesCount = group.getLikes_count();
            comment.addItem(group.getId(), likesCount, group.getMessagesCount(), group.isLikedBy() ? 1 : 0,group.isIs_favorite());
            ApplicationPager.openDiscussionChatOnlyWithCardUi(getLifecycleActivity(), group);
          }
        }
        break;
      case R.id.ivDiscussionImage:
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(),group,null);
        AppUtils.sendEngagedevent(getLifecycleActivity(),group,null);
        // Video posts open the internal player with the card id; others open the full image.
        if (group.hasVideo()) {
          Intent intent = new Intent(getLifecycleActivity(), InternalVideoPlayer.class);
          intent.putExtra("url", group.getVideoFullUrl());
          intent.putExtra("card_content_id", group.getId());
          startActivity(intent);
        } else {
          showImage(group);
        }
        break;
      case R.id.iv_more_options:
        showMoreOptionsPopup(itemView,group);
        break;
      case R.id.ivCardActionMenu:
        getBaseActivity().showCardMenu(group, getListView(), itemView, this);
        break;
      case R.id.ivFavorite:
        // Guests, the user's own posts and the other cases in this condition stop here; a missing
        // OAuth token stops the toggle too.
        if(getBaseActivity().checkGuestUserWithWarning()){

          if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()) ||
          group.isLikedBy()){
            break;
          }
        } else {
          break;
        }

        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (accessToken == null) {
            break;
        }
        if (!group.isIs_favorite()) {
          // Adding is blocked once the favorite limit is reached; removing has no limit.
          if(AppUtils.showWarningIfMaxFavoriteReached(getLifecycleActivity()))
            break;

          requestFavoriteGroup(accessToken.getAccessToken(), group.getId());
          AppUtils.sendFavoriteEvent(getLifecycleActivity(),group,null);
        } else {
          requestUnFavoriteGroup(accessToken.getAccessToken(), group.getId());
        }
        break;

      case R.id.like_count_bar_layout:
        ApplicationPager.openLikeDetailScreen(getContext(),group.getId(),group.getLikeFrequency(),false);
        break;

      case R.id.tv_translate:
       // A cached translation is only toggled on or off; the ML Kit request runs only when no
       // translated text exists yet.
       if(group.isTranslated()){
         group.setTranslated(false);
         getAdapter().notifyDataSetChanged();
       }else{
         if(!TextUtils.isEmpty(group.getTranslatedText())){
           group.setTranslated(true);
           getAdapter().notifyDataSetChanged();
         }else {
           translateGrouptextLanguage(group);
         }

       }
        break;
    }
  }

  @Override
  public boolean onLongClick(View view, Response item, int position) {
    if (item instanceof Group) {
      Group group = (Group) item;
      switch (view.getId()) {
        case R.id.ivLike:
          if(getBaseActivity().checkGuestUserWithWarning()){

            if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())){
              break;
            }
            showLikePopup(view,group);
          }
          break;
        default:
          break;
      }
    }
    return false;

  }

  /**
   * Picking the current reaction again does nothing. Switching from HEART to LIKE moves one count
   * between the types and keeps the total; a first reaction adds 1 to the total. requestLikeGroup
   * gets the previous state so it can roll back.
   */
  private void showLikePopup(View view, Group group) {
    if(getLifecycleActivity()==null || getLifecycleActivity().isDestroyed()) return;

    AppUtils.showLikePopup(getLifecycleActivity(),view, new OnEmojiLikeSelectedListener() {
      @Override
      public void onLikeSelected(LikeType likeType) {

        boolean prevIsLikedBy = group.isLikedBy();
        if(!prevIsLikedBy) {
          AppUtils.sendLikedevent(getLifecycleActivity(), group, null);
          AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
        }

        LikeType prevLikeType = group.getLikeType();
        //if the same like button pressed then return
        if (prevIsLikedBy && prevLikeType == likeType) {
          return;
        }

        if (prevIsLikedBy) {
          group.getLikeFrequency().reduceLikeCount(prevLikeType.getTypeName());
        } else {
          group.increaseLikeCount();
        }

        group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
        group.setLikeType(likeType);
        getAdapter().notifyDataSetChanged();
        requestLikeGroup(group, prevIsLikedBy, prevLikeType);
      }
    });
  }

  /**
   * Guests see the full list. Otherwise the author loses report and others lose edit and delete,
   * and report also goes for verified authors ("true" or "1" in any case). The chosen index is
   * mapped back through values()[option], so it must match the enum's ordinal order.
   */
  private void showMoreOptionsPopup(View view, Group group) {
    List<PopupItem> menuList = AppUtils.getCardMenuPopupList(getContext());
    if(getBaseActivity().checkGuestUserWithWarning()){
      if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())){
        AppUtils.removeItem(menuList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
      } else {
        AppUtils.removeItem(menuList, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
        AppUtils.removeItem(menuList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
      }
      if (group.getCreatedBy()!=null && !StringUtils.isBlank(group.getCreatedBy().getVerified()) && (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
        AppUtils.removeItem(menuList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
      }
    }

    AppUtils.showPopup(getLifecycleActivity(),getListView(),view,group,menuList)
        .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
          @Override
          public void onPopupItemClick(int option, Object item, Popup.DefaultPopupClickListener popupClickListener) {
            switch (Constants.CardOptionsPopUp.values()[option]) {
              case MENU_EDIT:
                editUserDiscussion(group);
                break;
              case MENU_DELETE:
                deleteDiscussionPost(group);
                break;
              case MENU_REPORT:
                reportGroupRequest(group);
                break;
            }
          }
        });
  }


  /**
   * The edited group comes back through onActivityResult with REQUEST_CODE_EDIT.
   */
  private void editUserDiscussion(Group group) {
    Intent editIntent = new Intent(getLifecycleActivity(), NewDiscussionActivity.class);
    Bundle b = group.toBundle();
    editIntent.putExtra(NewDiscussionActivity.GROUP, b);
    startActivityForResult(editIntent, NewDiscussionActivity.REQUEST_CODE_EDIT);
  }

  @Override
  public View getHeaderView() {
    return headerView;
  }

  /**
   * Any failed or empty load falls back to the bundled bag icon; both outcomes clear
   * isPOIImageLoading and the progress dialog.
   */
  private void getPurchaseStoreIcon(String imageUrl) {
    ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
            R.drawable.icon_bag);
        mStoreIcon.setImageBitmap(getScaledBitmap(icon));
        isPOIImageLoading = false;
        dismissProgressDialog();
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(loadedImage!=null) {
          mStoreIcon.setImageBitmap(getScaledBitmap(loadedImage));
        }else {
          Bitmap icon = BitmapFactory.decodeResource(getResources(),
              R.drawable.icon_bag);
          mStoreIcon.setImageBitmap(getScaledBitmap(icon));
        }
        isPOIImageLoading = false;
        dismissProgressDialog();
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
      }
    });
  }

  /**
   * Square size is the forum icon's intrinsic height minus twice heart_padding; with 72 px and 12
   * px that gives 72 - 24 = 48, so 48 x 48.
   */
  private Bitmap getScaledBitmap(Bitmap bitmap) {
    int scaleSize = getResources().getDrawable(R.drawable.ic_action_forum).getIntrinsicHeight() - (int) getResources().getDimension(R.dimen.heart_padding) * 2;
    return Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, true);
  }

  /**
   * A failed lookup clears the loading flag. A StorePOIInfo reply shows the icon, but its image is
   * loaded only when both section ids are positive, from the client's store image if set and the
   * bag icon otherwise.
   */
  private void getPOIInfo(){
    isPOIImageLoading = true;
    RestContext.getPOIInfoAsync(mUserName, new OnResultListener<Response>() {
      @Override
      public void onResult(Response data) {
        if (!data.isSuccess()) {
          isPOIImageLoading = false;
          return;
        }

        if (data instanceof  StorePOIInfo) {
          mPoiInfo = (StorePOIInfo) data;
          mStoreIcon.setVisibility(View.VISIBLE);
          if (mPoiInfo.getList_section_entry_id() > 0 && mPoiInfo.getList_section_id() > 0) {
            if(AppSession.getInstance().getObvoMexClient().getStore_image()!=null && AppSession.getInstance().getObvoMexClient().getStore_image().length()>0){
              getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_image());
            }else {
              isPOIImageLoading = false;
              dismissProgressDialog();
              Bitmap icon = BitmapFactory.decodeResource(getResources(),
                  R.drawable.icon_bag);
              mStoreIcon.setImageBitmap(getScaledBitmap(icon));
            }

          }else{
            isPOIImageLoading = false;
          }
        }
      }
    });
  }



  /**
   * Stored as the view tag by setTag and read by doLoadUrl.
   */
  private class ImageViewTag {
    public boolean isLocal;
    public String url;
  }

  /**
   * On Yes the row is removed locally before the delete request, and the group's stored
   * interactions are removed too; there is no rollback if the request fails.
   */
  private void deleteDiscussionPost(final Group group) {
    AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
        .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
        .setNeutralButton(R.string.button_yes,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                getAdapter().remove(group);
                deleteGroupRequest(group);

                AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
              }
            }).setNegativeButton(R.string.button_no, null)
        .create();


    dialog.show();
    Button pbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    if(pbutton!=null) {
      pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      pbutton.setAllCaps(false);
    }
    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    if(nbutton!=null) {
      nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      nbutton.setAllCaps(false);
    }
  }
  @Override
  public void onDefaultPopupClick(final int popupId, Object mObject) {
    Group group = (Group) mObject;
    if (popupId == Constants.PopupId.MENU_REPORT.ordinal()) {
      reportGroupRequest(group);
    } else if (popupId == Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal()) {
      deleteDiscussionPost(group);
    } else if (popupId == Constants.PopupId.COPYLINK.ordinal()) {
      AppUtils.copyStringToClipboard(getLifecycleActivity(), AppUtils.getShareUrl(false, group.getId(), false));
    }
  }


  @Override
  public void onLoadingStarted(String url, View view) {
    if (view == mThumbImageView) {
      progressbarProfileThumb.setVisibility(View.VISIBLE);
    } else if (view == mBGImageView) {
      progressbarProfileBG.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoadingFailed(String s, View view, FailReason failReason) {
    if (view == mThumbImageView) {
      progressbarProfileThumb.setVisibility(View.GONE);
    } else if (view == mBGImageView) {
      progressbarProfileBG.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoadingComplete(String s, View view, Bitmap bitmap) {
    if (view == mThumbImageView) {
      progressbarProfileThumb.setVisibility(View.GONE);
    } else if (view == mBGImageView) {
      progressbarProfileBG.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoadingCancelled(String s, View view) {
    if (view == mThumbImageView) {
      progressbarProfileThumb.setVisibility(View.GONE);
    } else if (view == mBGImageView) {
      progressbarProfileBG.setVisibility(View.GONE);
    }

  }

  /**
   * Routes by action: a reported user closes the progress dialog, upload results go to the
   * handlers below, and the direct message and balance actions only refresh the DM icon on one's
   * own profile.
   */
  private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(intent.getAction())) {
        dismissProgressDialog();
        PopupUtils.showPopup(getLifecycleActivity(),R.string.user_reported);
      } else if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED".equals(intent.getAction())) {
          uploadUserImageOnObvomexServer(intent);
      } else if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED".equals(intent.getAction())) {
        onS3UploadFailed(intent);
      } else if ((intent.getAction() !=null && intent.getAction().equals("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE"))) {
        if (mIsMainUserProfileMode)
          AppUtils.setVisibilityOfDMIcon(menuItemDM);
      }
      else {
        if (mIsMainUserProfileMode)
          AppUtils.setVisibilityOfDMIcon(menuItemDM);
      }
    }

  };

  /**
   * The image type travels as an enum ordinal, and a missing extra means OTHERS, which matches no
   * case. Thumb failures stay silent because the original avatar upload reports for the same
   * image.
   */
  private void onS3UploadFailed(Intent intent){
    AWSImageManager.imageType type = AWSImageManager.imageType.values()[intent.getIntExtra("imageType",
        AWSImageManager.imageType.OTHERS.ordinal())];

    switch (type) {
      case PROFILE_THUMB:
        break;
      case PROFILE_ORIGINAL:
        showWarning(R.string.err_message_fail_to_upload_profile_image);
        progressbarProfileThumb.setVisibility(View.GONE);
        break;
      case PROFILE_BG:
        showWarning(R.string.err_message_fail_to_upload_cover_image);
        progressbarProfileBG.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Needs an image URL from the broadcast. The server update uses it as sent, while the cached
   * users get tempUrl with the getS3PublicURL(false) prefix swapped for getS3PublicURL(true). Each
   * spinner is hidden whatever the result, and status 0 means success.
   */
  private void uploadUserImageOnObvomexServer(Intent intent) {
    String url = intent.getStringExtra("imageUrl");
    if (url == null) {
      return;
    }

    AWSImageManager.imageType type = AWSImageManager.imageType.values()[intent.getIntExtra("imageType",
        AWSImageManager.imageType.OTHERS.ordinal())];

    final String tempUrl = url.replace(AppUtils.getS3PublicURL(false), AppUtils.getS3PublicURL(true));

    switch (type) {
      case PROFILE_THUMB:
        TammAftyS3Util.updateUserProfileThumbImage(url, getLifecycleActivity(), new TammAftyS3Util.CallbackUpdateUser() {
          @Override
          public void onResult(int statusCode) {
            ProfileFragment.this.progressbarProfileThumb.setVisibility(View.GONE);
            if(statusCode == 0) {
              ProfileFragment.this.updateUserProfile(tempUrl, THUMBNAIL_IMAGE);
            }
          }
        });
        break;

      case PROFILE_BG:
        TammAftyS3Util.updateUserProfileBG(url, getLifecycleActivity(), new TammAftyS3Util.CallbackUpdateUser() {
          @Override
          public void onResult(int statusCode) {
            ProfileFragment.this.progressbarProfileBG.setVisibility(View.GONE);
            if(statusCode == 0) {
              ProfileFragment.this.updateUserProfile(tempUrl, BACKGROUND_IMAGE);
            }
          }
        });
        break;
      case PROFILE_ORIGINAL:
        TammAftyS3Util.updateUserProfileImage(url, getLifecycleActivity(), new TammAftyS3Util.CallbackUpdateUser() {
          @Override
          public void onResult(int statusCode) {
            ProfileFragment.this.progressbarProfileThumb.setVisibility(View.GONE);
            if(statusCode == 0) {
              ProfileFragment.this.updateUserProfile(tempUrl, ORIGNAL_IMAGE);
            }
          }
        });
        break;
    }
  }
  /**
   * The new URL is written to all three cached copies of the main user so screens reading any of
   * them agree; a new avatar thumb also redraws the rows that show it.
   */
  private void updateUserProfile(String tempUrl,int imageType){
    if (AppDelegate.getUserManager() != null && AppDelegate.getUserManager().getUser() != null) {
      switch (imageType) {
        case THUMBNAIL_IMAGE:
          AppDelegate.getUserManager().getUser().setAvatar_thumb(tempUrl);
          AppSession.getInstance().getMainUser().setAvatar_thumb(tempUrl);
          AppDelegate.getInstance().getMainUser().setAvatar_thumb(tempUrl);
          if(getAdapter()!=null){
            getAdapter().notifyDataSetChanged();
          }
          break;
        case ORIGNAL_IMAGE:
          AppDelegate.getUserManager().getUser().setAvatar_org(tempUrl);
          AppSession.getInstance().getMainUser().setAvatar_org(tempUrl);
          AppDelegate.getInstance().getMainUser().setAvatar_org(tempUrl);
          break;
        case BACKGROUND_IMAGE:
          AppDelegate.getUserManager().getUser().setBackground(tempUrl);
          AppSession.getInstance().getMainUser().setBackground(tempUrl);
          AppDelegate.getInstance().getMainUser().setBackground(tempUrl);
          break;
      }
    }

  }

  public ProfileThumbImagePicker getThumbImagePicker() {
    return thumbImagePicker;
  }

  public ProfileBackgroundImagePicker getBackgroundImagePicker() {
    return backgroundImagePicker;
  }

  /**
   * Null-safe, since userResponse can run before the menu exists.
   */
  private void setVisibilityOfDigitalID(boolean value){
    if(digitalID!=null)
      digitalID.setVisible(value);
  }

  /**
   * True only when the client exists and its digital ID setting is present and enabled.
   */
  private boolean isDigitalIDAvailable(){
    ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
    if (obvoMexClient !=null && obvoMexClient.getDigital_id() !=null && obvoMexClient.getDigital_id().isDigital_enabled())
      return true;
    else
      return  false;
  }
  /**
   * Starts at 1 px and grows to the measured height, then switches to WRAP_CONTENT on the last
   * frame so later content changes still fit. Duration is 2 ms per dp: 300 px at density 2 is 150
   * dp, so 300 ms.
   */
  public static void expand(final View v) {
    v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final int targetHeight = v.getMeasuredHeight();

    v.getLayoutParams().height = 1;
    v.setVisibility(View.VISIBLE);
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        v.getLayoutParams().height = interpolatedTime == 1
            ? ViewGroup.LayoutParams.WRAP_CONTENT
            : (int)(targetHeight * interpolatedTime);
        v.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    int scale = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
    // two milliseconds per dp of height
    a.setDuration(scale*2);
    v.startAnimation(a);
  }

  /**
   * Shrinks from the last measured height and hides the view on the last frame; the height left
   * behind is reset by expand, which always starts at 1 px.
   */
  public static void collapse(final View v) {
    final int initialHeight = v.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(interpolatedTime == 1){
          v.setVisibility(View.GONE);
        }else{
          v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
          v.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // two milliseconds per dp of height
    int scale = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
    a.setDuration(scale*2);
    v.startAnimation(a);
  }

  /**
   * Only verified signed-in users are checked. The detail is cached on AppDelegate and fetched
   * only while that cache is empty, so a failed fetch is tried again on the next view.
   */
  private void requestVerifiedSelfPublishDetail(){
    MainUser user  = AppSession.getInstance().getMainUser();
    if(user!=null&&user.isVarifieduser()) {
      if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
        RestContext.requestSelfPublishVerifiedUSerdDetail(user.getId(), new OnResultListener<Response>() {
          @Override
          public void onResult(Response data) {
            if (data != null && data.isSuccess()) {
              AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) data);
              setVisiblityOfSelfPublishButton();
            }
          }
        });
      } else {
        setVisiblityOfSelfPublishButton();
      }
    }
  }

  /**
   * Needs permission to publish and a show-on setting of PROFILE or BOTH. Only the custom-image
   * branch makes fab visible, at 100 dp with a circular bitmap; otherwise its visibility is left
   * as it is and only the click listener is set.
   */
  private void setVisiblityOfSelfPublishButton() {

    VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();

    if (verifyDetailBean!=null && verifyDetailBean.isCan_publish_content() && (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.PROFILE || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH)) {
      if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
        int size = AppUtils.dpToPx(getContext() , 100);
        fab.setPadding(0,0,0,0);
        try {
          if(getContext() !=null) {
            Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource == null) {
                  return;
                }
                fab.getLayoutParams().height = size;
                fab.getLayoutParams().width = size;
                Bitmap bitmap = AppUtils.createCircleBitmap(resource);
                fab.setImageBitmap(bitmap);
                fab.setVisibility(View.VISIBLE);
              }

              @Override
              public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
              }
            });
          }else {
            fab.setVisibility(View.VISIBLE);
          }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          animateFAB();
        }
      });
    }

  }

  /**
   * Closing only resets the icon for the DEFAULT option. Opening also needs RECORD_AUDIO beyond
   * the picker permissions, and then shows the dialog. The dialog's dismiss listener calls this
   * again while isFabOpen is true, which closes it.
   */
  private void animateFAB() {

    final String[] permissions = new String[]{Manifest.permission.CAMERA ,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    if(isFabOpen){
      if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
        fab.setImageResource(R.drawable.add);
      isFabOpen = false;
    } else {
      permissionHelper =PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {
        private boolean hasAskedFor;

        @Override
        public void onPermissionGranted(String[] permissionName) {
          if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
            fab.setImageResource(R.drawable.minus);
          showSelfPublishDialog();
          isFabOpen = true;
        }

        @Override
        public void onPermissionDeclined(String[] permissionName) {
          getBaseActivity().showAlertDialog(getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissionName);
        }

        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
          if (!hasAskedFor) {
            getBaseActivity().showAlertDialog(getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissions);
            hasAskedFor = true;
          }
        }

        @Override
        public void onPermissionPermanentlyDeclined(String permissionName) {
          PermissionHelper.showAlertDialog(getLifecycleActivity(),getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissionName);
        }
      });
      if (!permissionHelper.isPermissionGranted(permissions)) {
        permissionHelper.request(permissions);
      } else {
        if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
          fab.setImageResource(R.drawable.minus);
        showSelfPublishDialog();
        isFabOpen = true;
      }
    }
  }

  /**
   * An unverified email resets the button and opens the reminder screen instead of the dialog.
   */
  private void showSelfPublishDialog() {
    if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
      isFabOpen = false;
     if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
        fab.setImageResource(R.drawable.add);

      startActivity(new Intent(getLifecycleActivity() , ReminderVerifyEmailActivity.class));
    }else {
      SelfPublishTypeDialog dialog = new SelfPublishTypeDialog(getLifecycleActivity());
      dialog.setOnDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogFragment dialogFragment) {
          animateFAB();
        }
      });
      dialog.show(getLifecycleActivity().getSupportFragmentManager(),SelfPublishTypeDialog.TAG);
    }
  }

  /**
   * mLastFirstVisibleItem comes from the base list fragment: scrolling down the list hides the
   * button and scrolling up shows it.
   */
  @Override
  protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (mLastFirstVisibleItem < firstVisibleItem) {
      hideFab();
    }

    if (mLastFirstVisibleItem > firstVisibleItem) {
      showFab();
    }
  }

  /**
   * Slides the button below its own position by its height plus the bottom margin, such as 168 +
   * 32 = 200 px, so it leaves the screen completely.
   */
  public void hideFab() {
    int marginBottom = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);

    fab.animate().translationY(fab.getHeight() + marginBottom).
            setInterpolator(new AccelerateInterpolator(2));
  }

  public void showFab() {
    fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
  }

  /**
   * The source language comes from the group's language code, and requireNonNull throws if ML Kit
   * does not know that tag. The row shows progress while the model downloads, and the translator
   * is closed on every outcome once the download has been attempted.
   */
  private void translateGrouptextLanguage(final Group group){
    TranslatorOptions options =
            new TranslatorOptions.Builder()
                    .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                    .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                    .build();
    final Translator languageTranslator = Translation.getClient(options);

    DownloadConditions conditions = new DownloadConditions.Builder()
            .build();

    // The flag is set before the model download so the row can show progress. It is cleared when
    // the download fails or after translation completes.
    group.setTranslationModelDownloading(true);
    getAdapter().notifyDataSetChanged();

    languageTranslator.downloadModelIfNeeded(conditions)
            .addOnSuccessListener(unused -> languageTranslator.translate(group.getName())
                    .addOnCompleteListener(task -> {
                      if (task.isSuccessful()) {
                        group.setTranslatedText(task.getResult());
                        group.setTranslated(true);
                      } else {
                        Log.e("Language translation", task.getException().toString());
                      }
                      group.setTranslationModelDownloading(false);
                      getAdapter().notifyDataSetChanged();
                      languageTranslator.close();
                    }))
            .addOnFailureListener(e -> {
              Log.e("Language download", "Failed");
              group.setTranslationModelDownloading(false);
              getAdapter().notifyDataSetChanged();
              languageTranslator.close();
            });
  }


  /**
   * A failed update keeps the old profile and only warns the user.
   */
  protected void receiveUser(MainUser user) {
    if (user.isSuccess()) {
      userResponse(user);

    } else {
      dismissProgressDialog();
      showWarningDialog(R.string.warning_msg_change_not_effected);
    }
  }

  /**
   * On success the reply becomes mCurrentUser. With the gender firewall on, a different user whose
   * known gender differs from the signed-in user's gets the list dimmed and a no-access alert that
   * finishes the activity, and nothing is filled. Failures are checked in order: "User Not Found",
   * HTTP 422, invalid token (logout), then a generic error.
   */
  private void userResponse(Response response) {
    if (response.isSuccess()) {
      mCurrentUser = (GuestUser) response;
      MainUser mainUser = AppSession.getInstance().getMainUser();

      if(AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
        if (!mainUser.getUsername().equalsIgnoreCase(mCurrentUser.getUsername())) {
          String discoverUserGender = mCurrentUser.getGender();
          String mainUserGender = mainUser.getGender();
          if (discoverUserGender !=null && mainUserGender !=null && !discoverUserGender.equalsIgnoreCase(mainUserGender)) {
            if(getView() != null) {
              FrameLayout v = (FrameLayout) getView().findViewById(R.id.listRootLayout);
              v.setForeground(ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.black_carousal));
            }
            showAlert(getString(R.string.do_not_have_access) , -1 , new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                finishActivity();
              }
            });
            return;
          }
        }
      }

      setVisibilityOfDigitalID(mIsMainUserProfileMode && mCurrentUser.isObvoMexVip() && isDigitalIDAvailable());
      updateProfile(getView());
      // The response is cast to MainUser to read the viewed user's ignored list.
      updateUiForIgnoredUser((MainUser)response);
      if (getAdapter() instanceof DiscussionAdapter) {
        ((DiscussionAdapter) getAdapter()).setUser(mCurrentUser);
        getAdapter().notifyDataSetChanged();
      }

    }
    else if (response != null && response.getHttpStatusMsg() != null && response.getHttpStatusMsg().equalsIgnoreCase("User Not Found") ) {
      showInvalidUserDialog(response.getHttpStatusMsg());
    }else if (response.getHttpStatusCode() == 422){
      getBaseActivity().showResponseError(response);
    }else if (AppAuthTokenValidator.isTokenInValid(response)) {
      ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
    } else {
      getBaseActivity().showResponseError(response);
    }
  }

}

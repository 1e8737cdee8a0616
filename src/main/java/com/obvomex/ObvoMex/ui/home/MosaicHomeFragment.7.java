package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;
import org.json.JSONException;
import org.json.JSONObject;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,  BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener,OnSubItemClickListener,ContentAccessUtil.IapUnlockCallback {

    private boolean isUserStatusBarshown;

    private BaseActivity mBaseActivity;

    /**
     * Guests and signed-out users earn nothing. Products and articles are capped at two rewards
     * per calendar day. Videos, including social items whose feed type is video, are spaced by
     * AppUtils.isTimeIsGreatorThanThreeMinute. type must not be null. feedType is only read when
     * type is "socialitem", and must not be null then.
     */
    private void rewardCoins(double amount, String type,String feedType) {


        if (AppSession.getInstance().getMainUser()==null || AppSession.getInstance().getMainUser().isGuest()){
            return;
        }


         String today_date = DateUtils.getTodayDate();


        // products and articles are rewarded at most twice per day
        if (type.toLowerCase().equals("product")||type.toLowerCase().equals("article")) {

            // A missing or different stored date starts a new day, which resets both counters to
            // zero before the cap is checked.
            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate()!=null && today_date.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {

                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(today_date);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
            }

            // The counter goes up before the coin call returns, so a failed server call still uses
            // one of the day's two rewards.
            if(type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount()<2){

                SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount()+1);

            }
            else if(type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount()<2){

                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount()+1);

            }

        }
        else{

            if(type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && feedType.equalsIgnoreCase("video"))){

                if(!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward()))
                    return;
                else{
                    // The reward time is saved before the coin call, so a failed call still starts
                    // the next waiting period.
                    SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                }

            }

        }

        // Types with no mapping, other than audiotrack, still credit coins, with tag -1.
        int transactionTag = -1;
        if(type.toLowerCase().equals("product")){

            transactionTag = 9;

        }
        else if(type.toLowerCase().equals("article")){
            transactionTag = 7;
        }
        else if(type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && feedType.equalsIgnoreCase("video"))){
            transactionTag= 6;

        }
        else if(type.toLowerCase().equals("audiotrack")){
            transactionTag = 8;
        }

        CoinManager.incrementUserBalanceAsync(amount, false, transactionTag, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The callback can arrive after the fragment is gone, and getString or
                // mBaseActivity must not be touched then. A successful result needs no action
                // here.
                if (!isAlive())
                    return;

                if (!result.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });


    }

    /**
     * The coin cost is deducted first. The card is recorded as unlocked only after that succeeds.
     * The local record happens at once, and the server UnlockContent request is fired without
     * waiting for its result.
     */
    private void requestUnlockCard(FeaturedFeeds item){
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive())
                    return;

                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(item.getIDWithName());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item.getIDWithName());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

            }
        });

    }

    private void requestUnlockCard(NewsFeedItem item){
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive())
                    return;

                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                // Unlocked news feed items are keyed by their numeric id as a string. Featured
                // feeds use getIDWithName instead, so the two keys are not interchangeable.
                mainUser.addUnlockedContent(""+item.getId());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item.getId());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

            }
        });

    }

    public void showLocationDialog(){
        if (getLifecycleActivity()!=null) {
            CityListDialog cityListDialog = new CityListDialog((BaseActivity) getLifecycleActivity());
            cityListDialog.show();
        }

    }

    /**
     * Widens the view's hit area by 50 px on every side, so a 100x40 view becomes a 200x140
     * target. The view's parent must be a View. A parent holds only one TouchDelegate, so calling
     * this for two children of the same parent leaves only the last one enlarged.
     */
    public static void increaseTouchArea(final View view) {
        final View parent = (View) view.getParent();

        // post into the UI thread queue, to make sure the touch area to be increased
        // after the design of the other UI elements
        parent. post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds. top -= 50;
                bounds. left -= 50;
                bounds. bottom += 50;
                bounds. right += 50;
                TouchDelegate touchDelegate = new TouchDelegate( bounds, view);
// sets the new touch delegate
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Appends the forum button to the end of the given list in place, and only when the client
     * config enables it.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaButtonBeans){
        if(!isAlive())
            return;

        ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
        if(obvoMexClient!=null) {
            if (obvoMexClient.isShow_forum_ham_menu()) {
                ctaButtonBeans.add(AppUtils.getCTAButtonObjectForForum(getLifecycleActivity(), obvoMexClient.getShow_forum_ham_image()));
            }
        }
    }

    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem cardObj, Fragment fragment){

        if(cardObj!=null){
            // This fragment is passed as the in-app purchase callback, so a locked card can lead
            // to onIapUnlock. Otherwise nothing opens.
            if(!ContentAccessUtil.userHasAccess(getBaseActivity(), cardObj,this))
                return;
            // Types not listed here are ignored without any message.
            switch (cardObj.getType().toLowerCase()){

                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(cardObj, getBaseActivity(), fragment);
                    break;
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);

                    try {
                        AppUtils.playVideoForMoviesFeed(0,cardObj, getBaseActivity(), fragment, null);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                     AppUtils.playVideoPlayerForSeriesFromFeed(cardObj, getBaseActivity(), fragment);
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0,cardObj, getBaseActivity(), fragment, null);
                    break;
                case "series":


                    try {
                            // Any exception here, including a missing series setting, is caught.
                            // The card then just does not open.
                            if( AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                                Bundle changeMovieArgs = new Bundle();
                                changeMovieArgs.putLong("id", cardObj.getContent().getId());
                                changeMovieArgs.putString("series_title", cardObj.getContent().getTitle());
                                changeMovieArgs.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                                ShowsListActivity.start(getBaseActivity(), 11,cardObj);
                            }
                        else {
                                showProgressDialog(R.string.dialog_msg_wait);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCard(cardObj);
                                AppUtils.playVideoForMoviesAndSeries("shows", cardObj.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, "" + cardObj.getSlug(), null);

                            }


                    }
                    catch (Exception e){
                            e.printStackTrace();
                    }

                    break;
            }
        }
        else{
            AndroidLogger.logErrorMessage(" News Feed item is BLANK ="+cardObj);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 23 with RESULT_OK starts a login, and it reads the authorisation code
        // from the "code" extra.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            loginUser(data);

        }
    }

    private void loginUser(Intent data){
        showProgressDialog(R.string.dialog_msg_wait);
        try {

            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
            JSONObject object = new JSONObject();
            object.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode((data.getStringExtra("code")));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            // A notification token is attached only when push messaging is enabled.
            if (AppDelegate.getInstance().isGCMEnabled()) {
                String token = FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext());
                builder.setNotificationToken(token);
            }


            APIRequest request = builder.build();

            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    if (!isAlive()) return;

                    onResponseRegister(result);
                }
            });

        } catch (ErrorFilling e) {
            // ErrorFilling from building the request is shown to the user. The progress dialog
            // shown above is not dismissed on this path.
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    private void onResponseRegister(Response response) {
        dismissProgressDialog();

        // A successful login response is cast to MainUser and stored in three places, which must
        // be kept in step.
        if (response.isSuccess()) {
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser)response);
            if(isUserStatusBarshown) {
                showRequriedUserStatusView();
            }

        } else if (response.getRestError().getErrorCode()==422) {
            checkIfUserIsBlock(response);
        }else if (response.getRestError().getErrorCode()==404) {
                checkIfUsernameNotFound(response);
        }
        else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }

    }

    /**
     * The status message must be JSON with a "username" object holding "message". Any parse
     * failure falls back to the general warning. Valid JSON without "username" shows nothing.
     */
    private void checkIfUsernameNotFound(Response error) {
        try {

            String error_reason = error.getHttpStatusMsg();
            JSONObject jObject = new JSONObject(error_reason);
            if (jObject.has("username")) {
                JSONObject jsonObject =jObject.getJSONObject("username");
                if (jsonObject!=null && jsonObject.has("message")) {
                    showWarningDialog(jsonObject.optString("message"));
                }

            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    private void refreshPage() {
        try {
            if (getFragmentManager() != null) {
                // Detaching and then attaching rebuilds the fragment's view. Exceptions are logged
                // rather than thrown, such as committing after the state has been saved.
                getFragmentManager().beginTransaction().detach(MosaicHomeFragment.this).attach(MosaicHomeFragment.this).commit();
            }
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A null SKU means the product could not be fetched, so no purchase popup is opened.
        if(customSku==null){
            showErrorIAPFetch();
        }
        else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);
        }
    }

    private void initializeEvents(View view){

        final RecyclerView recyclerView=view.findViewById(R.id.rvEvents);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off so the list scrolls with the outer home screen instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())){
            ((TextView)view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());

        }
        // Color.parseColor throws on a malformed colour string, and that is not caught here.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())){
            ((TextView)view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            ((TextView)view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }

        ((TextView)view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getLifecycleActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });


        final RoundedImageView eventsBack=view.findViewById(R.id.iv_events_background);

        final Drawable backgroundDrawable = eventsBack.getBackground();


        // Rounds the placeholder background so it matches the 30 radius applied to a loaded image.
        if (backgroundDrawable!=null && backgroundDrawable instanceof GradientDrawable){
            ((GradientDrawable) backgroundDrawable).setCornerRadius(30);
        }

        // fall back to the configured background colour when the image fails to load
        Glide.with(getLifecycleActivity()).load(AppSession.getInstance().getObvoMexClient().getHome_screen().
                getMobile_event_bg_image()).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                setEventBackgroundColor(backgroundDrawable);
                // Returning false lets Glide still handle the failure itself after the fallback
                // colour is applied.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                eventsBack.setRadius(30);
                eventsBack.setImageBitmap(resource);
                eventsBack.setRadius(30);

                // Returning false lets Glide also deliver the bitmap to eventsBack.
                return false;
            }
        }).into(eventsBack);

        RestContext.getHomeScreenEventsDataAsync( new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The adapter is set only on success. After a failed or null result the events
                // list stays empty.
                if (result!=null && result.isSuccess()){
                    ItineraryResponse itineraryResponse=(ItineraryResponse)result;
                    EventsItineraryAdapter eventsItineraryAdapter=new EventsItineraryAdapter(getContext(), itineraryResponse,itineraryResponse.getItinerary_events());
                    recyclerView.setAdapter(eventsItineraryAdapter);

                }
            }
        });

    }

    /**
     * Only GradientDrawable backgrounds can be recoloured. A colour that fails to parse is
     * swallowed, so the original background colour remains.
     */
    private void setEventBackgroundColor(Drawable backgroundDrawable) {
        if (backgroundDrawable!=null && backgroundDrawable instanceof GradientDrawable) {
            if (AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
                try {
                    ((GradientDrawable) backgroundDrawable).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


}

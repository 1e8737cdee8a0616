/*
 * Shows the signed-in user's favorites as a paged list with two tabs, feed and forum, and lets the
 * user unfavorite an entry from a popup menu. Each page is fetched by a RequestFavorite task whose
 * result is kept in favoriteResponse, and its next_page, read through getPageNumberFavorite, picks
 * the page the next request asks for. A tab switch resets next_page to 1 and empties the list.
 * Unfavoriting calls the API on a worker thread and then drops the row on the UI thread. Local
 * broadcasts hide or restore rows by group id, keeping the old index in tempfavoriteListItems and
 * in the shared TempFavoriteItems singleton.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FavoriteResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.FavoriteRemoved;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.FavoriteRecyclerAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesFragment extends BaseFragment implements View.OnClickListener, FavoriteRemoved {
    /**
     * Tags for the selected tab. They are only compared with each other in switch statements and
     * never sent anywhere.
     */
    private static final int FEED_BTN = 894;
    private static final int FORUM_BTN = 526;
    /**
     * Package-private action names and the extra key for the local broadcasts handled by the
     * receiver built in registerFavouriteBroadCast.
     */
    static final String ACTION_FAVORITES_ADD = "favorite_action_add";
    static final String ACTION_FAVORITES_REMOVE = "favorite_action_remove";
    static final String GROUP_UUID = "group_uuid";
    private static final String FEED_TYPE = "feed";
    private static final String FORUM_TYPE= "forum";
    private RelativeLayout rl_feed,rl_forum;
    private ProgressBar footer_loader;
    /**
     * Starts on the feed tab to match the first request made in onCreateView, which asks for
     * FEED_TYPE.
     */
    private int whichBtnSelected = FEED_BTN;
    private ArrayList<FavoriteItem> favoriteListItems = null;

    /**
     * Index-to-item map of rows hidden by a broadcast, so addFavoriteItemFromList can put an item
     * back where it was.
     */
    private HashMap<Integer, FavoriteItem> tempfavoriteListItems = null;
    private RecyclerView fave_list_items = null;
    /**
     * Last page response, or null before the first load or after a failed one. Its next_page
     * drives both paging and the empty-view check.
     */
    private FavoriteResponse favoriteResponse = null;
    private TextView empty_view = null;

    private RecyclerViewEndlessScrollListener endlessScrollListener = null;

    private FavoriteRecyclerAdapter favoriteRecyclerAdapter;
    private BroadcastReceiver favoritesBrodcast = null;

    /**
     * Builds the tab row and starts the first feed request before the list and adapter exist. This
     * order holds because AsyncTask.onPostExecute is posted to the main thread and cannot run
     * until this method returns, by which time fave_list_items, favoriteListItems and
     * endlessScrollListener are all assigned. Tab labels fall back to the layout text when the
     * client's feed or forum name is null or empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.favorite_layout,viewGroup, false);
        rl_feed = (RelativeLayout) view.findViewById(R.id.tab_feed);
        rl_forum = (RelativeLayout) view.findViewById(R.id.tab_forum);
        footer_loader = (ProgressBar) view.findViewById(R.id.footer_loader);
        AppUtils.setProgressColor(getContext(), view, R.id.footer_loader);
        empty_view = view.findViewById(R.id.empty_view);
        rl_feed.setOnClickListener(this);
        rl_forum.setOnClickListener(this);

        TextView feed_tbtn = (TextView) rl_feed.findViewById(R.id.btn_feed);
        TextView froum_tbtn = (TextView) rl_forum.findViewById(R.id.btn_forum);
        if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getFeed_name())){
            feed_tbtn.setText(AppSession.getInstance().getObvoMexClient().getFeed_name().trim());
        }
        if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getForum_name())){
            froum_tbtn.setText(AppSession.getInstance().getObvoMexClient().getForum_name().trim());
        }

        setButtonSelected();

        new RequestFavorite().execute(FEED_TYPE,getPageNumberFavorite());

        fave_list_items = (RecyclerView) view.findViewById(R.id.fave_list_items);

        favoriteListItems = new ArrayList<>();
        tempfavoriteListItems = new HashMap<>();
        setAdapter(fave_list_items);
        registerFavouriteBroadCast();

        return view;
    }

    /**
     * Unregisters any earlier receiver before creating a new one. Otherwise a second onCreateView
     * would leave two receivers and each broadcast would be handled twice.
     */
    private void registerFavouriteBroadCast() {
        if (getLifecycleActivity() != null && favoritesBrodcast != null) {
            LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(favoritesBrodcast);
        }
        favoritesBrodcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions read the group id from the GROUP_UUID extra. ACTION_FAVORITES_ADD
                // leads to hiding the matching row and ACTION_FAVORITES_REMOVE to restoring it.
                if (intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase(ACTION_FAVORITES_ADD)) {
                        String group_id = intent.getStringExtra(GROUP_UUID);
                        removeFavoriteItemFromList(group_id);
                    } else if (intent.getAction().equalsIgnoreCase(ACTION_FAVORITES_REMOVE)) {
                        String group_id = intent.getStringExtra(GROUP_UUID);
                        addFavoriteItemFromList(group_id);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_FAVORITES_ADD);
        intentFilter.addAction(ACTION_FAVORITES_REMOVE);
        // Without an attached activity the receiver is created but never registered, so no
        // broadcasts reach it.
        if(getLifecycleActivity()!=null) {
            LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(favoritesBrodcast, intentFilter);
        }
    }

    /**
     * The selected tab gets a filled background in the primary color with white text. The other
     * tab gets a transparent fill, the same 2-pixel primary-color stroke and grey text.
     */
    private void setButtonSelected() {
        if(rl_feed != null && rl_forum != null) {
            Drawable feedDrawable = rl_feed.getBackground();
            Drawable forumDrawable = rl_forum.getBackground();
            TextView feedText = (TextView) rl_feed.findViewById(R.id.btn_feed);
            TextView foruText = (TextView) rl_forum.findViewById(R.id.btn_forum);
            switch (whichBtnSelected) {
                case FEED_BTN:
                    // mutate() gives this view its own drawable state, so the color change does
                    // not spread to other views built from the same background resource.
                    if (feedDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) feedDrawable.mutate()).setColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                        ((GradientDrawable) feedDrawable.mutate()).setStroke(2, AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                    }

                    if (feedText != null) {
                        feedText.setTextColor(Color.WHITE);
                    }

                    if (forumDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) forumDrawable.mutate()).setColor(Color.TRANSPARENT);
                        ((GradientDrawable) forumDrawable.mutate()).setStroke(2, AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                    }
                    if (foruText != null) {
                        foruText.setTextColor(ResourcesCompat.getColor(  getResources(), R.color.c_4a4a4a, null));
                    }
                    break;
                case FORUM_BTN:
                    if (forumDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) forumDrawable.mutate()).setColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                        ((GradientDrawable) forumDrawable.mutate()).setStroke(2, AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                    }
                    if (feedDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) feedDrawable.mutate()).setColor(Color.TRANSPARENT);
                        ((GradientDrawable) feedDrawable.mutate()).setStroke(2, AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
                    }
                    if (feedText != null) {
                        feedText.setTextColor(ResourcesCompat.getColor(  getResources(), R.color.c_4a4a4a, null));
                    }
                    if (foruText != null) {
                        foruText.setTextColor(Color.WHITE);
                    }
                    break;
            }
        }

    }



    /**
     * Both tabs follow the same reset: clear the singleton and the list, push the empty list to
     * the adapter, set next_page to 1 and clear the hidden-row map. getPageNumberFavorite then
     * returns "1" and the new request starts from the first page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_feed:
                whichBtnSelected = FEED_BTN;
                // The feed tab reloads even when it is already selected.
                TempFavoriteItems.getInstance().clearAll();
                setButtonSelected();
                favoriteListItems.clear();
                if (favoriteRecyclerAdapter != null) {
                    favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                }
                if (favoriteResponse != null) {
                    favoriteResponse.setNext_page(1);
                }
                if (tempfavoriteListItems != null) {
                    tempfavoriteListItems.clear();
                }
                new RequestFavorite().execute(FEED_TYPE,getPageNumberFavorite());
                break;
            case R.id.tab_forum:
                // The forum tab switches and reloads only when AppUtils.checkIfEntireForumIsLocked
                // returns true; otherwise the tab and list stay as they are.
                if(AppUtils.checkIfEntireForumIsLocked(getLifecycleActivity(), (BaseActivity) getBaseActivity())) {
                    whichBtnSelected = FORUM_BTN;
                    TempFavoriteItems.getInstance().clearAll();
                    setButtonSelected();
                    favoriteListItems.clear();
                    if (favoriteRecyclerAdapter != null) {
                        favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                    }
                    if (favoriteResponse != null) {
                        favoriteResponse.setNext_page(1);
                    }
                    if (tempfavoriteListItems != null) {
                        tempfavoriteListItems.clear();
                    }
                    new RequestFavorite().execute(FORUM_TYPE, getPageNumberFavorite());
                }
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fetches one page of favorites. params[0] is the type ("feed" or "forum") and params[1] is
     * the page number as a string.
     */
    class RequestFavorite extends AsyncTask<String, String, FavoriteResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog is shown only for page "1" or "0". Later pages are signalled by
            // footer_loader, which onLoadMore makes visible before starting the task.
            if (getPageNumberFavorite().equalsIgnoreCase("1") || getPageNumberFavorite().equalsIgnoreCase("0")){
                FavoritesFragment.this.showProgressDialog(R.string.dialog_msg_wait);
            }
        }

        @Override
        protected FavoriteResponse doInBackground(String... params) {
            try {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                // With no access token a warning is shown and the task returns null.
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.error_access_token_not_found));
                }
                if (accessToken != null) {
                    Response response = RestContext.getFavorite(accessToken.getAccessToken(),params[0],params[1]);
                    // An error is reported only when the footer loader is hidden, so failures of
                    // scroll-triggered pages stay silent.
                    if (response != null && !response.isSuccess() && !(footer_loader.getVisibility() == View.VISIBLE)) {
                        showResponseError(response);
                    } else {
                        // The returned response comes from a second getFavorite call cast to
                        // FavoriteResponse. Any exception, including a failed cast, is printed and
                        // turns into a null result.
                        FavoriteResponse favoriteResponse = (FavoriteResponse) RestContext.getFavorite(accessToken.getAccessToken(),params[0],params[1]);
                        return favoriteResponse;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(FavoriteResponse favoriteResponse) {
            super.onPostExecute(favoriteResponse);
            // The result is stored even when it is null. In that case getPageNumberFavorite falls
            // back to "1", so paging starts over.
            FavoritesFragment.this.favoriteResponse = favoriteResponse;
            FavoritesFragment.this.dismissProgressDialog();
            FavoritesFragment.this.footer_loader.setVisibility(View.GONE);
            if (favoriteResponse != null) {
                endlessScrollListener.loaded();
                // The check reads next_page from the response just stored. For example, next_page
                // 0 with no favorites shows the empty view, next_page 0 with three items shows the
                // list, and next_page 2 shows the list.
                if (getPageNumberFavorite().equalsIgnoreCase("1") || (getPageNumberFavorite().equalsIgnoreCase("0") && favoriteResponse.getFavorites().size() == 0)){
                    empty_view.setVisibility(View.VISIBLE);
                    fave_list_items.setVisibility(View.GONE);
                }else {
                    empty_view.setVisibility(View.GONE);
                    fave_list_items.setVisibility(View.VISIBLE);
                }
                // New items are appended to the existing list, and the adapter is handed the whole
                // list.
                if (favoriteResponse.getFavorites() != null) {
                    favoriteListItems.addAll(favoriteResponse.getFavorites());
                }

                if (favoriteResponse.getFavorites() != null) {
                    favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                }
            }
        }
    }

    /**
     * The adapter is given this fragment as its FavoriteRemoved listener, so a row action reaches
     * onFavoriteRemoved. The parameter and this.fave_list_items refer to the same view, since the
     * field is what onCreateView passes in.
     */
    private void setAdapter(RecyclerView fave_list_items) {
        favoriteRecyclerAdapter = new FavoriteRecyclerAdapter(getLifecycleActivity(), this, favoriteListItems);
        fave_list_items.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        fave_list_items.setAdapter(favoriteRecyclerAdapter);
        endlessScrollListener = new RecyclerViewEndlessScrollListener(this.fave_list_items.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (page != 0 ) {
                    // Loads only while the server's next_page is greater than the listener's page.
                    // For example, listener page 2 with next_page 3 requests "3", while next_page
                    // 2 requests nothing. The page actually sent is next_page, not the listener's
                    // page.
                    if (favoriteResponse != null && (favoriteResponse.getNext_page() > page)) {
                        footer_loader.setVisibility(View.VISIBLE);
                        // The tab selected at the time of scrolling decides the type, so the
                        // request matches the rows already shown.
                        switch (whichBtnSelected) {
                            case FEED_BTN:
                                new RequestFavorite().execute(FEED_TYPE, getPageNumberFavorite());
                                break;
                            case FORUM_BTN:
                                new RequestFavorite().execute(FORUM_TYPE, getPageNumberFavorite());
                                break;
                        }
                    }

                }
            }

            @Override
            public void onLoadFromTop(){
            }

            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onScroll(int dy) {

            }
        };
        this.fave_list_items.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Called by the adapter. A null item or a negative position is ignored and no menu opens.
     */
    @Override
    public void onFavoriteRemoved(int position, FavoriteItem favoriteItem, View anchorView) {
        if (favoriteItem != null && position >= 0) {
            showPopupMenu(anchorView, favoriteItem, position);
        }
    }

    public void showPopupMenu(View anchorView, final FavoriteItem favoriteItem, final int position) {
        PopupMenu popupMenu = new PopupMenu(getLifecycleActivity(), anchorView);
        popupMenu.inflate(R.menu.remove_fav_popupmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only menu_leave is handled; it consumes the click and closes the menu. Errors
                // thrown while starting the removal are printed and the menu still closes.
                switch (item.getItemId()) {
                    case R.id.menu_leave:
                        try {
                            removeFavoriteItem(favoriteItem.getGroup_uuid(), position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        popupMenu.dismiss();
                        return true;
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }



    /**
     * Turns next_page into the request's page string. Before any response, or after a null one,
     * the result is "1".
     */
    private String getPageNumberFavorite() {
        return favoriteResponse != null ? String.valueOf(favoriteResponse.getNext_page()) : "1";
    }


    /**
     * The network call runs on a new thread, and every path back to the views goes through
     * runOnUiThread. Each path dismisses the progress dialog shown first, including a missing
     * token, which closes it without any message.
     */
    private void removeFavoriteItem(final String id, final int position) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FavoritesFragment.this.dismissProgressDialog();
                        }
                    });
                    return;
                }

                final Response response = unFavoritePost(accessToken.getAccessToken(), id);
                // On failure the list is left unchanged and the server error is shown.
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FavoritesFragment.this.dismissProgressDialog();
                            showResponseError(response);
                        }
                    });
                    return;
                }

                FavoritesFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The item is removed and the news-feed broadcast sent only while the
                        // position still lies inside the list and holds the same item.
                        if (favoriteListItems.size() > position && favoriteListItems.get(position) != null
                                && TextUtils.equals(id, favoriteListItems.get(position).getGroup_uuid())) {
                            sendEventToNewsFeedToUpdate(favoriteListItems.get(position), false);
                            favoriteListItems.remove(position);
                        }
                        // The adapter refresh and the empty-view toggle run even when the position
                        // check failed and nothing was removed.
                        favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                        if(favoriteListItems.isEmpty()){
                            empty_view.setVisibility(View.VISIBLE);
                            fave_list_items.setVisibility(View.GONE);
                        }else {
                            empty_view.setVisibility(View.GONE);
                            fave_list_items.setVisibility(View.VISIBLE);
                        }
                        FavoritesFragment.this.dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Static helper with no fragment state. It sends the token unchanged as the Authorization
     * header, along with the device id, and the post id as a path id. It is called here from the
     * worker thread in removeFavoriteItem.
     */
    public static Response unFavoritePost(String accessToken, String postId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setHeaderParameter("device_id",AppDelegate.getUserManager().getUDID());
        builder.setPathIds(postId);
        return AppDelegate.getAPIClient().requestSync(RequestType.UnFavoritePost, builder.build());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // Removed items are kept with their old index so addFavoriteItemFromList can put them back.
    private void removeFavoriteItemFromList(String group_id){

        if(!TextUtils.isEmpty(group_id)){
            // Nothing is hidden while the shared TempFavoriteItems map is empty. The visibility
            // toggle and adapter refresh below still run.
            if(TempFavoriteItems.getInstance().getTempFavoriteList().size()>0) {
                for (int i = 0; i < favoriteListItems.size(); i++) {
                    FavoriteItem favoriteItem = favoriteListItems.get(i);
                    if (favoriteItem != null) {
                        if(group_id.equalsIgnoreCase(favoriteItem.getGroup_uuid())){
                            favoriteListItems.remove(favoriteItem);
                            sendEventToNewsFeedToUpdate(favoriteItem, false);
                            // The stored index is the item's position before removal. For example,
                            // an item with group "g" at index 4 gives tempfavoriteListItems {4:
                            // item} and a singleton entry "g" -> 4. A second item hidden at the
                            // same index overwrites the first.
                            tempfavoriteListItems.put(i,favoriteItem);
                            TempFavoriteItems.getInstance().getTempFavoriteList().put(favoriteItem.getGroup_uuid(),i);
                        }
                    }
                }
            }
            // Shows the empty view once the last row is hidden, otherwise keeps the list visible.
            if(favoriteListItems != null && favoriteListItems.size() == 0){
                empty_view.setVisibility(View.VISIBLE);
                fave_list_items.setVisibility(View.GONE);
            }else {
                empty_view.setVisibility(View.GONE);
                fave_list_items.setVisibility(View.VISIBLE);
            }

            if(favoriteRecyclerAdapter != null){
                favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
            }
        }
    }

    private void addFavoriteItemFromList(String group_id){

        if(!TextUtils.isEmpty(group_id)){
            if(TempFavoriteItems.getInstance().getTempFavoriteList().size()>0) {
                // An unknown group id gives a null position. Keys in tempfavoriteListItems come
                // from loop indexes and are never null, so containsKey(null) is false and nothing
                // is inserted.
                Integer position = TempFavoriteItems.getInstance().getTempFavoriteList().get(group_id);
                // Neither map entry is removed after the item is restored.
                if(tempfavoriteListItems.containsKey(position)){
                    FavoriteItem item = tempfavoriteListItems.get(position);
                    // The stored index is capped at the current list size, or List.add throws
                    // IndexOutOfBoundsException.
                    favoriteListItems.add(Math.min(position, favoriteListItems.size()),item);
                    sendEventToNewsFeedToUpdate(item, true);
                }
            }

            if(favoriteRecyclerAdapter != null){
                favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
            }
        }
    }

    /**
     * Besides unregistering the receiver, clears the shared singleton and the local map, so stored
     * indexes do not outlive this list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getLifecycleActivity() != null && favoritesBrodcast != null) {
            LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(favoritesBrodcast);
        }
        TempFavoriteItems.getInstance().clearAll();
        if(tempfavoriteListItems != null){
            tempfavoriteListItems.clear();
        }
    }

    /**
     * Sends a global broadcast, not a local one, carrying the item's feed id and the new favorite
     * flag. Items with a null or empty feed id send nothing.
     */
    private void sendEventToNewsFeedToUpdate(FavoriteItem favoriteItem, boolean is_favorite){
        if (getLifecycleActivity() != null) {
            Intent i = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            if (!TextUtils.isEmpty(favoriteItem.getFeed_id())) {
                i.putExtra("itemID", favoriteItem.getFeed_id());
                i.putExtra("is_favorite", is_favorite);
                getLifecycleActivity().sendBroadcast(i);
            }
        }
    }
}

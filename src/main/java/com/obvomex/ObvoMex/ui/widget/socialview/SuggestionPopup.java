/*
 * A popup that shows mention suggestions in a vertical list and loads them in pages. A call with
 * page 1 replaces the list and installs a new endless-scroll listener. Later pages are appended.
 * When the listener asks for more rows, the footer spinner appears and the owner is asked for the
 * next page; the spinner hides once setSuggestionList receives the results. showAsDropDown sizes
 * the popup to at most five rows and places it above its anchor.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.ui.adapter.UserNameSuggestionAdapter;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

public class SuggestionPopup extends PopupWindow {

    private Context context;
    private RecyclerView rvSuggestion;
    private UserNameSuggestionAdapter adapter;
    private OnMentionNameSelectedListener onMentionNameSelectedListener;
    private ProgressBar footer_loader;
    private RecyclerViewEndlessScrollListener endlessScrollListener = null;

    public SuggestionPopup(Context context, OnMentionNameSelectedListener onListSelectedListener) {
        super(context);
        this.context = context;
        this.onMentionNameSelectedListener = onListSelectedListener;
        init(context);
    }

    private void init(Context context) {
        int version = Build.VERSION.SDK_INT;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.popup_list_layout, null, false);

        // The context is cast to Activity to reach its window manager, so the popup must be built
        // with an Activity context. The popup spans the full screen width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;

        // INPUT_METHOD_NEEDED lets the keyboard stay usable while the popup is open, so the user
        // can keep typing the mention.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(width);

        // A non-null transparent background lets the outside-touchable setting dismiss the popup
        // on a tap outside it, without drawing any visible frame.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(true);

        rvSuggestion = rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.recycler_view);
        adapter = new UserNameSuggestionAdapter(context, onMentionNameSelectedListener);

        footer_loader = rootView.findViewById(R.id.footer_loader_suggestion);
        AppUtils.setProgressColor(context,rootView,R.id.footer_loader_suggestion);

        rvSuggestion.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSuggestion.setAdapter(adapter);

        setContentView(rootView);
    }

    public void setSuggestionList(List<MentionSuggestionResponse> suggestionList, int page) {

        // Page 1 means a new query. The old listener is detached so its page counter does not
        // carry over to the new results.
        if (page == 1) {
            rvSuggestion.removeOnScrollListener(endlessScrollListener);
            endlessScrollListener = new RecyclerViewEndlessScrollListener(rvSuggestion.getLayoutManager()) {

                @Override
                public void onScrolledRecyclerView() {

                }

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (footer_loader != null)
                        footer_loader.setVisibility(View.VISIBLE);
                    // The page number goes back to the owner, which is expected to answer with
                    // setSuggestionList for that page.
                    onMentionNameSelectedListener.onMentionNextPageCalled(page);
                }

                @Override
                public void onLoadFromTop() {

                }

                @Override
                public void onScroll(int dy) {

                }
            };
            rvSuggestion.addOnScrollListener(endlessScrollListener);
            // Resetting the previous count makes the listener measure growth from the new first
            // page rather than from the old list's size.
            endlessScrollListener.setPreviousTotalItemCount(0);
            adapter.addItems(suggestionList);
            rvSuggestion.scrollToPosition(0);
        } else {
            adapter.appendList(suggestionList);
        }
        // The spinner hides in both branches, once the requested page has arrived.
        footer_loader.setVisibility(View.GONE);

    }

    @Override
    public void showAsDropDown(View anchor) {
        int itemCount = adapter.getItemCount();

        // The height is capped at five rows, so longer lists scroll inside the popup.
        itemCount = itemCount > 5 ? 5 : itemCount;

        // Height is 40 raw pixels plus 60dp per row. For example, with 8 items capped to 5, and
        // dpToPx(60) returning 120, the height is 40 + 600 = 640.
        int height = 40 + (itemCount * (AppUtils.dpToPx(context,60)));

        setHeight(height);

        // A drop-down normally starts at the anchor's bottom. Moving it up by the anchor height
        // plus the popup height puts the popup's bottom edge on the anchor's top edge.
        super.showAsDropDown(anchor, 0, (-height - (anchor.getHeight())), 0);
    }
}

/*
 * The fragment reads its arguments in onCreate, builds its views in code in onCreateView, and in
 * onViewCreated fetches the users on a background thread. The answer returns on the UI thread to
 * showUsers, which fills both the field sorted and the adapter from the same ordered list. Each
 * index letter calls jumpTo, which scans sorted and selects the matching list position. That only
 * works because the two lists keep the same order. Before the answer arrives, sorted is empty and
 * a letter tap does nothing.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FollowersAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A user's followers (screen_type 1) or followed users (screen_type 2) in alphabetical order,
 * with an A–Z index beside the list: a letter jumps to the first name starting with it. The
 * arguments carry screen_type and the user's bundle ("user").
 */
public class AlphaIndexCommunitySearch extends BaseFragment {
    /**
     * Any screen_type other than SCREEN_FOLLOWING is treated as followers, both for the request
     * and for the title.
     */
    public static final int SCREEN_FOLLOWERS = 1;
    public static final int SCREEN_FOLLOWING = 2;
    /**
     * '#' comes first, then A to Z, giving 27 entries; each becomes one index row, top to bottom
     * in this order.
     */
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private GuestUser user;
    private int screenType;
    private FollowersAdapter adapter;
    private ListView listView;
    /**
     * Holds the same users in the same order as the adapter, so an index found here is also a list
     * position.
     */
    private final List<GuestUser> sorted = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, the followers list is shown.
        screenType = getArgument("screen_type", SCREEN_FOLLOWERS);
        // If this yields null, onViewCreated loads nothing and the list stays empty.
        user = (GuestUser) ConversionHelper.objectFromBundle(getArguments() == null ? null : getArguments().getBundle("user"));
        // Created here, before the view, so that onCreateView can attach it to the list.
        adapter = new FollowersAdapter(getLifecycleActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        listView = new ListView(getContext());
        listView.setId(android.R.id.list);
        listView.setAdapter(adapter);
        // The tapped row's user is turned into a bundle for the profile screen.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ApplicationPager.openProfile(getLifecycleActivity(), adapter.getItem(position).toBundle()));
        // Width 0 with weight 1 lets the list take all the width left beside the index column's
        // fixed 24 dp.
        root.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        LinearLayout index = new LinearLayout(getContext());
        index.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < LETTERS.length(); i++) {
            final char letter = LETTERS.charAt(i);
            TextView tv = new TextView(getContext());
            tv.setText(String.valueOf(letter));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            // Each listener captures its own final letter from this iteration.
            tv.setOnClickListener(v -> jumpTo(letter));
            // Height 0 with weight 1 on every letter shares the column's height equally among the
            // 27 rows.
            index.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        }
        root.addView(index, new LinearLayout.LayoutParams(AppUtils.getPxFromDip(getContext(), 24), ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no user, no request is made.
        if (user == null) return;
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        final RequestType type = screenType == SCREEN_FOLLOWING ? RequestType.GetUserFriends : RequestType.GetUserFollowers;
        final APIRequest request = builder.build();
        showProgressDialog(R.string.dialog_msg_wait);
        // requestSync blocks, so it runs on its own thread instead of the UI thread.
        new Thread(() -> {
            final Response response = AppDelegate.getAPIClient().requestSync(type, request);
            runOnUiThread(() -> {
                // The fragment can be gone by the time the answer comes back; stopping here avoids
                // touching its dialog or adapter.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                // A successful answer is taken to be a list of GuestUser.
                showUsers((ResponseList<GuestUser>) response);
            });
        }, "alpha-index").start();
    }

    private void showUsers(List<GuestUser> users) {
        sorted.clear();
        sorted.addAll(users);
        // The order ignores case, so "bob" sorts after "Alice" even though 'b' is lowercase.
        Collections.sort(sorted, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        adapter.clear();
        adapter.addAll(sorted);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to the first name starting with letter ('#': names starting with anything else).
     */
    private void jumpTo(char letter) {
        // A linear scan from the top, so the first match is the earliest name in sorted order.
        for (int i = 0; i < sorted.size(); i++) {
            String name = sorted.get(i).getDisplayName().toUpperCase(Locale.ROOT);
            // An empty name counts as starting with '#'.
            char first = name.isEmpty() ? '#' : name.charAt(0);
            boolean isLetter = first >= 'A' && first <= 'Z';
            // '#' matches the first name whose first character is outside A to Z. For example,
            // "9Lives", or "Émile", whose uppercase 'É' lies past 'Z'.
            if ((letter == '#' && !isLetter) || first == letter) {
                // If no name matches, the loop ends without moving the list.
                listView.setSelection(i);
                return;
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(screenType == SCREEN_FOLLOWING ? R.string.text_following : R.string.title_followers);
    }
}

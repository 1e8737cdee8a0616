/*
 * Drives a filter drawer that lists forum groups when hosted in ForumActivity and feed groups
 * otherwise. Selections are saved in shared preferences, separately for each mode. The saved
 * selection is a string of IDs that getGroupList scans to mark items and count selections, and
 * that getGroupIds splits back into a list. Apply adds each locally selected item to the saved
 * list and remove clears it. Both buttons then notify the GroupApplyCallback and close the
 * right-hand drawer, which must first be supplied through setDrawer.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.adapter.GroupNavigationAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupNavigationFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView tvHeader;
    private LinearLayoutManager layoutManager;
    private GroupNavigationAdapter groupNavigationAdapter;
    private FloatingActionButton fab_settings;
    private LinearLayout buttonContainer;
    private TextView tvNoContent;
    /**
     * True when hosted in ForumActivity. It picks both the group source and which ID is stored:
     * get_id for forums, getCms_id for feeds.
     */
    private boolean showOnlyForumEnabled;

    private SharedPref prefs;

    private GroupApplyCallback groupApplyCallback;
    private DrawerLayout mDrawerLayout;

    public void setDrawer(DrawerLayout mdrawerLayout) {
        this.mDrawerLayout = mdrawerLayout;
    }

    public interface GroupApplyCallback {
        void onApplyGroupFilter();
    }

    public void setGroupApplyCallback(GroupApplyCallback groupApplyCallback) {
        this.groupApplyCallback = groupApplyCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        // The mode and prefs are set before getGroupList runs below, because it reads both.
        showOnlyForumEnabled = getLifecycleActivity() instanceof ForumActivity;
        prefs = SharedPref.getInstance(getLifecycleActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.ll_button_container);

        fab_settings = (FloatingActionButton) rootView.findViewById(R.id.fab_settings);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL));

        List<GroupItem> groupItems = getGroupList();

        // getGroupList must run first because it sets the selectedPos and doAddAll values passed
        // here.
        groupNavigationAdapter = new GroupNavigationAdapter(getContext(), prefs, showOnlyForumEnabled, selectedPos, doAddAll);
        groupNavigationAdapter.addAll(groupItems);
        recyclerView.setAdapter(groupNavigationAdapter);

        Button applyButton = (Button) rootView.findViewById(R.id.button_apply);
        applyButton.setVisibility(View.VISIBLE);
        applyButton.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items currently marked selected in the adapter are written to prefs.
                for (GroupItem item : groupNavigationAdapter.getItems()) {
                    if (item.isLocallySelected()) {
                        saveItemState(item);
                    }
                }

                if (groupApplyCallback != null) {
                    groupApplyCallback.onApplyGroupFilter();
                }

                // mDrawerLayout comes from setDrawer, and the drawer is closed on its right edge.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        Button removeButton = (Button) rootView.findViewById(R.id.button_remove);
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGroupFilter(showOnlyForumEnabled);
                if (groupApplyCallback != null) {
                    groupApplyCallback.onApplyGroupFilter();
                }

                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        fab_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The group activity opens only when checkGuestUserWithWarning returns true.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new ApplicationPager().openGroupActivity(getLifecycleActivity());
                }
            }
        });

        fab_settings.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        return rootView;
    }

    private void saveItemState(GroupItem item) {
        if (item.isLocallySelected()) {
            // The ID is saved as a string; in feed mode a cms_id of 42 is saved as "42". The
            // boolean picks the forum list or the feed list.
            prefs.addGroup(((showOnlyForumEnabled) ? item.get_id() : item.getCms_id()) + "", showOnlyForumEnabled);
        } else {
            prefs.removeItemIfExist(((showOnlyForumEnabled) ? item.get_id() : item.getCms_id()) + "", showOnlyForumEnabled);
        }
    }

    private List<GroupItem> getGroupList() {

        String groups = prefs.getGroupList(showOnlyForumEnabled);

        ArrayList<GroupItem> mGroupItemsfinal = new ArrayList<>();
        ArrayList<GroupItem> groupItems;
        if (showOnlyForumEnabled) {
            groupItems = AppUtils.getAllForumGroupList();
        } else {
            groupItems = AppUtils.getAllFeedGroupList();
        }
        int selectedItemCount = 0;
        for (int i = 0; i < groupItems.size(); i++) {
            GroupItem groupItem = groupItems.get(i);
            mGroupItemsfinal.add(groupItem);

            // The ID is searched with underscores on both sides, e.g. "_5_". In a saved string
            // like "_12_5_", ID 5 matches but ID 1 or 2 does not.
            if (groups.contains("_" + ((showOnlyForumEnabled) ? groupItem.get_id() : groupItem.getCms_id()) + "_")) {
                groupItem.setLocallySelected(true);
                selectedItemCount++;
                // selectedPos continues from its current value. refreshGroupFilter zeroes it
                // before calling, so there it ends as the selected count plus one for the
                // select-all row.
                selectedPos++;
            } else {
                groupItem.setLocallySelected(false);
            }
        }
        // With two or more groups, a select-all row goes first, checked only when every group is
        // selected. For example, 3 groups with 3 selected give a checked row and a selectedPos of
        // 4.
        if (mGroupItemsfinal.size() > 1) {
            mGroupItemsfinal.add(0, getAllGoupItem(groupItems.size() == selectedItemCount));
            selectedPos++;
            doAddAll = true;
        } else
            doAddAll = false;

        // A size of zero means there are no groups at all, since the select-all row is added only
        // when two or more exist. In that case the empty text shows and the buttons hide.
        if (mGroupItemsfinal.size() == 0) {
            tvNoContent.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        } else {
            tvNoContent.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }

        tvHeader.setText(getGroupHeader());
        tvHeader.setVisibility(View.VISIBLE);

        return mGroupItemsfinal;
    }

    /**
     * Both branches use the filter_forum format. Only the inserted client name differs: the feed
     * name for feeds, the forum name for forums.
     */
    private String getGroupHeader() {
        if (!showOnlyForumEnabled)
            return String.format(getLifecycleActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getFeed_name());
        else
            return String.format(getLifecycleActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getForum_name());
    }

    private GroupItem getAllGoupItem(boolean bool) {
        GroupItem groupItem = new GroupItem();
        groupItem.setTitle(getLifecycleActivity().getString(R.string.select_all_groups));
        groupItem.setLocallySelected(bool);
        return groupItem;
    }

    private int selectedPos = 0;
    private boolean doAddAll;


    /**
     * Clears the saved IDs for the given mode and resets the adapter's selection. The callers here
     * pass the current mode.
     */
    public void resetGroupFilter(boolean showOnlyForumEnabled) {
        prefs.clearGroupList(showOnlyForumEnabled);
        groupNavigationAdapter.resetGroupFilter();
        groupNavigationAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from prefs. selectedPos is zeroed first because getGroupList increments
     * it, and the adapter gets the new doAddAll and count before it is notified.
     */
    public void refreshGroupFilter() {
        selectedPos = 0;
        List<GroupItem> groupItems = getGroupList();
        groupNavigationAdapter.clear();
        groupNavigationAdapter.setDoAddAll(doAddAll);
        groupNavigationAdapter.addAll(groupItems);
        groupNavigationAdapter.setTotalSelectedItems(selectedPos);
        groupNavigationAdapter.notifyDataSetChanged();
    }

    public void refreshGroupList() {
        // Unlike refreshGroupFilter, this keeps the current items and only re-marks their
        // selection from the saved IDs.
        List<GroupItem> groupItems = this.groupNavigationAdapter.getItems();
        List<String> groupIds = getGroupIds();

        for (GroupItem groupItem : groupItems) {
            if (showOnlyForumEnabled) {

                if (groupIds != null) {
                    if (groupIds.contains(String.valueOf(groupItem.get_id())))
                        groupItem.setLocallySelected(true);
                    else groupItem.setLocallySelected(false);
                }
            } else {
                if (groupIds != null) {
                    if (groupIds.contains(String.valueOf(groupItem.getCms_id())))
                        groupItem.setLocallySelected(true);
                    else groupItem.setLocallySelected(false);
                }
            }
        }

        if (this.groupNavigationAdapter != null) {
            this.groupNavigationAdapter.notifyDataSetChanged();
        }

    }

    private List<String> getGroupIds() {
        String groups = SharedPref.getInstance(getLifecycleActivity().getApplicationContext()).getGroupList(showOnlyForumEnabled);
        // Splitting "_12_5_" gives "", "12" and "5". Blank pieces and "0" are dropped, which
        // leaves ["12", "5"].
        String[] group = groups.split("_");
        if (group == null) {
            return null;
        }
        ArrayList<String> groupIds = new ArrayList<>();
        for (int i = 0; i < group.length; i++) {
            if (!StringUtils.isBlank(group[i]) && !(group[i].equals("0"))) {
                groupIds.add(group[i]);
            }
        }
        return groupIds;
    }
}

/*
 * A horizontal strip of three tabs inflated from a layout, at indexes 0, 1 and 2: suggested,
 * sorted and favourite. setSelectedTab sets the selected flag and the text colour of every tab at
 * once; the constructor and each tap both go through it. A tap then reports the tab's index to the
 * listener. Once the favourite tab is hidden, any later selection of index 2 falls back to 0.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The album screen's tab strip: suggested, sorted, and (when the community has them) favourites.
 * The selected tab shows in the primary colour; a tap goes to the TabViewClickListener with the
 * tab's index.
 */
public class AAPAlbumTabView extends LinearLayout implements View.OnClickListener {

    /** Told which tab was tapped. */
    public interface TabViewClickListener {
        void onTabViewClick(int index);
    }

    private final TextView[] tabs = new TextView[3];
    private TabViewClickListener listener;
    private boolean isFavouriteVisible = true;
    private int selectedTab;

    public AAPAlbumTabView(Context context) {
        this(context, null);
    }

    public AAPAlbumTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.aap_album_tab_view, this, true);
        tabs[0] = findViewById(R.id.tab_suggested);
        tabs[1] = findViewById(R.id.tab_sorted);
        tabs[2] = findViewById(R.id.tab_favourite);
        // All three tabs share this view as their click handler; onClick finds the tapped tab's
        // index by comparing the views.
        for (TextView tab : tabs) tab.setOnClickListener(this);
        // Starts on the first tab, so one tab is coloured before any tap.
        setSelectedTab(0);
    }

    public void setOnToggleViewClick(TabViewClickListener listener) {
        this.listener = listener;
    }

    public void setTabTitle(String title, int index) {
        // An index outside 0 to 2 is ignored.
        if (index >= 0 && index < tabs.length) tabs[index].setText(title);
    }

    public void setIsFavouriteVisible(boolean visible) {
        isFavouriteVisible = visible;
        // GONE rather than INVISIBLE, so the other two tabs take up its space.
        tabs[2].setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideFavTab() {
        setIsFavouriteVisible(false);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int index) {
        // For example, restoring selection 2 after favourites were hidden selects tab 0 instead.
        if (index == 2 && !isFavouriteVisible) index = 0;
        selectedTab = index;
        // The primary colour is read again on every selection; unselected tabs get the
        // aap_tab_text colour.
        int selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? selectedColor : getResources().getColor(R.color.aap_tab_text));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                setSelectedTab(i);
                // With no listener set, the tap still moves the selection.
                if (listener != null) listener.onTabViewClick(i);
                return;
            }
        }
    }
}

/*
 * Shows one filter's choices in a dropdown popup. The setters only store the title, the choices,
 * the current choice and the listener; show reads them when it is called and builds a new view and
 * window each time, so set them first. The list puts "All" at position 0 and the filters after it,
 * and both the checked row and the reported choice depend on that offset.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.dialogs;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.visit_mobile.listeners.OnFilterSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup under a filter icon: the filter's title and its choices, "All" first, with the current
 * choice checked. A tap on a choice closes the popup and tells the listener (null for "All").
 */
public class FilterPopup {

    private final Activity activity;
    private final List<String> filterList = new ArrayList<>();
    private CharSequence titleText;
    private String selectedFilter;
    private OnFilterSelectedListener onFilterSelectedListener;

    public FilterPopup(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    /**
     * Copies the filters; null gives none, which leaves only "All".
     */
    public void setFilterList(List<String> filters) {
        filterList.clear();
        if (filters != null) filterList.addAll(filters);
    }

    /** The choice to show checked; null or empty for "All". */
    public void setSelectedFilter(String selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.onFilterSelectedListener = listener;
    }

    public void show(View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_filter, null, false);
        TextView tvTitle = content.findViewById(R.id.tv_filter_title);
        tvTitle.setText(titleText);
        // An empty title hides its line.
        tvTitle.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

        final List<String> choices = new ArrayList<>();
        choices.add(activity.getString(R.string.label_all_filters));
        choices.addAll(filterList);
        ListView lvChoices = content.findViewById(R.id.lv_filter_choices);
        lvChoices.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, choices));
        // The index is shifted by one for the leading "All". With filters [Wifi, Parking] and
        // "Parking" selected, indexOf gives 1 and row 2 is checked. A choice that is not in the
        // list gives -1 + 1 = 0, so "All" is checked.
        int checked = TextUtils.isEmpty(selectedFilter) ? 0 : filterList.indexOf(selectedFilter) + 1;
        lvChoices.setItemChecked(Math.max(checked, 0), true);

        // The window is focusable and has a transparent background with outside touches enabled,
        // so a tap outside closes it.
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        lvChoices.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the listener hears the choice; row 0 reports null, and any
            // other row reports its filter text.
            popupWindow.dismiss();
            if (onFilterSelectedListener != null) {
                onFilterSelectedListener.onFilterSelected(position == 0 ? null : choices.get(position));
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}

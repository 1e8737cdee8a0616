/*
 * Shows each category as a grid cell with its picture and name. Whether a category is selected is
 * read from the Category object itself, so changing that flag elsewhere and redrawing the grid
 * updates the check mark and the tint. Both list getters copy the adapter's items into new lists
 * in display order.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The community browser's categories in a grid: picture and name, a selected one marked.
 */
public class CommunityCategoryAdapter extends ArrayAdapter<Category> {

    public CommunityCategoryAdapter(Context context) {
        super(context, R.layout.item_community_category);
    }

    /**
     * Scans every item in position order and keeps those flagged selected. With none selected it
     * returns an empty list, not null.
     */
    public List<Category> getSelectedCategories() {
        List<Category> selected = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isSelected()) selected.add(getItem(i));
        }
        return selected;
    }

    public List<Category> getAllCategories() {
        List<Category> all = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) all.add(getItem(i));
        return all;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_community_category, parent, false);
        Category category = getItem(position);
        ((TextView) view.findViewById(R.id.tv_category_name)).setText(category.getName());
        ImageHelper.displayDefaultImage(category.getImageUrl(), (ImageView) view.findViewById(R.id.iv_category));
        View check = view.findViewById(R.id.iv_category_selected);
        check.setVisibility(category.isSelected() ? View.VISIBLE : View.GONE);
        // A selected cell gets the primary colour with its alpha masked down: an opaque 0xFF2196F3
        // & 0x33FFFFFF gives 0x332196F3, about one fifth opaque. The value 0 clears any tint that
        // a recycled cell still carries.
        view.setBackgroundColor(category.isSelected() ? AppUtils.getObvomexPrimaryColorCms(getContext()) & 0x33FFFFFF : 0);
        return view;
    }
}

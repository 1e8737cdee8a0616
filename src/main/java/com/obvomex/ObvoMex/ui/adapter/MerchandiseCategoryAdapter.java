/*
 * Shows merchandise categories as a list of tick boxes and keeps the ticked ones in a separate
 * list. Categories are appended through addAll. Each bind sets a box from whether its category is
 * in the selected list, then listens for changes that add or remove it. setAllSelected rewrites
 * the selected list in one step and rebinds every row, and getSelectedItems hands that same list
 * to the caller.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchandise categories of the filter, each with a tick box; ticking adds the category to
 * the selected ones.
 */
public class MerchandiseCategoryAdapter extends RecyclerView.Adapter<MerchandiseCategoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Holds the row order; addAll appends, so calling it twice keeps both batches, duplicates
     * included.
     */
    private final List<MerchandiseCategories> categories = new ArrayList<>();
    private final List<MerchandiseCategories> selectedItems = new ArrayList<>();

    public MerchandiseCategoryAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<MerchandiseCategories> list) {
        categories.addAll(list);
        notifyDataSetChanged();
    }

    /** The ticked categories, in the order they were ticked. */
    public List<MerchandiseCategories> getSelectedItems() {
        // Returns the adapter's own list, so later ticks show up in it, and changes the caller
        // makes reach the boxes at the next bind.
        return selectedItems;
    }

    /** Ticks every category, or none. */
    public void setAllSelected(boolean selected) {
        selectedItems.clear();
        // Selecting all copies the categories in list order, not tick order.
        if (selected) selectedItems.addAll(categories);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_merchandise_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MerchandiseCategories category = categories.get(position);
        // The recycled box still holds the previous category's listener; detaching it first keeps
        // setChecked below from adding or removing that other category.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(category.getName());
        // Membership goes by the categories' equals, as do contains and remove in the listener.
        holder.checkBox.setChecked(selectedItems.contains(category));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            // The contains check keeps a category from being listed twice.
            if (checked && !selectedItems.contains(category)) selectedItems.add(category);
            else if (!checked) selectedItems.remove(category);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_category);
            // The box tint is built once per holder from AppUtils' primary colour and the system
            // dark grey.
            CompoundButtonCompat.setButtonTintList(checkBox, AppUtils.getColorStateListCms(
                    AppUtils.getObvomexPrimaryColorCms(context), context.getResources().getColor(android.R.color.darker_gray)));
        }
    }
}

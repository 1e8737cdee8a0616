/*
 * Binds a list of selected variants to label/value rows in a RecyclerView. The type given at
 * construction and the darkMode flag together choose the colours at bind time. Values are white in
 * dark mode and black otherwise. Labels are grey for the confirmation type or in dark mode, and
 * otherwise take the value colour. A null list is replaced by an empty one, so the adapter then
 * shows no rows.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The variant values chosen for a product, one row each ("Size: M"), the quantity last. Type 1 is
 * the order summary of the checkout, type 2 the order confirmation (labels set apart in grey).
 */
public class ShowSelectedVariantAdapter extends RecyclerView.Adapter<ShowSelectedVariantAdapter.ViewHolder> {

    public static final int TYPE_ORDER_SUMMARY = 1;
    public static final int TYPE_ORDER_CONFIRMATION = 2;

    private final int type;
    private final BaseActivity activity;
    private final List<VariantSelModel> variants;
    private boolean darkMode;

    public ShowSelectedVariantAdapter(int type, BaseActivity activity, List<VariantSelModel> variants) {
        this.type = type;
        this.activity = activity;
        this.variants = variants == null ? new ArrayList<>() : variants;
    }

    /** White text on the dark checkout of a shopping video. */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        // The whole set is notified so that rows already on screen are rebound with the new
        // colours.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_selected_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VariantSelModel variant = variants.get(position);
        // The label is the variant's title formatted through the txt_variant_label string
        // resource, and the value is the chosen name.
        holder.tvLabel.setText(activity.getString(R.string.txt_variant_label, variant.getVariantTitle()));
        holder.tvValue.setText(variant.getVariantName());
        int valueColor = ContextCompat.getColor(activity, darkMode ? R.color.white : R.color.black_color);
        // Examples: type 1 with dark mode off gives a black label and value. Type 1 with dark mode
        // on gives a grey label and a white value. Type 2 always gives a grey label.
        int labelColor = type == TYPE_ORDER_CONFIRMATION || darkMode ? ContextCompat.getColor(activity, R.color.c_b0b0b0) : valueColor;
        holder.tvLabel.setTextColor(labelColor);
        holder.tvValue.setTextColor(valueColor);
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvLabel;
        final TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_variant_label);
            tvValue = itemView.findViewById(R.id.tv_variant_value);
        }
    }
}

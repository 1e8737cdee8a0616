/*
 * Binds each VariantSelModel into a row with its title and a drop-down of its values. Each bind
 * rebuilds DropDownItems from the values and marks the one equal to the model's current variant
 * name as chosen. It then registers a listener that writes the picked value back to the model, so
 * the caller's list holds the selections.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The variant types of a product on its page, one row each: the type's title and a drop-down of
 * its values; picking a value stores it in the row's model.
 */
public class ProductVariantAdapter extends RecyclerView.Adapter<ProductVariantAdapter.ViewHolder> {

    /**
     * Held as given, not copied; picks are written into these models.
     */
    private final List<VariantSelModel> variants;

    public ProductVariantAdapter(List<VariantSelModel> variants) {
        this.variants = variants;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VariantSelModel variant = variants.get(position);
        holder.tvTitle.setText(variant.getVariantTitle());
        // Rebuilt on every bind, so the drop-down follows the model's current choice.
        List<DropDownItem> items = new ArrayList<>();
        DropDownItem chosen = null;
        for (String value : variant.getValues()) {
            DropDownItem item = new DropDownItem(value, value);
            item.setSelected(value.equals(variant.getVariantName()));
            // With repeated values the last equal one becomes chosen; with no match chosen stays
            // null.
            if (item.isSelected()) chosen = item;
            items.add(item);
        }
        holder.values.setHintText(holder.itemView.getContext().getString(R.string.txt_choose_variant, variant.getVariantTitle()));
        holder.values.setAllTags(items, false);
        holder.values.setSigleSelectionValue(chosen);
        // The pick is stored by value, so a later bind marks it chosen again.
        holder.values.setSingleObjectSelectionListener(selected -> variant.setVariantName(selected.getValue()));
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final MultipleSelectedDropDownListLable values;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_variant_title);
            values = itemView.findViewById(R.id.btn_variant_value);
        }
    }
}

/*
 * Shows cart lines in a RecyclerView over the very list it was given, so the owner and the adapter
 * share one list. Its owner can fill that list through getItems. replaceItem and removeItem change
 * it and then call calculateSubTotal, which reports the piece count, the total and the stock flag
 * to the OnCartUpdate listener. Row buttons do nothing by themselves: they pass the line and its
 * progress bar to the listener, which is expected to call back replaceItem or removeItem once the
 * change is done.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.listener.OnCartUpdate;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a cart: picture, title, variant values, gift note, price and quantity. In the cart
 * itself the quantity can go up and down and a line can be removed; in an order's confirmation
 * the lines are only shown. It reports the totals to its listener.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private final Context context;
    private final OnCartUpdate listener;
    private final Constants.CartSource source;
    /**
     * Never null, because a null list is replaced by an empty one. Whoever edits this list
     * directly through getItems must also notify the adapter and call calculateSubTotal, or the
     * rows and totals go stale.
     */
    private final ArrayList<CartItem> items;

    public CartAdapter(Context context, OnCartUpdate listener, Constants.CartSource source, ArrayList<CartItem> items) {
        this.context = context;
        this.listener = listener;
        this.source = source;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    /** Puts the server's copy of a line in place of the old one. */
    public void replaceItem(CartItem item) {
        // Matches lines by id, not by object, so a fresh server copy finds its line. The loop has
        // no break, so every line with that id is replaced, and totals are recomputed even when
        // nothing matched.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
                notifyItemChanged(i);
            }
        }
        calculateSubTotal();
    }

    public void removeItem(CartItem item) {
        // Stops at the first match. The break also matters because remove shifts the later lines
        // down, which would make further indices wrong.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        calculateSubTotal();
    }

    /** Tells the listener the price of all lines and the number of pieces (and whether any can be bought). */
    public void calculateSubTotal() {
        float total = 0;
        int quantity = 0;
        // Starts true only for a non-empty cart, so an empty cart never counts as all out of
        // stock. Any line with no merchandise or with stock above 0 clears the flag. For example,
        // lines with stock 0 and 2 give false.
        boolean allOutOfStock = !items.isEmpty();
        for (CartItem item : items) {
            // For example, lines of (price 20, 2 pieces) and (price 5, 1 piece) report 25 and 3,
            // taking the line price as getLinePrice gives it.
            total += item.getLinePrice();
            quantity += item.getQuantity();
            if (item.getMerchandise() == null || item.getMerchandise().getAvailable_quantity() > 0) allOutOfStock = false;
        }
        // Totals are reported before the stock flag; ShoppingCartActivity relies on that order,
        // since its item count has already been refreshed when the flag arrives.
        listener.onCartItemQuantityUpdate(total, quantity);
        listener.allItemOutOfStock(allOutOfStock);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CartItem item = items.get(position);
        Merchandise merchandise = item.getMerchandise();
        // A line without merchandise still binds: its title is blank, it has no variants, and it
        // shows the default picture.
        holder.tvTitle.setText(merchandise == null ? "" : merchandise.getTitle());
        holder.tvPrice.setText(AppUtils.formatPrice(item.getLinePrice()));
        holder.tvQuantity.setText(String.valueOf(item.getQuantity()));
        List<String> values = new ArrayList<>();
        if (merchandise != null) {
            for (VariantTypes value : merchandise.getVariant_type_values()) values.add(value.title + ": " + value.name);
        }
        holder.tvVariants.setText(TextUtils.join(", ", values));
        holder.tvVariants.setVisibility(values.isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvGift.setVisibility(item.isIs_gifted() ? View.VISIBLE : View.GONE);
        holder.tvGift.setText(TextUtils.isEmpty(item.getGift_msg()) ? context.getString(R.string.txt_gift)
                : context.getString(R.string.txt_gift_with_message, item.getGift_msg()));
        ImageHelper.displayDefaultImage(merchandise == null || merchandise.getImage() == null ? null
                : merchandise.getImage().getSmall(), holder.ivImage);
        // Hidden on every bind because a recycled holder may still show the spinner of an earlier
        // line; the notifyItemChanged in replaceItem also clears it through this rebind.
        holder.pbLoading.setVisibility(View.GONE);

        // Only the SHOPPING_CART source can edit. For other sources the controls are hidden and no
        // click listeners are set.
        boolean editable = source == Constants.CartSource.SHOPPING_CART;
        holder.ivPlus.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.ivMinus.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.tvRemove.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // Each lambda captures the item of this bind, and a later bind of the holder replaces
            // it, so a click always refers to the line shown.
            holder.ivPlus.setOnClickListener(v -> listener.onCartItemQuantityAdded(item, holder.pbLoading));
            holder.ivMinus.setOnClickListener(v -> listener.onCartItemQuantityDecreased(item, holder.pbLoading));
            holder.tvRemove.setOnClickListener(v -> listener.onCartItemRemove(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvTitle;
        final TextView tvVariants;
        final TextView tvGift;
        final TextView tvPrice;
        final TextView tvQuantity;
        final ImageView ivPlus;
        final ImageView ivMinus;
        final TextView tvRemove;
        final ProgressBar pbLoading;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_cart_item_image);
            tvTitle = itemView.findViewById(R.id.tv_cart_item_title);
            tvVariants = itemView.findViewById(R.id.tv_cart_item_variants);
            tvGift = itemView.findViewById(R.id.tv_cart_item_gift);
            tvPrice = itemView.findViewById(R.id.tv_cart_item_price);
            tvQuantity = itemView.findViewById(R.id.tv_cart_item_quantity);
            ivPlus = itemView.findViewById(R.id.iv_cart_item_plus);
            ivMinus = itemView.findViewById(R.id.iv_cart_item_minus);
            tvRemove = itemView.findViewById(R.id.tv_cart_item_remove);
            pbLoading = itemView.findViewById(R.id.pb_cart_item);
        }
    }
}

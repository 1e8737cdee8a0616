/*
 * Turns a purchase history tab's list of PurchasedItem into rows. Each bind fills the title, date,
 * order number, amount and state, and sends a tap back to the tab through AsyncTaskListener. A
 * refund counts as asked for when either the item's own flag or the shared RefundRequestedList
 * says so, so a request made during this session shows before the server reports it. The tab swaps
 * in the whole list through notifyData after each page.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.digitalReceipt.global.RefundRequestedList;
import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a purchase history tab: what was bought, when, the order number, the amount and its
 * state. A row opens the purchase; a purchase with a refund asked for says so and opens the
 * request.
 */
public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryAdapter.ViewHolder> {

    /**
     * The tab that receives row taps and opens either the purchase or its refund request.
     */
    private final AsyncTaskListener listener;
    private final Context context;
    /**
     * Not final because notifyData swaps in the tab's list. It may be null, which getItemCount
     * treats as empty.
     */
    private List<PurchasedItem> items;

    public PurchaseHistoryAdapter(AsyncTaskListener listener, Context context, List<PurchasedItem> items) {
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    /**
     * Shows this list (the tab's own, grown by each page) from now on.
     */
    public void notifyData(List<PurchasedItem> purchasedItems) {
        // Only the reference is kept, so later changes the tab makes to the same list appear on
        // the next rebind.
        items = purchasedItems;
        // Every row is redrawn because no per-item change is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PurchasedItem item = items.get(position);
        final int pos = position;
        // A quantity above one becomes a prefix, so quantity 3 with title "Pass" shows "3 × Pass".
        // A quantity of 0 or 1 shows the title alone.
        holder.title.setText(item.getQuantity() > 1 ? item.getQuantity() + " × " + item.getTitle() : item.getTitle());
        // When no date can be parsed (null), the field is left blank instead of failing in format.
        // The US locale keeps month names the same on every device.
        holder.date.setText(item.getPurchasedAt() == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(item.getPurchasedAt()));
        holder.order.setText(context.getString(R.string.label_order_number, item.getOrderNumber()));
        // The amount is narrowed to float for formatPrice. The item's currency is not shown.
        holder.amount.setText(AppUtils.formatPrice((float) item.getAmount()));
        // Either the server's flag or a request noted locally marks the row. The local lookup uses
        // the set that RefundRequestedList picks for this item's purchase type.
        boolean refundAsked = item.isRefundRequested() || RefundRequestedList.getInstance().contains(item.getPurchaseType(), item.getId());
        // A refund request replaces the server's status text.
        holder.status.setText(refundAsked ? context.getString(R.string.status_refund_requested) : item.getStatus());
        // The lambda captures refundAsked and pos from this bind, so a tap acts on the state seen
        // when the row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (refundAsked) listener.launchRefundList(pos, item);
            else listener.launchDetail(pos, item);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before the first page arrives.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the five text views of item_purchase_history so each bind skips the view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView order;
        final TextView amount;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_title);
            date = itemView.findViewById(R.id.tv_item_date);
            order = itemView.findViewById(R.id.tv_item_order);
            amount = itemView.findViewById(R.id.tv_item_amount);
            status = itemView.findViewById(R.id.tv_item_status);
        }
    }
}

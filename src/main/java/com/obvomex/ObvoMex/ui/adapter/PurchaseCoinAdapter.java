/*
 * Lists coin packs for a ListView. addAll swaps in a new list, and getView binds each row to the
 * pack at its position. A row shows the pack name, the coin icon from the session client when that
 * client and its icon are set, and a buy button whose label wraps the price. The price is the
 * store's string when it is non-empty, or else "$" plus the pack's USD amount. A tap on the button
 * goes to the listener set by setOnSubItemClickListener, with the pack and its position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin packs on sale: each row names the pack and has a buy button with the store's price (the
 * app's list price until the store answers). A tap on buy goes to the listener with the pack.
 */
public class PurchaseCoinAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter. addAll copies the caller's packs into it and keeps no reference to the
     * caller's list.
     */
    private final List<PurchaseCoinsFragment.PurchaseCoinItem> items = new ArrayList<>();
    private OnSubItemClickListener<PurchaseCoinsFragment.PurchaseCoinItem> listener;

    public PurchaseCoinAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<PurchaseCoinsFragment.PurchaseCoinItem> listener) {
        this.listener = listener;
    }

    /**
     * Shows these packs instead of the ones before.
     */
    public void addAll(List<PurchaseCoinsFragment.PurchaseCoinItem> coinItems) {
        // Clearing first makes addAll a replace and not an append. An empty list leaves no rows.
        items.clear();
        items.addAll(coinItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PurchaseCoinsFragment.PurchaseCoinItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it comes, so the name, price label and click handler below
        // are written again on every bind.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_purchase_coin, parent, false);
        final PurchaseCoinsFragment.PurchaseCoinItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tvCoinPackName)).setText(item.getName());
        ImageView icon = row.findViewById(R.id.imgCoin);
        // With no client, or an empty icon URL, the image view is left as it is.
        if (AppSession.getInstance().getObvoMexClient() != null
                && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getCoins_icon())) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), icon);
        }
        // Example: a price of "" and an amountInUsd of 4.99 give "$4.99".
        String price = !TextUtils.isEmpty(item.getPrice()) ? item.getPrice() : "$" + item.getAmountInUsd();
        Button buy = row.findViewById(R.id.btnBuy);
        buy.setText(context.getString(R.string.label_buy_for, price));
        buy.setOnClickListener(v -> {
            // The listener field is read at tap time, so a listener set after binding still gets
            // the tap. With no listener set, a tap does nothing.
            if (listener != null) listener.onClick(v, item, position);
        });
        return row;
    }
}

package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.shopify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The purchase history tab of the store (Shopify) orders: its screen part, set up by ShopifyMerchandisePresenter.
 */
public class ShopifyMerchandiseContract {

    public interface View {
        android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        void onViewCreated(android.view.View view, Bundle savedInstanceState);

        /** Finds the list, empty view, refresh and footer loader in the tab's view. */
        void initializeView(android.view.View view);

        /** Sets up the list and loads its first page. */
        void initializeAdapter(RecyclerView recyclerView);
    }
}

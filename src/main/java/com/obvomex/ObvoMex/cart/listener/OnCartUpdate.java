package com.obvomex.ObvoMex.cart.listener;

import android.widget.ProgressBar;

import com.obvomex.ObvoMex.cart.CartItem;

/**
 * Told what the buyer does to the lines of a cart list, and the cart's new totals.
 */
public interface OnCartUpdate {

    /** One more piece of the line; the progress bar shows while the server answers. */
    void onCartItemQuantityAdded(CartItem item, ProgressBar pbLoading);

    /** One piece fewer of the line. */
    void onCartItemQuantityDecreased(CartItem item, ProgressBar pbLoading);

    void onCartItemRemove(CartItem item);

    /** The price of all lines and the number of pieces. */
    void onCartItemQuantityUpdate(float itemPrice, int totalQuantity);

    /** True when nothing in the cart can be bought any more. */
    void allItemOutOfStock(boolean isAllItemOutOfStock);
}

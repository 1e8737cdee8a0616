package com.obvomex.ObvoMex.cart.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.activity.CheckoutHostActivity;

/**
 * The confirmation of a paid cart, or of a product bought at once while the community has a cart
 * (CartOrderConfirmationFragment); leaving it ends the checkout with result 5.
 */
public class CartOrderConfirmationActivity extends CheckoutHostActivity {

    @Override
    protected Fragment createStep(Bundle arguments) {
        return CartOrderConfirmationFragment.newInstance(arguments);
    }
}

package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.fragment.OrderConfirmationProductFragment;

/**
 * The confirmation of a paid product (OrderConfirmationProductFragment); leaving it ends the
 * checkout with result 5.
 */
public class OrderConfirmationProductsActivity extends CheckoutHostActivity {

    @Override
    protected Fragment createStep(Bundle arguments) {
        return OrderConfirmationProductFragment.newInstance(arguments);
    }
}

package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.ProductDetailsFragment;

/**
 * The checkout of a product sold in a shopping video: every step (order summary, buyer details,
 * card, confirmation) replaces the one before in this one screen, so Back walks back through them;
 * the cart icon opens the cart. The steps take the client's dark theme here.
 */
public class VideoShoppingActivity extends BaseActivity {

    /** Starts the checkout with the order summary of a held product (ProductDetailsFragment's arguments). */
    public static void start(Context context, Bundle checkoutArguments) {
        context.startActivity(new Intent(context, VideoShoppingActivity.class).putExtras(checkoutArguments));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_shopping);
        findViewById(R.id.cartIcon).setOnClickListener(v ->
                startActivity(new Intent(this, ShoppingCartActivity.class).putExtra("productBundle", new Bundle())));
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, ProductDetailsFragment.newInstance(arguments)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (step instanceof BaseFragment && ((BaseFragment) step).onBackPressed()) return;
        super.onBackPressed();
    }
}

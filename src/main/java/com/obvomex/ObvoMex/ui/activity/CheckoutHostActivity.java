package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

/**
 * The base of the checkout screens that show one step fragment: the step gets the intent's extras
 * as its arguments and answers Back first.
 */
public abstract class CheckoutHostActivity extends BaseActivity {

    /** The step this screen shows, made with the given arguments. */
    protected abstract Fragment createStep(Bundle arguments);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_variant);
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, createStep(arguments)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (step instanceof BaseFragment && ((BaseFragment) step).onBackPressed()) return;
        super.onBackPressed();
    }
}

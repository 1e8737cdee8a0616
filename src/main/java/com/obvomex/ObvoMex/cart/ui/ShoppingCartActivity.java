/*
 * Shows the signed-in user's cart and keeps it in step with the server. onCreate gives the adapter
 * an empty list with this activity as its listener, then loadCart fills the list. Each row action
 * sends a request through RestContext; on success the adapter replaces or removes the line, which
 * recomputes totals and calls back onCartItemQuantityUpdate and allItemOutOfStock. These update
 * the labels, the session user's cart count and the Checkout button. Checkout opens the
 * buyer-details step with request code 5, and a result of 5 finishes this screen with the same
 * result.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.listener.OnCartUpdate;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;

/**
 * The signed-in user's shopping cart from the server: its lines with their quantities (up, down,
 * remove, each stored on the server at once), the total, and Checkout, which pays the whole cart
 * through the buyer's details and card steps.
 */
public class ShoppingCartActivity extends BaseActivity implements OnCartUpdate {

    protected CartAdapter adapter;
    private TextView tvItems;
    private TextView tvTotal;
    private TextView tvEmpty;
    protected TextView tvCheckout;
    private View loaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        setTitle(R.string.txt_shopping_cart);
        tvItems = findViewById(R.id.tv_cart_items_count);
        tvTotal = findViewById(R.id.tv_cart_total);
        tvEmpty = findViewById(R.id.tv_empty_cart);
        tvCheckout = findViewById(R.id.tv_checkout);
        loaderView = findViewById(R.id.loaderview);
        tvCheckout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvCheckout.setOnClickListener(v -> checkOut());
        RecyclerView recyclerView = findViewById(R.id.rv_cart_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CartAdapter(this, this, Constants.CartSource.SHOPPING_CART, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        loadCart();
    }

    private void loadCart() {
        loaderView.setVisibility(View.VISIBLE);
        RestContext.getCart(response -> {
            // A response can arrive after the screen has started closing; the view updates are
            // skipped then.
            if (isFinishing()) return;
            loaderView.setVisibility(View.GONE);
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            @SuppressWarnings("unchecked")
            ResponseList<CartItem> items = (ResponseList<CartItem>) response;
            // Refills the adapter's own list in place, because the adapter holds that list. It
            // then notifies the rows and recomputes the totals, without which the labels and the
            // Checkout button would keep their old state.
            adapter.getItems().clear();
            adapter.getItems().addAll(items);
            adapter.notifyDataSetChanged();
            adapter.calculateSubTotal();
        });
    }

    @Override
    public void onCartItemQuantityAdded(CartItem item, ProgressBar pbLoading) {
        // For example, a line of 2 asks the server for 3. The row changes only when the server
        // answers with the updated line.
        changeQuantity(item, item.getQuantity() + 1, pbLoading);
    }

    @Override
    public void onCartItemQuantityDecreased(CartItem item, ProgressBar pbLoading) {
        // Going down from 1 removes the line instead of sending a quantity of 0. For example, 1
        // leads to removal and 3 is sent as 2.
        if (item.getQuantity() <= 1) {
            onCartItemRemove(item);
        } else {
            changeQuantity(item, item.getQuantity() - 1, pbLoading);
        }
    }

    private void changeQuantity(CartItem item, int quantity, final ProgressBar pbLoading) {
        // Uses the row's own spinner rather than the full-screen loader; a failure hides the
        // spinner and leaves the line as it was.
        pbLoading.setVisibility(View.VISIBLE);
        RestContext.updateCartItemQuantity(item.getId(), quantity, response -> {
            if (isFinishing()) return;
            pbLoading.setVisibility(View.GONE);
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // The server's copy replaces the line with the same id, and the adapter then
            // recomputes the totals.
            adapter.replaceItem((CartItem) response);
        });
    }

    @Override
    public void onCartItemRemove(final CartItem item) {
        loaderView.setVisibility(View.VISIBLE);
        // Removal blocks the whole screen with the loader until the server answers.
        RestContext.removeCartItem(item.getId(), response -> {
            if (isFinishing()) return;
            loaderView.setVisibility(View.GONE);
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            adapter.removeItem(item);
        });
    }

    @Override
    public void onCartItemQuantityUpdate(float itemPrice, int totalQuantity) {
        tvItems.setText(getString(R.string.txt_cart_items, totalQuantity));
        tvTotal.setText(AppUtils.formatPrice(itemPrice));
        // Empty means no lines, which is checked with the adapter's line count rather than the
        // piece count.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Writes the session user back only when the stored cart count differs from the piece
        // count, for example when a stored 4 changes to 3.
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && user.getCart_count() != totalQuantity) {
            user.setCart_count(totalQuantity);
            AppSession.getInstance().setMainUser(user);
        }
    }

    @Override
    public void allItemOutOfStock(boolean isAllItemOutOfStock) {
        // Enabled only when there are lines and at least one can still be bought.
        tvCheckout.setEnabled(!isAllItemOutOfStock && adapter.getItemCount() > 0);
    }

    private void checkOut() {
        if (adapter.getItemCount() == 0) return;
        // A copy, so that later changes to the adapter's list do not alter what is handed to
        // checkout.
        ArrayList<CartItem> items = new ArrayList<>(adapter.getItems());
        ProductForPurchase cart = ProductForPurchase.forCart(items, getString(R.string.txt_shopping_cart), getString(R.string.txt_shipping));
        Bundle productBundle = new Bundle();
        // The same cart product and lines go both inside the "productBundle" extra and as
        // top-level extras under the same keys.
        productBundle.putParcelable("product", cart);
        productBundle.putParcelableArrayList("cart_items", items);
        Intent intent = new Intent(this, PersonalInformationActivity.class);
        intent.putExtra("productBundle", productBundle);
        intent.putExtra("product", cart);
        intent.putParcelableArrayListExtra("cart_items", items);
        intent.putExtra("navigation", 3);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart was paid (or its checkout timed out): back to where the cart was opened from.
        if (resultCode == 5) {
            // Passes result 5 on to whichever screen opened the cart for a result.
            setResult(5, new Intent());
            finish();
        }
    }
}

/*
 * Shows the order confirmation screen after a purchase. It reads cart items, a buy-now flag and
 * the purchased product from a nested "productBundle" argument bundle, fills in the receipt
 * address, and lists the items through a CartAdapter in order-confirmation mode. Totals arrive
 * through onCartItemQuantityUpdate, which renders the item count, shipping, tax and totals. The
 * buy button and the back key broadcast "action_close_product_activity" and finish the host
 * activity with result code 5. When the host is VideoShoppingActivity and the client uses the dark
 * theme, colours are switched after initView has bound the views.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.listener.OnCartUpdate;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;

public class CartOrderConfirmationFragment extends BaseFragment implements
        OnCartUpdate {

    private TextView tvSubTotal, tvTotal, tvItems, tvTotalTxt, shipingName, shipingPrice;
    /**
     * Items shown in the list, taken from the argument bundle and handed to the adapter as is.
     */
    ArrayList<CartItem> cartList = null;
    private CartAdapter cartAdapter = null;
    private LinearLayout layoutShipping, layoutTax;
    /**
     * Source of the shipping name, shipping price and tax used by setTextQtyNAmt.
     */
    private ProductForPurchase productForPurchase;


    /**
     * The bundle must hold a nested Bundle under "productBundle", since onCreateView reads every
     * argument from it.
     */
    public static CartOrderConfirmationFragment newInstance(Bundle bundle) {
        CartOrderConfirmationFragment fragment = new CartOrderConfirmationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cart_order_confirm, container, false);
        // A missing "productBundle" makes getBundle return null, so this line throws.
        cartList = getArguments().getBundle("productBundle").getParcelableArrayList("cart_items");
        boolean isBuyNowFlow = getArguments().getBundle("productBundle").getBoolean("isBuyNowFlow", false);
        productForPurchase = getArguments().getBundle("productBundle").getParcelable("product");

        MainUser mainUser = AppSession.getInstance().getMainUser();

        // Only the regular cart flow clears the session's cart count; a buy-now purchase leaves
        // the count untouched.
        if (!isBuyNowFlow) {
            // set cart count to 0
            mainUser.setCart_count(0);
        }

        if (!isBuyNowFlow) {

            // set email to address
            String recieptMail = mainUser.getEmail();

            ((TextView)
                    view.findViewById(R.id.receipt_email_to_address)).setText(recieptMail);
        } else {
            // in case of buy now flow,
            // check whether user tapped on 'send me a receipt'
            String mailText = "";
            // The host intent's "send_as_receipt" flag decides whether the user's own email is
            // added on a new line.
            if (getLifecycleActivity()!=null
                    && getLifecycleActivity().getIntent()!=null
                    && getLifecycleActivity().getIntent().getExtras().getBoolean("send_as_receipt", false)) {
                mailText += "\n" + mainUser.getEmail();
            }

            String recieptMail = getLifecycleActivity().getIntent().getExtras().getString("receipient_email", "");

            if (recieptMail != null && !recieptMail.trim().equalsIgnoreCase(mailText.trim())) {

                recieptMail = recieptMail + mailText;
            }
            ((TextView)
                    view.findViewById(R.id.receipt_email_to_address)).setText(recieptMail);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because setDarkMode recolours the fields it assigns (tvTotal,
        // tvItems, shipingName, shipingPrice).
        initView(view);

        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkMode(view);
            }
        }
    }

    /**
     * Consumes the back press by returning true. The activity is finished with result 5 before the
     * broadcast is sent; finish() does not destroy the activity at once, so getLifecycleActivity()
     * is still usable.
     */
    @Override
    public boolean onBackPressed() {
        comeToFeedMerchandiseActivity();
        Intent intent1 = new Intent();
        intent1.setAction("action_close_product_activity");
        getLifecycleActivity().sendBroadcast(intent1);
        return true;
    }

    /**
     * Finishes the host activity with result code 5
     */
    private void comeToFeedMerchandiseActivity() {

        Intent intent = new Intent();
        getBaseActivity().setResult(5, intent);
        getBaseActivity().finish();

    }

    /**
     * The adapter gets this fragment as its OnCartUpdate listener and the ORDER_CONFIRMATION
     * source. calculateSubTotal is called here and again at the end of initView, and only the
     * second call comes after the total and shipping views are bound.
     */
    private void initializeAdapter(View view) {
        if (view != null) {
            RecyclerView rvCartItem =
                    view.findViewById(R.id.cartItemsOrderConfirm);
            rvCartItem.setLayoutManager(new LinearLayoutManager(getContext()));
            cartAdapter =
                    new CartAdapter(getContext(), this, Constants.CartSource.ORDER_CONFIRMATION, cartList);
            rvCartItem.setAdapter(cartAdapter);
            cartAdapter.calculateSubTotal();
        }
    }

    private void initView(View view) {
        initializeAdapter(view);
        tvTotalTxt = view.findViewById(R.id.tvTotalTxtOrderConfirm);
        tvSubTotal =
                view.findViewById(R.id.tvSubTotalOrderConfirm);
        tvTotal = view.findViewById(R.id.tvTotalOrderConfirm);
        tvItems = view.findViewById(R.id.tvItemsOrderConfirm);
        final TextView tvBuy = view.findViewById(R.id.tvBuy);

        shipingName =
                view.findViewById(R.id.tvShippingName);
        shipingPrice = view.findViewById(R.id.tvShippingPrice);

        tvTotalTxt.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        tvSubTotal.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));

        layoutShipping = view.findViewById(R.id.layout_shipping_name);
        layoutTax = view.findViewById(R.id.layout_tax);

        tvBuy.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dismissIntent = new Intent();
                dismissIntent.setAction("action_close_product_activity");
                getLifecycleActivity().sendBroadcast(dismissIntent);
                // Both branches finish the host with result code 5. The label only tells the video
                // shopping button apart from the regular one.
                if (tvBuy.getText().equals(getString(R.string.txt_return_to_video))) {
                    Intent intent = new Intent();
                    getBaseActivity().setResult(5, intent);
                    getBaseActivity().finish();

                } else {
                    comeToFeedMerchandiseActivity();
                }
            }
        });
        // Inside video shopping the button reads "return to video" and the host's cart icon is
        // hidden. A missing cartIcon view makes the lookup return null, and the catch absorbs the
        // resulting exception.
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            tvBuy.setText(R.string.txt_return_to_video);
            try {
                getLifecycleActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        cartAdapter.calculateSubTotal();
    }

    /**
     * Opens FeedActivity on the "Product" tab. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked
     * above an existing FeedActivity instead of adding another one.
     */
    private void launchFeedActivity() {
        Intent intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TAB_NAME", "Product");
        startActivity(intent);
    }

    /**
     * The cart-editing callbacks do nothing on this screen; only onCartItemQuantityUpdate is acted
     * on.
     */
    @Override
    public void onCartItemQuantityAdded(CartItem item, ProgressBar pbLoading) {

    }

    @Override
    public void onCartItemQuantityDecreased(CartItem item, ProgressBar pg) {

    }

    @Override
    public void onCartItemRemove(CartItem item) {


    }

    @Override
    public void onCartItemQuantityUpdate(float itemPrice, int totalQuantity) {
        setTextQtyNAmt(itemPrice, totalQuantity);
    }

    @Override
    public void allItemOutOfStock(boolean isAllItemOutOfStock) {

    }

    /**
     * tvSubTotal gets the grand total, while tvTotal gets the bare item price. Example: item price
     * 20, shipping "5.00" and tax 1.5 show 26.50-style totals in tvSubTotal and 20 in tvTotal,
     * with "Items (3):" for a quantity of 3.
     */
    private void setTextQtyNAmt(float itemPrice, int totalQuantity) {
        try {
            float total = 0.00f;
            String qty = "";

            TextView tvTaxPrice = getView().findViewById(R.id.tvTaxPrice);

            // The shipping and tax rows appear only when the purchase carries a non-empty shipping
            // name. Otherwise both rows are hidden and the total equals itemPrice.
            if (productForPurchase.getCartProductPurchase() != null && !TextUtils.isEmpty(productForPurchase.getCartProductPurchase().getShippingName())) {
                layoutShipping.setVisibility(View.VISIBLE);
                layoutTax.setVisibility(View.VISIBLE);
                shipingName.setText(productForPurchase.getCartProductPurchase().getShippingName() + ":");
                // The shipping price is held as a String and parsed here. Non-numeric text throws
                // NumberFormatException, which the catch below handles, leaving the rows visible
                // but their text unset.
                shipingPrice.setText(AppUtils.formatPrice(Float.parseFloat(productForPurchase.getCartProductPurchase().getShippingPrice())));
                tvTaxPrice.setText(AppUtils.formatPrice(productForPurchase.getCartProductPurchase().getTax()));
                total = Float.parseFloat(productForPurchase.getCartProductPurchase().getShippingPrice()) + itemPrice + productForPurchase.getCartProductPurchase().getTax();
            } else {
                layoutShipping.setVisibility(View.GONE);
                layoutTax.setVisibility(View.GONE);
                total = itemPrice;
            }

            // For Item qty
            qty = getString(R.string.items) + " (" + totalQuantity + "):";
            tvItems.setText(qty);
            tvSubTotal.setText(AppUtils.formatPrice(total));
            tvTotal.setText(AppUtils.formatPrice(itemPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the confirmation layout to black backgrounds with white and light gray text, using
     * colours resolved from resources.
     */
    private void setDarkMode(View rootView) {
        int black = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int white = ContextCompat.getColor(getBaseActivity(), R.color.white);
        int lightGray = ContextCompat.getColor(getBaseActivity(), R.color.c_b0b0b0);
        int darkGray = ContextCompat.getColor(getBaseActivity(), R.color.c_282828);

        try {
            LinearLayout llContainer = rootView.findViewById(R.id.ll_container);
            // The container's background is cast to GradientDrawable. A drawable of any other type
            // makes the cast fail, and the exception is caught so the rest of the recolouring
            // still runs.
            if (llContainer != null &&
                    llContainer.getBackground() != null) {
                ((GradientDrawable) llContainer.getBackground()).setColor(black);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout llRoot = rootView.findViewById(R.id.ll_scroll_root);

        // The ll_root id comes from another package's R class, and that view is coloured only when
        // it exists in this layout.
        if (rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root) != null)
            rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root).setBackgroundColor(black);

        // These lookups are not null-checked, so the layout must contain every one of these ids
        // for dark mode to finish.
        llRoot.setBackgroundColor(black);
        ((TextView) rootView.findViewById(R.id.tv_header_text)).setTextColor(white);
        ((TextView) rootView.findViewById(R.id.receipt_email_to_label)).setTextColor(lightGray);
        ((TextView) rootView.findViewById(R.id.receipt_email_to_address)).setTextColor(white);
        ((TextView) rootView.findViewById(R.id.tv_order_summary_label)).setTextColor(white);


        View separator = rootView.findViewById(R.id.seperator_order_summary);
        View sepreatetotal = rootView.findViewById(R.id.seperator_total);

        separator.setBackgroundColor(darkGray);
        sepreatetotal.setBackgroundColor(darkGray);

        tvTotal.setTextColor(lightGray);
        tvItems.setTextColor(lightGray);
        shipingName.setTextColor(white);
        shipingPrice.setTextColor(white);

    }
}

/*
 * Shows one store product fetched by id, lets the buyer choose variant values, quantity and a gift
 * message, then either adds it to the cart or holds it on the server and continues to checkout.
 * onCreate builds the binding inside fl_container and hides the content until loadProduct's reply
 * arrives; showProduct then fills every section from the merchandise field, which addToCart and
 * holdAndCheckOut need set before they act. The variants list is shared by the adapter, the
 * variant check and the JSON sent to the server, so all three see the choices in the same order.
 * On Continue the product page is hidden, ProductDetailsFragment is added to the same container,
 * and Back goes to that fragment first.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.model.Image;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.databinding.FragmentProductVariantBinding;
import com.obvomex.ObvoMex.ui.adapter.ProductVariantAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.ProductDetailsFragment;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a product of the store: its pictures, price, stock, categories and description, the
 * variant values and quantity to choose, an optional gift message, Add to cart (when the community
 * has a shopping cart) and Continue: the product is held for the buyer and the checkout starts with
 * its order summary (ProductDetailsFragment) in this screen.
 */
public class ProductVariantActivity extends BaseActivity {

    /**
     * Read by loadProduct; a missing or empty id closes the screen.
     */
    public static final String EXTRA_MERCHANDISE_ID = "merchandise_id";
    /**
     * Shown in the header until showProduct replaces it with the server's title.
     */
    public static final String EXTRA_TITLE = "title";
    /** A gift message may take this many characters. */
    private static final int GIFT_MESSAGE_LIMIT = 150;
    /** Below this many pieces left the page warns that stock is low. */
    private static final int LOW_STOCK = 5;

    protected FragmentProductVariantBinding binding;
    protected Merchandise merchandise;
    /**
     * Handed to ProductVariantAdapter by reference, so refilling it and calling
     * notifyDataSetChanged updates the list.
     */
    protected final ArrayList<VariantSelModel> variants = new ArrayList<>();

    /**
     * Opens the product a product card of the feed stands for: the card's content is the product,
     * so the content's id is the product's (as a deal card's content id is the deal's).
     */
    public static void start(Context context, NewsFeedItem newsFeedItem) {
        Intent intent = new Intent(context, ProductVariantActivity.class);
        // A card without content starts the screen with no id, which loadProduct answers by
        // finishing.
        if (newsFeedItem.getContent() != null) {
            intent.putExtra(EXTRA_MERCHANDISE_ID, String.valueOf(newsFeedItem.getContent().getId()));
            intent.putExtra(EXTRA_TITLE, newsFeedItem.getContent().getTitle());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_variant);
        // The binding attaches itself to fl_container, the container the checkout fragment is
        // later added to.
        binding = FragmentProductVariantBinding.inflate(getLayoutInflater(), (ViewGroup) findViewById(R.id.fl_container), true);
        binding.crossBtn.setOnClickListener(v -> onBackPressed());
        binding.tvHeaderText.setVisibility(View.GONE);
        binding.tvPName.setText(getIntent().getStringExtra(EXTRA_TITLE));
        binding.rvVariant.setLayoutManager(new LinearLayoutManager(this));
        binding.rvVariant.setNestedScrollingEnabled(false);
        binding.rvVariant.setAdapter(new ProductVariantAdapter(variants));
        binding.llShoppingReward.setVisibility(View.GONE);
        binding.inputBoxSendAsAGift.setVisibility(View.GONE);
        // The message box shows only while the checkbox is ticked; getGiftMessage likewise returns
        // text only then.
        binding.sendAsGiftCheckbox.setOnCheckedChangeListener((button, checked) ->
                binding.inputBoxSendAsAGift.setVisibility(checked ? View.VISIBLE : View.GONE));
        binding.charLimit.setText(getString(R.string.txt_char_limit, 0, GIFT_MESSAGE_LIMIT));
        binding.etGiftComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts text past 150 characters; the delete runs afterTextChanged again, which
                // then finds the length within the limit and only updates the counter, so 160
                // characters become 150 and the counter reads 150 of 150.
                if (s.length() > GIFT_MESSAGE_LIMIT) s.delete(GIFT_MESSAGE_LIMIT, s.length());
                binding.charLimit.setText(getString(R.string.txt_char_limit, s.length(), GIFT_MESSAGE_LIMIT));
            }
        });
        int primary = AppUtils.getObvomexPrimaryColorCms(this);
        binding.btnAddtoCart.setBackgroundColor(primary);
        binding.btnsaveContinue.setBackgroundColor(primary);
        binding.btnAddtoCart.setOnClickListener(v -> addToCart());
        binding.btnsaveContinue.setOnClickListener(v -> holdAndCheckOut());
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        // Add to cart appears only when the session's client has an enabled shopping cart; a
        // missing client or cart counts as disabled.
        boolean cartEnabled = client != null && client.getShopping_cart() != null && client.getShopping_cart().isEnabled();
        binding.btnAddtoCart.setVisibility(cartEnabled ? View.VISIBLE : View.GONE);
        // Hidden until showProduct has data to fill it.
        binding.llScrollRoot.setVisibility(View.GONE);
        loadProduct();
    }

    private void loadProduct() {
        String id = getIntent().getStringExtra(EXTRA_MERCHANDISE_ID);
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getMerchandise(id, response -> {
            // Returns before touching views when the screen is closing.
            if (isFinishing()) return;
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showMsgServerError(response.getRestError().getErrorText(), true);
                return;
            }
            // The success response is the product itself; storing it lets addToCart and
            // holdAndCheckOut proceed.
            merchandise = (Merchandise) response;
            showProduct();
        });
    }

    protected void showProduct() {
        binding.llScrollRoot.setVisibility(View.VISIBLE);
        binding.tvPName.setText(merchandise.getTitle());
        binding.tvTitle.setText(merchandise.getTitle());
        binding.tcvPrice.setText(AppUtils.formatPrice(merchandise.getPrice()));
        showImages(merchandise.getImages());
        showStock();

        // Cleared first so a second call does not append a duplicate set of variant types.
        variants.clear();
        for (VariantTypes type : merchandise.getVariant_types()) {
            variants.add(new VariantSelModel(type.getTitle(), type.getValues()));
        }
        binding.rvVariant.getAdapter().notifyDataSetChanged();
        binding.rvVariant.setVisibility(variants.isEmpty() ? View.GONE : View.VISIBLE);

        List<String> names = new ArrayList<>();
        for (MerchandiseCategories category : merchandise.getCategories()) names.add(category.getName());
        binding.tvCategories.setText(TextUtils.join(", ", names));
        // The categories and their label are shown or hidden together.
        int categoriesShown = names.isEmpty() ? View.GONE : View.VISIBLE;
        binding.tvCategories.setVisibility(categoriesShown);
        binding.tvCategoriesLabel.setVisibility(categoriesShown);

        List<DropDownItem> quantities = new ArrayList<>();
        // One entry per quantity from 1 to the product's maximum, with 1 preselected: a maximum of
        // 3 gives 1, 2, 3 with 1 ticked; a maximum of 0 gives no entries, so no value is set and
        // getQuantity falls back to 1.
        for (int i = 1; i <= merchandise.getMaxOrderQuantity(); i++) {
            DropDownItem item = new DropDownItem(String.valueOf(i), String.valueOf(i));
            item.setSelected(i == 1);
            quantities.add(item);
        }
        binding.btnQty.setHintText(getString(R.string.txt_quantity));
        binding.btnQty.setAllTags(quantities, false);
        binding.btnQty.setSigleSelectionValue(quantities.isEmpty() ? null : quantities.get(0));

        binding.tvWeight.setText(merchandise.getWeight() == null ? "" : getString(R.string.txt_weight, merchandise.getWeight()));
        binding.tvWeight.setVisibility(merchandise.getWeight() == null ? View.GONE : View.VISIBLE);

        String description = merchandise.getMerchandise_description();
        // The HTML description is reduced to plain trimmed text; the web view stays hidden.
        binding.tvDescription.setText(description == null ? "" : androidx.core.text.HtmlCompat.fromHtml(description,
                androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim());
        binding.webView.setVisibility(View.GONE);
    }

    private void showStock() {
        int left = merchandise.getAvailable_quantity();
        // Zero or fewer pieces counts as sold out: the alert says out of stock and both buttons
        // and the quantity picker are disabled. With 1 to 5 left, say 3, the alert shows the count
        // and buying stays possible; above 5 the alert is hidden.
        boolean soldOut = left <= 0;
        if (soldOut) {
            binding.tvStockAlert.setText(R.string.txt_out_of_stock);
        } else if (left <= LOW_STOCK) {
            binding.tvStockAlert.setText(getString(R.string.txt_only_left, left));
        }
        binding.tvStockAlert.setVisibility(soldOut || left <= LOW_STOCK ? View.VISIBLE : View.GONE);
        binding.btnAddtoCart.setEnabled(!soldOut);
        binding.btnsaveContinue.setEnabled(!soldOut);
        binding.btnQty.setEnabled(!soldOut);
    }

    private void showImages(final List<Image> images) {
        // With no images the placeholder shows instead of the pager; the adapter is still set,
        // with a count of zero.
        binding.ivEmptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        binding.vpImg.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        binding.vpImg.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                ImageHelper.displayDefaultImage(images.get(position).getLarge(), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        binding.circularPagerIndicator.setViewPager(binding.vpImg);
    }

    /** The quantity chosen (1 when nothing is chosen yet). */
    protected int getQuantity() {
        DropDownItem chosen = binding.btnQty.getSingleSelectionValue();
        // Each entry's value is its number as text (see showProduct), so parseInt gives the chosen
        // quantity.
        return chosen == null ? 1 : Integer.parseInt(chosen.getValue());
    }

    /** True when every variant type has a value; else the buyer is told which one to choose. */
    protected boolean checkVariantsChosen() {
        for (VariantSelModel variant : variants) {
            if (!variant.isSelected()) {
                // Stops at the first variant type without a value and names it in lower case;
                // types after it are not checked.
                showWarningDialog(getString(R.string.err_choose_variant, variant.getVariantTitle().toLowerCase()));
                return false;
            }
        }
        return true;
    }

    /** The chosen values as the server takes them: [{"title": "Size", "name": "M"}, ...]. */
    protected JSONArray getVariantTypeValues() {
        JSONArray values = new JSONArray();
        try {
            for (VariantSelModel variant : variants) {
                // One object per variant type, in the variants list's order, pairing the type's
                // title with the chosen value's name.
                values.put(new JSONObject().put("title", variant.getVariantTitle()).put("name", variant.getVariantName()));
            }
        } catch (JSONException e) {
            // A JSONException, such as from a null title, is rethrown unchecked so callers handle
            // no checked exception.
            throw new IllegalStateException(e);
        }
        return values;
    }

    protected boolean isGift() {
        return binding.sendAsGiftCheckbox.isChecked();
    }

    protected String getGiftMessage() {
        // Trimmed text only while the gift box is ticked; otherwise empty, so text typed and then
        // unticked is not sent.
        return isGift() ? binding.etGiftComments.getText().toString().trim() : "";
    }

    private void addToCart() {
        if (merchandise == null || !checkVariantsChosen()) return;
        // The spinner replaces the button's label and the button stays disabled until the reply,
        // so it cannot be tapped again while the request runs.
        binding.pbAddToCart.setVisibility(View.VISIBLE);
        binding.tvAddToCart.setVisibility(View.INVISIBLE);
        binding.btnAddtoCart.setEnabled(false);
        // Read once before the call so the reply adds the quantity actually sent.
        final int quantity = getQuantity();
        RestContext.addToCart(String.valueOf(merchandise.getId()), quantity, getVariantTypeValues(), isGift(),
                getGiftMessage(), response -> {
                    if (isFinishing()) return;
                    binding.pbAddToCart.setVisibility(View.GONE);
                    binding.tvAddToCart.setVisibility(View.VISIBLE);
                    binding.btnAddtoCart.setEnabled(true);
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }
                    MainUser user = AppSession.getInstance().getMainUser();
                    if (user != null) {
                        // The local cart count grows by the quantity added, so 2 plus 3 gives 5,
                        // and is saved back to the session.
                        user.setCart_count(user.getCart_count() + quantity);
                        AppSession.getInstance().setMainUser(user);
                    }
                    Toast.makeText(this, R.string.msg_added_to_cart, Toast.LENGTH_SHORT).show();
                });
    }

    /** Holds the chosen product on the server, then shows the order summary of the checkout. */
    private void holdAndCheckOut() {
        // Nothing happens before the product has loaded or while a variant type lacks a value.
        if (merchandise == null || !checkVariantsChosen()) return;
        final int quantity = getQuantity();
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.blockMerchandise(String.valueOf(merchandise.getId()), quantity, getVariantTypeValues(), response -> {
            if (isFinishing()) return;
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Built from the loaded product, the chosen variants and quantity and the gift choice,
            // then passed with the server's hold response to the order summary.
            ProductForPurchase product = ProductForPurchase.from(merchandise, variants, quantity,
                    getString(R.string.txt_quantity), isGift(), getGiftMessage());
            Bundle productBundle = new Bundle();
            productBundle.putParcelable("product", product);
            Bundle arguments = new Bundle();
            arguments.putParcelable("merchandise_info", (MerchandiseResponseBean) response);
            arguments.putBundle("productBundle", productBundle);
            // The product page is hidden, not removed, so the summary fragment alone fills the
            // container.
            binding.getRoot().setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, ProductDetailsFragment.newInstance(arguments))
                    .commit();
        });
    }

    @Override
    public void onBackPressed() {
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The checkout fragment in fl_container handles Back first; only when it returns false
        // does the activity's default Back run.
        if (step instanceof BaseFragment && ((BaseFragment) step).onBackPressed()) return;
        super.onBackPressed();
    }
}

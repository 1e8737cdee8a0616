/*
 * Shows the order summary for one held (blocked) product before checkout. It reads the
 * held-merchandise info, a concert and an optional product-for-purchase from its arguments, starts
 * a shared countdown for the hold, and fills the title, price, quantity totals, gift note, image
 * and selected variants. The buy button leads to personal-information entry, either as a fragment
 * inside VideoShoppingActivity or as a separate activity started for a result. Back asks for
 * confirmation and, on "ok", starts a task that unblocks the held item. The countdown is set up in
 * onCreate but only bound to the timer views in onResume, after the views exist.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.adapter.ShowSelectedVariantAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductDetailsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument key for a Concert parcelable; a concert taken from the product bundle replaces it
     * when both are present.
     */
    public static final String KEY_DATA = "data";
    /**
     * Argument key for an int reward; the reward banner is shown only when the key is present and
     * the value is non-zero.
     */
    public static final String SHOPPING_REWARD_AMOUNT = "shopping_reward_amount";
    private TextView tvTotalTxt;
    private TextView tvSubTotal;
    private TextView tvTotal;
    private TextView tvItems;
    private TextView btnBuy;
    private ImageView ivProductImg;
    private RecyclerView rvVariants;
    /**
     * Held merchandise read from "merchandise_info"; its purchase id keys both the countdown and
     * the unblock task.
     */
    private MerchandiseResponseBean blockMerchandiseInfo;
    /**
     * Passed on to the next screen as "concert_info".
     */
    private Concert concert;
    private TextView this_as_a_gift_btn;
    private TextView comment_text_for_gift;
    private TextView tvTitle;
    private TextView tvExpireIn;
    private TextView tvPrice;
    private TextView tvTime;
    private LinearLayout llTimer;
    private TextView tvHeader;
    private NewsFeedItem newsFeedItem;

    public static ProductDetailsFragment newInstance(Bundle bundle) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays null unless the arguments carry a "productBundle" with a "product"; every
     * product-dependent view step is skipped while it is null.
     */
    private ProductForPurchase productForPurchase = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("merchandise_info")) {
                blockMerchandiseInfo = getArguments().getParcelable("merchandise_info");
            }

            if (getArguments().containsKey("merchandise_info")) {
                blockMerchandiseInfo = getArguments().getParcelable("merchandise_info");
            }
            if (getArguments().containsKey(KEY_DATA)) {
                concert = getArguments().getParcelable(KEY_DATA);
            }


            // The product sits in a nested bundle, so it is looked up in two steps; when found,
            // its own concert replaces any concert read from KEY_DATA.
            if (getArguments().getBundle("productBundle") != null) {
                if (Objects.requireNonNull(getArguments().getBundle("productBundle")).getParcelable("product") != null) {
                    try {
                        productForPurchase = Objects.requireNonNull(getArguments().getBundle("productBundle")).getParcelable("product");
                        if (productForPurchase != null)
                            concert = productForPurchase.getConcert();
                    } catch (Exception e) {
                        // A failed read is only printed; the fragment goes on with whatever fields
                        // were already set.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the arguments are read because it needs the purchase id from
        // blockMerchandiseInfo.
        setCountDown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_product_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Inside video shopping the header is shown, the host's cart icon is hidden, and the dark
        // theme follows the client setting; a missing cart icon throws and is caught so the rest
        // still runs.
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            tvHeader.setVisibility(View.VISIBLE);
            try {
                getLifecycleActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkTheme(view);
            }
        }
        if (getArguments().containsKey(SHOPPING_REWARD_AMOUNT)) {
            setRewardData(view, getArguments().getInt(SHOPPING_REWARD_AMOUNT));
        }
    }

    /**
     * Paints the reward banner in the CMS primary colour, with the amount formatted without
     * currency; the icon loads from the client's coin settings and falls back to the bundled
     * reward drawable while loading and on error.
     */
    private void setRewardData(View view, int rewardAmount) {
        // Zero means no reward, so the banner keeps its layout default.
        if (rewardAmount == 0) {
            return;
        }

        LinearLayout llReward = view.findViewById(R.id.ll_shopping_reward);
        llReward.setVisibility(View.VISIBLE);
        llReward.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        ImageView ivRewardImage = view.findViewById(R.id.iv_reward);
        TextView tvReward = view.findViewById(R.id.tv_reward);

        tvReward.setText(getString(R.string.txt_reward_on_purchase, (AppUtils.formatPriceWithOutCurrency(rewardAmount))));
        AppUtils.changeImageViewTintColor(getContext(), ivRewardImage, Color.WHITE);

        Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShoppingCoinRewardImage()).
                crossFade().placeholder(R.drawable.ic_shopping_reward).error(R.drawable.ic_shopping_reward)
                .into(ivRewardImage);
    }

    /**
     * Binds all views, then fills gift, price and image data from productForPurchase, then sets up
     * the variant list; it must run before setDarkTheme, which recolours these fields.
     */
    private void initViews(View view) {

        rvVariants = view.findViewById(R.id.rvVariants);
        btnBuy = view.findViewById(R.id.tvBuy);
        btnBuy.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        tvTime = view.findViewById(R.id.tvTime);
        tvExpireIn = view.findViewById(R.id.tv_expire_in);
        llTimer = view.findViewById(R.id.llTimer);

        tvTotalTxt = view.findViewById(R.id.tvTotalTxt);
        tvSubTotal = view.findViewById(R.id.tvSubTotal);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvItems = view.findViewById(R.id.tvItems);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvHeader = view.findViewById(R.id.tv_header_text);
        tvHeader.setVisibility(View.GONE);
        tvPrice = view.findViewById(R.id.tvPrice);
        ivProductImg = view.findViewById(R.id.ivProductImg);

        this_as_a_gift_btn = view.findViewById(R.id.this_as_a_gift_btn);
        comment_text_for_gift = view.findViewById(R.id.comment_text_for_gift);
        // The gift button is shown only for gift products, and the comment line only when that
        // gift has a non-empty comment.
        if (productForPurchase != null && productForPurchase.isAGift()) {
            this_as_a_gift_btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
            this_as_a_gift_btn.setVisibility(View.VISIBLE);
            comment_text_for_gift.setVisibility(View.VISIBLE);
            if (productForPurchase.getGiftComments()!=null&&!productForPurchase.getGiftComments().isEmpty()) {
                comment_text_for_gift.setText(productForPurchase.getGiftComments());
            } else {
                comment_text_for_gift.setVisibility(View.GONE);
            }

        } else {
            this_as_a_gift_btn.setVisibility(View.GONE);
            comment_text_for_gift.setVisibility(View.GONE);
        }

        if (productForPurchase != null) {

            tvTitle.setText(productForPurchase.getProduct_title());
            try {
                // The price comes from the concert's price string, not the product; a null concert
                // or a non-numeric string throws, is logged, and leaves the price and totals
                // unset.
                float price = (Float.parseFloat(productForPurchase.getConcert().getPrice()));
                tvPrice.setText(AppUtils.formatPrice(price));
                setTextQtyNAmt(price, productForPurchase.getQuantity());
            } catch (Exception e) {
                AndroidLogger.logErrorMessage(e.getMessage());
            }

            if (productForPurchase.getImage_url() != null) {
                Glide.with(getBaseActivity())
                        .load(productForPurchase.getImage_url())
                        .placeholder(R.drawable.thumb)
                        .error(R.drawable.thumb)
                        .into(ivProductImg);
            }

        }
        tvTotalTxt.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        tvSubTotal.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));

        btnBuy.setOnClickListener(this);
        setDataNSetAdapter();

    }

    /**
     * Swaps the screen to black backgrounds and white text, with dark gray separators; the
     * container background is removed so the black root shows through.
     */
    private void setDarkTheme(View view) {
        int color_black = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int color_white = ContextCompat.getColor(getBaseActivity(), R.color.white);
        int lightGray = ContextCompat.getColor(getBaseActivity(), R.color.c_282828);
        LinearLayout llRoot = view.findViewById(R.id.ll_root);
        LinearLayout llContainer = view.findViewById(R.id.ll_container);
        LinearLayout llScrollRoot = view.findViewById(R.id.ll_scroll_root);
        llContainer.setBackground(null);
        llScrollRoot.setBackgroundColor(color_black);
        llRoot.setBackgroundColor(color_black);
        llTimer.setBackgroundColor(color_black);
        tvTime.setTextColor(color_white);
        tvExpireIn.setTextColor(color_white);
        tvTitle.setTextColor(color_white);
        tvTotal.setTextColor(color_white);
        tvItems.setTextColor(color_white);
        this_as_a_gift_btn.setBackgroundColor(color_white);
        comment_text_for_gift.setTextColor(color_white);
        tvHeader.setTextColor(color_white);
        tvPrice.setTextColor(color_white);
        ((TextView)view.findViewById(R.id.tv_order_summary_label)).setTextColor(color_white);
        View seperatorOrderSummary = view.findViewById(R.id.seperator_order_summary);
        View seperatorTotal = view.findViewById(R.id.seperator_total);
        seperatorOrderSummary.setBackgroundColor(lightGray);
        seperatorTotal.setBackgroundColor(lightGray);
    }

    /**
     * Registers the single held purchase id with the shared countdown and starts it for the
     * community's lock time.
     */
    private void setCountDown() {
        List<String> merchandiseList = new ArrayList<>();
        merchandiseList.add(blockMerchandiseInfo.getPurchaseId() + "");
        CountDownSingleton.getInstance().init(merchandiseList, false, false);

        // Without a community the timer is initialised but never started here.
        if (AppSession.getInstance().getCommunity() != null) {
            AndroidLogger.logMessage("getItem_lock_time:  " + AppSession.getInstance().getCommunity().getItem_lock_time());
            Integer min = AppSession.getInstance().getCommunity().getItem_lock_time();
            // lock time is given in minutes
            CountDownSingleton.getInstance().startTimer(min * 60 * 1000);
        }
    }

    /**
     * Builds the "Items (price x qty):" line and fills subtotal, total and the buy button from
     * price times quantity.
     */
    private void setTextQtyNAmt(float price, int quanttity) {
        try {
            String str = getString(R.string.items) + " (" + AppUtils.formatPrice(price) + " x " + quanttity + "):";
            String keyword = "x";
            // The span covers the first "x" found anywhere in the string.
            int i = str.indexOf(keyword);
            // shrink the multiplication sign
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), i, i + 1, 0);
            tvItems.setText(spannableString);
            // Example: price 12.5 and quantity 2 give 25.0, shown as both subtotal and total, and
            // the button reads the continue text followed by " - " and the formatted 25.0.
            float tot = price * quanttity;
            tvSubTotal.setText(AppUtils.formatPrice(tot));
            tvTotal.setText(AppUtils.formatPrice(tot));
            // Only an exact zero total switches the button to the proceed text; any other amount
            // shows continue with the price.
            if (tot == 0) {
                changeContinueBtnTextForZeroPrice(tot);
            } else {
                String cntButton = getString(R.string.text_continue);
                String total = cntButton + " - " + AppUtils.formatPrice(tot);
                btnBuy.setText(total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the chosen variants vertically; nothing is attached when there is no product.
     */
    private void setDataNSetAdapter() {
        rvVariants.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // Nested scrolling is off, so the list does not handle scroll gestures on its own.
        rvVariants.setNestedScrollingEnabled(false);
        if (productForPurchase != null) {
            ShowSelectedVariantAdapter adapter = new ShowSelectedVariantAdapter(1, getBaseActivity(), productForPurchase.getArlModel());
            // Dark mode uses the same condition as the screen's dark theme, so rows match their
            // background.
            adapter.setDarkMode(getLifecycleActivity() instanceof VideoShoppingActivity && AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme());
            rvVariants.setAdapter(adapter);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvBuy) {
            callPersonalInformationActivity();
        }

    }

    /**
     * Returning true consumes the back press; leaving is left to the confirmation dialog.
     */
    @Override
    public boolean onBackPressed() {

        showConfirmationDialog();
        return true;
    }

    private void showConfirmationDialog() {

        getBaseActivity().showDialog(getString(R.string.confirm_cancel_booking_of_product_dialog), getString(R.string.button_no), getString(R.string.button_yes), new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {
                // Only the "ok" action unblocks the held item; any other action just closes the
                // dialog.
                if (action.equals("ok")) {
                    List<String> merchandiseList = new ArrayList<>();
                    merchandiseList.add(blockMerchandiseInfo.getPurchaseId() + "");
                    // The task gets a list holding just this purchase id, like the countdown set
                    // up in setCountDown.
                    new UnBlockMerchandiseAsyncTask(merchandiseList, getBaseActivity(), true, false).execute();

                }
            }
        });
    }

    /**
     * Both paths pass merchandise_info, concert_info, navigation 2 and a productBundle holding the
     * product.
     */
    private void callPersonalInformationActivity() {
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("merchandise_info", (blockMerchandiseInfo));
            bundle.putParcelable("concert_info", concert);
            bundle.putInt("navigation", 2);
            Bundle bundle1 = new Bundle();
            bundle1.putParcelable("product", (productForPurchase));
            bundle.putBundle("productBundle", bundle1);
            PersonalInfoFragment fragment = PersonalInfoFragment.newInstance(bundle);

            // Replaces this fragment in fl_container and adds the change to the back stack, so
            // back returns to this summary.
            getBaseActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
                    .addToBackStack(PersonalInfoFragment.class.getSimpleName())
                    .commit();
        } else {
            // The bundle goes in once as the "productBundle" extra and is also merged into the
            // top-level extras, so the receiver can read concert_info, merchandise_info and
            // navigation directly.
            Intent intent = new Intent(getBaseActivity(), PersonalInformationActivity.class);
            Bundle bundle = new Bundle();bundle.putParcelable("product", (productForPurchase));
            intent.putExtra("productBundle", bundle);
            bundle.putParcelable("concert_info", concert);
            bundle.putParcelable("merchandise_info", (blockMerchandiseInfo));
            bundle.putInt("navigation", 2);
            intent.putExtras(bundle);
            // Request code 5; onActivityResult checks only the result code.
            startActivityForResult(intent, 5);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the shared countdown to this instance's timer views on every resume, since a
        // recreated view has new TextView and layout objects.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 5 leaves this screen open.
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    /**
     * Sends result code 5 with an empty intent to whatever started the host activity and finishes
     * it.
     */
    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        getLifecycleActivity().setResult(5, intent);
        getLifecycleActivity().finish();
    }


    /**
     * Guards against a missing button; with a non-zero total it leaves the button text unchanged.
     */
    private void changeContinueBtnTextForZeroPrice(float total) {
        if (total == 0 && btnBuy != null) {
            btnBuy.setText(getString(R.string.proceed));
        }
    }


}

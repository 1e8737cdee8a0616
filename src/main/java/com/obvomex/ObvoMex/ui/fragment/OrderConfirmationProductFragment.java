/*
 * Shows the order confirmation screen after a product purchase. onCreate takes the
 * ProductForPurchase from the nested "productBundle" argument and clears the shared
 * CountDownSingleton. onViewCreated calls initViews, which fills the variant list, total price,
 * title, receipt emails and product image, then loads the product description as themed HTML into
 * a WebView. A dark palette is applied when the host is VideoShoppingActivity and the client's
 * dark-theme flag is set, and a "user_product_order_confirmation" broadcast is sent after that.
 * Both the Done button and back finish the host activity with result code 5.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.adapter.ShowSelectedVariantAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Objects;

public class OrderConfirmationProductFragment extends BaseFragment {
    /**
     * Read in initViews only when a product is present; the user's own email may be appended to it
     * there.
     */
    public static final String EXTRA_RECEIPIENT_EMAIL = "receipient_email";
    public static final String EXTRA_TOTAL_PRICE = "total_price";
    public static final String EXTRA_NO_OF_TICKETS = "no_of_tickets";
    public static final String EXTRA_CONCERT_PLACE = "concert_place";
    /**
     * Stays null when the argument is missing or the parcel read throws, and every
     * product-dependent step checks it before use.
     */
    private ProductForPurchase productForPurchase = null;
    private WebView mWebView;
    private RecyclerView rvVariants;
    /**
     * Rebuilt on every getHtmlWithCss call, so it only holds the page header from the last build.
     */
    private String inLineCSS;
    private ImageView product_image;

    /**
     * The bundle is expected to carry a nested "productBundle" holding the parcelable "product",
     * plus EXTRA_RECEIPIENT_EMAIL at the top level.
     */
    public static OrderConfirmationProductFragment newInstance(Bundle bundle) {
        OrderConfirmationProductFragment fragment = new OrderConfirmationProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each level is null-checked before it is read, so the requireNonNull calls cannot throw
        // here.
        if (getArguments() != null && getArguments().getBundle("productBundle") != null && Objects.requireNonNull(getArguments().getBundle("productBundle")).getParcelable("product") != null) {
            try {
                // If reading the parcel fails, the stack trace is printed and productForPurchase
                // stays null.
                productForPurchase = Objects.requireNonNull(getArguments().getBundle("productBundle")).getParcelable("product");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The shared countdown is reset with an empty event list and its timer is stopped while
        // this screen is shown.
        ArrayList<String> eventList = new ArrayList<>();
        CountDownSingleton.getInstance().init(eventList, false, false);
        CountDownSingleton.getInstance().stopTimer(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_order_confirmation_products, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are filled before setDarkMode recolours them.
        initViews(view);
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkMode(view);
            }
        }
        // Runs after the views are set up; requireNonNull throws if the fragment has no context.
        Objects.requireNonNull(getContext()).sendBroadcast(new Intent("user_product_order_confirmation"));
    }

    private void initViews(View view) {
        rvVariants = view.findViewById(R.id.rvVariants);
        rvVariants.setNestedScrollingEnabled(false);
        product_image = view.findViewById(R.id.product_image);
        // Always sets the layout manager, but the adapter is attached only when a product exists.
        setDataNSetAdapter();
        if (productForPurchase != null) {
            //details
            mWebView = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.webView);
            webViewSettings();

            // Unit price string times quantity, plus tax and shipping. For example, "10.50" × 2 +
            // 1.5 + 3 = 25.5. A price that is not a number makes parseFloat throw
            // NumberFormatException.
            float totalPrice = Float.parseFloat(productForPurchase.getConcert().getPrice()) * productForPurchase.getQuantity() + productForPurchase.getTax() + productForPurchase.getShippingPrice();
            ((TextView) view.findViewById(R.id.total_price)).setText(AppUtils.formatPrice(totalPrice));

            ((TextView) view.findViewById(R.id.title_product)).setText(productForPurchase.getProduct_title() + "");

            MainUser mainUser = AppSession.getInstance().getMainUser();
            String receipient = "";
            // receipient is either "" or a newline followed by the user's email, so the user's
            // email only lands on its own line when a receipt was requested.
            if (productForPurchase.isSendReceipt()) {
                receipient = "\n" + mainUser.getEmail();
            }
            String email = getArguments().getString(EXTRA_RECEIPIENT_EMAIL);

            if (!email.equalsIgnoreCase(receipient)) {
                email += receipient;
            }

            ((TextView) view.findViewById(R.id.receipt_email_to_address)).setText(email);

            // Without an image URL the view keeps its layout drawable; with one, Glide shows thumb
            // while loading and on error.
            if (productForPurchase.getImage_url() != null) {
                Glide.with(getBaseActivity())
                        .load(productForPurchase.getImage_url())
                        .placeholder(R.drawable.thumb)
                        .error(R.drawable.thumb)
                        .into(product_image);
            }
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ImageViewActivity with the image URL passed as the intent data.
                    if (!StringUtils.isBlank(productForPurchase.getImage_url() + "")) {
                        Intent intent = new Intent(getBaseActivity(), ImageViewActivity.class);
                        intent.setData(Uri.parse(productForPurchase.getImage_url() + ""));
                        startActivity(intent);
                    }
                }
            });
        }
        TextView btn_done = view.findViewById(R.id.btn_done);
        // The button colour comes from the CMS primary colour.
        btn_done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done goes through the same path as the back key.
                onBackPressed();
            }
        });
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            btn_done.setText(R.string.txt_return_to_video);
        }
    }

    /**
     * Applies black backgrounds, white values and grey labels. ll_root is null-checked because the
     * layout may not contain it, while the other ids are assumed present.
     */
    private void setDarkMode(View view) {
        @ColorInt int color = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        @ColorInt int color_white = ContextCompat.getColor(getBaseActivity(), R.color.white);
        @ColorInt int c_b0b0b0 = ContextCompat.getColor(getBaseActivity(), R.color.c_b0b0b0);
        LinearLayout ll_scroll_root = view.findViewById(R.id.ll_scroll_root);
        if (view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root) != null) {
            view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root).setBackgroundColor(color);
        }
        ll_scroll_root.setBackgroundColor(color);
        ((TextView) view.findViewById(R.id.tv_header_text)).setTextColor(color_white);
        ((TextView) view.findViewById(R.id.receipt_email_to_address)).setTextColor(color_white);
        ((TextView) view.findViewById(R.id.total_price)).setTextColor(color_white);
        ((TextView) view.findViewById(R.id.title_product)).setTextColor(color_white);
        ((TextView) view.findViewById(R.id.total_price_label)).setTextColor(c_b0b0b0);
        ((TextView) view.findViewById(R.id.receipt_email_to_label)).setTextColor(c_b0b0b0);
        ((TextView) view.findViewById(R.id.title_label)).setTextColor(c_b0b0b0);
        ((TextView) view.findViewById(R.id.description_product_label)).setTextColor(c_b0b0b0);
    }

    private void setDataNSetAdapter() {
        rvVariants.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        if (productForPurchase != null) {
            // Lists the variants chosen for the product from getArlModel.
            ShowSelectedVariantAdapter adapter = new ShowSelectedVariantAdapter(2, getBaseActivity(), productForPurchase.getArlModel());
            rvVariants.setAdapter(adapter);
        }
    }

    /**
     * Wraps the description in an HTML page whose background and text colours follow the same
     * dark-theme condition as setDarkMode, so the WebView matches the surrounding views.
     */
    private String getHtmlWithCss(String source) {

        String ColorBasedOnTheme = "#FFFFFF";
        String textcolorBasedOnTheme = "#000000";

        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                ColorBasedOnTheme = "#000000";
                textcolorBasedOnTheme = "#FFFFFF";
            }
        }

        inLineCSS = "<html>" +
                "<head><style>" +
                "body{background:" + ColorBasedOnTheme + ";color:" + textcolorBasedOnTheme +
                "; font-size:16px !important;}" +
                "a{color:x1x1xx; text-decoration:none} " +
                "p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Medium !important; font-size:16px !important;} " +
                "body{padding: 0px; margin: 0px; font-family: Roboto-Medium !important;}" +

                "</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "</head>" +
                "<body style = margin: 0; padding: 0; text-align:left>";
        // Replaces "device-width" in the viewport meta with the physical screen width in pixels.
        // For example, a 1080 px wide screen gives "width=1080px".
        int ckPx = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", ckPx + "px");
        // The x1x1xx token in the link rule is replaced with the CMS primary colour string, so
        // links use the app colour.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(AppDelegate.getAppContext()));

        // Closes the body and html tags opened in the header.
        return inLineCSS + source + "</body></html>";
    }

    private void setWebContent() {

        if (productForPurchase != null) {
            String temp = productForPurchase.getDescription();

            // Concatenation guarantees temp is a non-null string before it is wrapped.
            temp = temp + "";

            // With the asset base URL, relative references in the description resolve against the
            // app's assets folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/", getHtmlWithCss(temp), "text/html", "UTF-8", "");
        }
    }

    /**
     * webview settings init for long description
     */
    private void webViewSettings() {
        // The layer type is set before any content loads.
        setLayerType();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Zoom and wide viewport are off so the page lays out at the viewport width set in
        // getHtmlWithCss, and JavaScript in the description can run.
        webSettings.setJavaScriptEnabled(true);
        // Loading comes last so the settings above apply to it.
        setWebContent();

    }

    /**
     * layer type set web view
     */
    private void setLayerType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Returning true consumes the back event; the host activity is finished instead.
     */
    @Override
    public boolean onBackPressed() {
        comeToFeedMerchandiseActivity();
        return true;
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        // Reports result code 5 with an empty intent to whoever started the host activity.
        getBaseActivity().setResult(5, intent);
        getBaseActivity().finish();
    }
}

/*
 * Turns a list of CustomSku entries into the rows of a purchase or unlock popup in a RecyclerView.
 * getItemViewType maps each entry's type string to a view-type code, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder fills the row from the same entry. Button rows
 * send clicks to OnSubItemClickListener with the entry and its position, and the web-purchase
 * checkbox sends its checked state to CheckBoxListener. The trial-info row shows the client's
 * trial description as HTML in a WebView, wrapped in the CSS prefix built in the constructor. The
 * list given to the constructor is the one shown, and clear and addItems change it in place.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

public class NewVIPButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constant is a view-type code returned by getItemViewType and used as a case label in
     * both switch statements, so every code must be distinct from the others.
     */
    private static final int ITEM_TYPE_COIN = 1;
    private static final int ITEM_TYPE_SUBS = 6;
    private static final int ITEM_TYPE_ALTERNATE = 7;
    private static final int ITEM_TYPE_IN_APP_PURCHASE = 2;
    private static final int ITEM_TYPE_WEB_PURCHASE = 11;
    private static final int ITEM_TYPE_USER_LEVEL = 3;
    private static final int VIP_BUTTON = 4;
    private static final int ITEM_CAN_UNLOCK_WITH_TEXT = 5;
    private static final int ITEM_CAN_ALSO_UNLOCK_WITH_TEXT = 10;
    private static final int ITEM_TRAIL_INFO = 9;
    private static final int ITEM_TYPE_PACKAGE = 8;
    /**
     * Used to inflate layouts, read resources and theme colours, and cast to Activity when a
     * mailto link is tapped, so it must be an Activity for that path.
     */
    Context mContext;
    /**
     * Holds the caller's list object, not a copy: clear empties it and addItems appends to it.
     */
    private List<CustomSku> mCustomSkuList;
    private OnSubItemClickListener subItemClickListener;

    private List<CustomSku> skus=null;
    private CheckBoxListener checkBoxListener=null;
    /**
     * HTML head and opening body tag built once per adapter; getHTMLdataWithCSS puts each trial
     * description after it and closes the document.
     */
    private String inLineCSS;

    public NewVIPButtonAdapter(Context mContext, OnSubItemClickListener mSubListener,CheckBoxListener checkBoxListener,List<CustomSku> mCustomSkuList) {
        this.mCustomSkuList = null;
        this.mContext = mContext;
        this.subItemClickListener = mSubListener;
        this.checkBoxListener=checkBoxListener;
        this.mCustomSkuList = mCustomSkuList;
        inLineCSS= "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{font-family: Roboto-Light !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // The viewport width is fixed to the physical screen width in pixels, so on a
        // 1080-pixel-wide screen the meta tag reads width=1080px.
        inLineCSS =inLineCSS.replace("device-width",Resources.getSystem().getDisplayMetrics().widthPixels +"px");
        // The link colour in the style block is replaced with the client's primary colour string,
        // so anchors in the trial description take the theme colour.
        inLineCSS =inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(mContext));
    }

    /**
     * Purchase-style codes share the button layout, coin rows get their own layout, both
     * unlock-text codes share one layout, and every other code, including unknown ones, falls back
     * to the single-line layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_SUBS:
            case ITEM_TYPE_IN_APP_PURCHASE:
            case ITEM_TYPE_WEB_PURCHASE:
            case ITEM_TYPE_ALTERNATE:
            case VIP_BUTTON:
                return new ItemViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.item_new_vip_popup_button, parent, false));
            case ITEM_TYPE_COIN:
                return new ItemCoinViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.layout_coin_lock_in_popup, parent, false));
            case ITEM_TYPE_USER_LEVEL:
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_single_line, parent, false));
            case ITEM_CAN_UNLOCK_WITH_TEXT:
               return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_can_unlock_with_pop_up, parent, false));

            case ITEM_CAN_ALSO_UNLOCK_WITH_TEXT:
            return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_can_unlock_with_pop_up, parent, false));

            case ITEM_TRAIL_INFO:
                return new ItemTrialInfo(LayoutInflater.from(mContext).inflate(R.layout.layout_trail_info_in_vip_pop_up, parent, false));
            case ITEM_TYPE_PACKAGE:
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_single_line, parent, false));

            default:
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_single_line, parent, false));
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // The entry is read before the type switch because every branch needs it; a position
        // outside the list throws here.
        final CustomSku mCustomSku = this.mCustomSkuList.get(pos);

        switch (getItemViewType(pos)) {

            case ITEM_TYPE_PACKAGE:

                ItemViewHolder itemViewPackage = (ItemViewHolder) holder;

                itemViewPackage.tvTitle.setTextColor(Color.BLACK);
                itemViewPackage.tvTitle.setText(mCustomSku.getTitle());

                break;
            case ITEM_CAN_UNLOCK_WITH_TEXT:
                ItemViewHolder itemCanUnlock = (ItemViewHolder) holder;
                itemCanUnlock.tvTitle.setTextColor(Color.BLACK);
                itemCanUnlock.tvTitle.setText(mCustomSku.getTitle());
                break;
            case ITEM_CAN_ALSO_UNLOCK_WITH_TEXT:
                ItemViewHolder itemCanAlsoUnlock = (ItemViewHolder) holder;
                itemCanAlsoUnlock.tvTitle.setTextColor(Color.BLACK);
                itemCanAlsoUnlock.tvTitle.setText(mCustomSku.getTitle());
                break;
            case ITEM_TYPE_COIN:
                ItemCoinViewHolder itemCoinViewHolder = (ItemCoinViewHolder) holder;

                // Only the coin row's button container gets the primary-colour background; the
                // arguments are passed unchanged to the theme helper.
                ThemeUtils.setviewBackgroundTheme(mContext, itemCoinViewHolder.ll_button_layout,0,2,0,0, AppUtils.getObvomexPrimaryColorCms(mContext));

                String coinIconUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                if(!TextUtils.isEmpty(coinIconUrl)) {
                    ImageHelper.displayDefaultImage(coinIconUrl, itemCoinViewHolder.coinImg);
                }


                // True when the entry just before this one is a can_also_unlock_with header. For
                // example, with entries can_also_unlock_with then coin_purchase, binding position
                // 1 gives true, so no OR label appears under that header.
                boolean isPreviousCanAlsoUnlockPosition =  pos > 0 && mCustomSkuList.size() > pos-1 && mCustomSkuList.get(pos - 1).getType().equalsIgnoreCase("can_also_unlock_with");
                String coinAmount = StringUtils.formatRelativeNumber(mCustomSku.getCoinAmmount());
                itemCoinViewHolder.tvCoinPrice.setText(coinAmount);

                if (AppSession.getInstance().getObvoMexClient()!=null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    itemCoinViewHolder.tvTitle.setText(AppSession.getInstance().getObvoMexClient().getCoins_name());
                }

                if(itemCoinViewHolder.tvWebpurchaseTitle != null){
                    // The uppercase OR separator is shown only when the list has at least two
                    // entries and this row does not follow a can_also_unlock_with header;
                    // otherwise the label keeps its current visibility.
                    if(mCustomSkuList != null && mCustomSkuList.size() > 1 && !isPreviousCanAlsoUnlockPosition) {
                        itemCoinViewHolder.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                        String orText = mContext.getText(R.string.or).toString().toUpperCase();
                        itemCoinViewHolder.tvWebpurchaseTitle.setText(orText);
                    }
                }
               setOnClickOnLayout(itemCoinViewHolder.ll_button_layout, mCustomSku, pos);
                break;
            case ITEM_TYPE_SUBS:
            case ITEM_TYPE_IN_APP_PURCHASE:
            case ITEM_TYPE_ALTERNATE:
            case VIP_BUTTON:

                ItemViewHolder itemViewSubs = (ItemViewHolder) holder;
                // Subscription, in-app, alternate and fallback VIP rows share this branch: white
                // title on a primary-colour background, with the whole container clickable and no
                // OR label.
                ThemeUtils.setviewBackgroundTheme(mContext, itemViewSubs.ll_button_layout,0,2,0,0, AppUtils.getObvomexPrimaryColorCms(mContext));

                try {
                    itemViewSubs.tvTitle.setTextColor(Color.WHITE);
                    itemViewSubs.tvTitle.setText(mCustomSku.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The click goes on the container rather than the title, so a tap anywhere on the
                // button reaches the listener.
                setOnClickOnLayout(itemViewSubs.ll_button_layout, mCustomSku, pos);

                if(itemViewSubs.tvWebpurchaseTitle != null){
                    itemViewSubs.tvWebpurchaseTitle.setVisibility(View.GONE);
                }
                break;
            case ITEM_TYPE_WEB_PURCHASE:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Web-purchase rows put the primary-colour background and the click listener on
                // the title view itself, not on the button container.
                ThemeUtils.setviewBackgroundTheme(mContext, itemViewHolder.tvTitle,0,2,0,0, AppUtils.getObvomexPrimaryColorCms(mContext));
                try {
                    itemViewHolder.tvTitle.setText(mCustomSku.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setOnClickOnLayout(itemViewHolder.tvTitle, mCustomSku, pos);

                // Same previous-row test as for coin rows: an OR label is hidden right after a
                // can_also_unlock_with header.
                boolean isPreviousCanAlsoUnlock =  pos > 0 && mCustomSkuList.size() > pos-1 && mCustomSkuList.get(pos - 1).getType().equalsIgnoreCase("can_also_unlock_with");

                if(itemViewHolder.tvWebpurchaseTitle != null){
                    if(mCustomSkuList != null && mCustomSkuList.size() > 1 && !isPreviousCanAlsoUnlock) {
                        itemViewHolder.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                        String orText = mContext.getText(R.string.or).toString().toUpperCase();
                        itemViewHolder.tvWebpurchaseTitle.setText(orText);

                    }
                }
                // The opt-in checkbox appears only when the layout has one, the entry has a
                // digital purchase with a package plan, and that purchase has non-empty popup
                // text; every other case hides it.
                if (itemViewHolder.checkboxBuyPackage != null && mCustomSku.getDigitalPurchase()!= null && mCustomSku.getDigitalPurchase().getPackagePlan()!=null) {
                    if(!TextUtils.isEmpty(mCustomSku.getDigitalPurchase().getPopup_checkbox_text())) {
                        itemViewHolder.checkboxBuyPackage.setText(mCustomSku.getDigitalPurchase().getPopup_checkbox_text());
                        itemViewHolder.checkboxBuyPackage.setVisibility(View.VISIBLE);
                        itemViewHolder.checkboxBuyPackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Each toggle is forwarded at once, so the listener keeps the
                                // checked state; the adapter does not store it.
                                checkBoxListener.onCheckChanged(isChecked);
                            }
                        });
                    } else {
                        itemViewHolder.checkboxBuyPackage.setVisibility(View.GONE);
                    }

                } else if (itemViewHolder.checkboxBuyPackage != null) {
                    itemViewHolder.checkboxBuyPackage.setVisibility(View.GONE);
                }
                break;
            case ITEM_TYPE_USER_LEVEL:
                ItemViewHolder itemUserLevel = (ItemViewHolder) holder;

                // Same rule as the coin and web-purchase rows for showing the OR separator above a
                // user-level line.
                boolean isPreviousCanAlsoUnlockPositionForUserLevel =  pos > 0 && mCustomSkuList.size() > pos-1 &&
                        mCustomSkuList.get(pos - 1).getType().equalsIgnoreCase("can_also_unlock_with");
                if(itemUserLevel.tvWebpurchaseTitle != null){
                    if(mCustomSkuList != null && mCustomSkuList.size() > 1 && !isPreviousCanAlsoUnlockPositionForUserLevel) {
                        itemUserLevel.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                        String orText = mContext.getText(R.string.or).toString().toUpperCase();
                        itemUserLevel.tvWebpurchaseTitle.setText(orText);
                    }
                }

                itemUserLevel.tvTitle.setTextColor(Color.BLACK);
                itemUserLevel.tvTitle.setText(mCustomSku.getTitle());
                break;
            case ITEM_TRAIL_INFO:
                ItemTrialInfo itemTrialInfo = (ItemTrialInfo) holder;
                // getObvoMexClient() is dereferenced here without the null check used for coin
                // rows.
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                // The premium logo is loaded only when subscription controls exist and give a
                // non-empty icon URL; otherwise the image view keeps whatever it already shows.
                if(subscriptionControlBean!=null && !TextUtils.isEmpty(subscriptionControlBean.getPremium_logo_icon())) {
                    ImageHelper.displayDefaultImage(subscriptionControlBean.getPremium_logo_icon(),itemTrialInfo.iv_trail_icon);
                }

                // Settings and the WebViewClient are applied before content loads, so link taps
                // and certificate errors in the description go through the handlers below.
                setWebViewSetting(itemTrialInfo.wvSubscriptionDetail);
                setSubscriptionInfoText(itemTrialInfo.wvSubscriptionDetail);
                break;

        }
    }

    /**
     * Matching is case-insensitive and checked in order, so Subs_Now yields ITEM_TYPE_SUBS (6). A
     * type string matching none of the listed names becomes VIP_BUTTON (4).
     */
    public int getItemViewType(int pos) {
        if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("subs_now")) {
            return ITEM_TYPE_SUBS;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("alternative_subs")) {
            return ITEM_TYPE_ALTERNATE;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("iap_purchase")) {
            return ITEM_TYPE_IN_APP_PURCHASE;
        }else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("web_purchase")) {
            return ITEM_TYPE_WEB_PURCHASE;
        }  else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("coin_purchase")) {
            return ITEM_TYPE_COIN;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("user_level_status")) {
            return ITEM_TYPE_USER_LEVEL;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("can_unlock_with")) {
            return ITEM_CAN_UNLOCK_WITH_TEXT;
        }  else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("can_also_unlock_with")) {
            return ITEM_CAN_ALSO_UNLOCK_WITH_TEXT;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("trial_info")) {
            return ITEM_TRAIL_INFO;
        } else if (this.mCustomSkuList.get(pos).getType().equalsIgnoreCase("locked_packages")) {
            return ITEM_TYPE_PACKAGE;
        }

        return VIP_BUTTON;
    }

    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows until a list is
        // present.
        return  mCustomSkuList == null ? 0 : mCustomSkuList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout ll_button_layout;
        TextView tvWebpurchaseTitle;

        CheckBox checkboxBuyPackage;

        /**
         * findViewById returns null when the inflated layout lacks an id, so tvTitle,
         * ll_button_layout or tvWebpurchaseTitle may be null depending on which layout was used;
         * bind code checks the optional ones.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ll_button_layout = itemView.findViewById(R.id.ll_button_layout);
            try {
                tvWebpurchaseTitle = itemView.findViewById(R.id.tvWebpurchaseTitle);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If the layout has no checkbox, the lookup gives null and the tint call throws,
                // which the catch absorbs; checkboxBuyPackage then stays null, which bind code
                // checks before use.
                checkboxBuyPackage = itemView.findViewById(R.id.buy_package_checkbox);
                checkboxBuyPackage.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                CompoundButtonCompat.setButtonTintList(checkboxBuyPackage, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(mContext),mContext.getResources().getColor(android.R.color.darker_gray)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ItemCoinViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCoinPrice;
        AppCompatImageView coinImg;
        LinearLayout ll_button_layout;
        TextView tvWebpurchaseTitle;

        /**
         * Coin rows have their own holder because they add an icon and a formatted coin amount to
         * the title and the OR label.
         */
        ItemCoinViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ll_button_layout = itemView.findViewById(R.id.ll_button_layout);
            coinImg = itemView.findViewById(R.id.coinImg);
            tvCoinPrice = itemView.findViewById(R.id.tvCoinPrice);
            try {
                tvWebpurchaseTitle = itemView.findViewById(R.id.tvWebpurchaseTitle);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    class ItemTrialInfo extends RecyclerView.ViewHolder {
        ImageView iv_trail_icon;
        TextView tv_importent_note;
        WebView wvSubscriptionDetail;

        ItemTrialInfo(View itemView) {
            super(itemView);
            iv_trail_icon = itemView.findViewById(R.id.iv_trail_icon);
            tv_importent_note = itemView.findViewById(R.id.tv_importent_note);
            wvSubscriptionDetail = itemView.findViewById(R.id.wvSubscriptionDetail);
        }
    }

    /**
     * Skips null views, so rows whose layout lacks the target view simply get no click handler.
     */
    private void setOnClickOnLayout(View view, final CustomSku mCustomSku, final int pos) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (NewVIPButtonAdapter.this.subItemClickListener != null) {
                            // The entry and position are captured when the row is bound, so a
                            // click reports the entry the row showed at bind time.
                            NewVIPButtonAdapter.this.subItemClickListener.onClick(view, mCustomSku, pos);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Empties the shared list in place without notifying the RecyclerView; a null list is left as
     * is.
     */
    public void clear() {
        if (this.mCustomSkuList != null) {
            this.mCustomSkuList.clear();
        }
    }

    /**
     * Appends to the existing list, which must not be null, and then redraws every row through
     * notifyDataSetChanged.
     */
    public void addItems(List<CustomSku> customSkuList) {
        mCustomSkuList.addAll(customSkuList);
        notifyDataSetChanged();
    }

    /**
     * used to set web view specific config
     * */
    private void setWebViewSetting(WebView wvview) {
        // Zoom and wide-viewport behaviour are turned off so the description renders at the fixed
        // viewport width set in the CSS prefix.
        WebSettings webSettings = wvview.getSettings();
        //disabling zooming feature
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // JavaScript is enabled for the trial description HTML before any content is loaded.
        webSettings.setJavaScriptEnabled(true);
        if (wvview != null) {
            // Text is scaled to 95 percent of its normal size.
            wvview.getSettings().setTextZoom(95);
        }
        wvview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every branch stops the WebView from navigating itself. Mailto
                // links open an email chooser, blank URLs do nothing, and any other URL is handed
                // to AppUtils.openUrl.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    // The cast needs mContext to be an Activity, since the chooser is started from
                    // it.
                    Activity activity = ((Activity) mContext);
                    if (activity != null) {
                        MailTo mailTo = MailTo.parse(url);
                        activity.startActivity(Intent.createChooser(newEmailIntent(mailTo.getTo()), "Send email..."));
                    }
                    return true;
                } else if (StringUtils.isBlank(url)) {
                    return true;
                }
                AppUtils.openUrl(mContext, url, true, true, null);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL handler is passed to the dialog helper, which decides whether the load
                // goes on or is cancelled.
                DialogUtils.showWebViewSslHandlerDialog(mContext, handler, error);
            }
        });
    }
    /**
     * used to generate intent for email
     */
    private Intent newEmailIntent(String address) {
        // Builds a SENDTO intent with a mailto URI so that only email apps handle it; the address
        // comes from the parsed link's recipient.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
    }

    private void setSubscriptionInfoText(WebView subscriptionInfoText) {
        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        if (subscriptionControlBean != null && !StringUtils.isBlank(subscriptionControlBean.getTrial_popup_description())) {
            // Nothing is loaded when there are no subscription controls or the trial description
            // is blank, so the WebView keeps any earlier content.
            loadDataInWebView(subscriptionInfoText, subscriptionControlBean.getTrial_popup_description());
        }
    }

    private void loadDataInWebView(WebView webview, String res) {
        // The asset base URL lets relative references in the description resolve against the app's
        // bundled assets, and the HTML is decoded as UTF-8.
        webview.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(res), "text/html", "UTF-8", "");
    }

    private String getHTMLdataWithCSS(String body){
        // Only the body and the two closing tags are added; the head, styles and viewport all come
        // from inLineCSS.
        return inLineCSS + body + "</body></html>";
    }
}

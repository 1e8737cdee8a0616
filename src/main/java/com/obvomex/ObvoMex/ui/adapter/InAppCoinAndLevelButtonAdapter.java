/*
 * Shows a list of purchase options in a RecyclerView, one row per CustomSku, with the sku's type
 * string choosing how the row looks and behaves. getItemViewType maps that string to an int code,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the views that
 * layout actually contains. Row taps go through setOnClickOnLayout to the OnSubItemClickListener
 * along with the sku and its position. The web-purchase checkbox reports its state through the
 * CheckBoxListener. The sku list is shared by reference with the caller, and clear and addItems
 * change it in place.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

public class InAppCoinAndLevelButtonAdapter extends RecyclerView.Adapter<InAppCoinAndLevelButtonAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied, so clear() and addItems() change the caller's list as well.
     */
    private List<CustomSku> skus = null;
    Context mContext;
    private OnSubItemClickListener subItemClickListener;
    private CheckBoxListener checkBoxListener = null;

    /**
     * View type codes returned by getItemViewType; an unrecognised type string yields 0, which
     * gets the default layout and no binding at all in onBindViewHolder.
     */
    private static final int ITEM_TYPE_IN_APP_PURCHASE = 2;
    private static final int ITEM_TYPE_COIN = 1;
    private static final int ITEM_TYPE_USER_LEVEL = 3;
    private static final int ITEM_TYPE_WEB_PURCHASE = 4;

    /**
     * Both listeners are stored as given; subItemClickListener is null-checked before use,
     * checkBoxListener is not.
     */
    public InAppCoinAndLevelButtonAdapter(Context mContext, OnSubItemClickListener subItemClickListener, CheckBoxListener checkBoxListener, List<CustomSku> skus){
        this.mContext = mContext;
        this.skus  = skus;
        this.subItemClickListener = subItemClickListener;
        this.checkBoxListener = checkBoxListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewHolder holder = null;
        // In-app, web-purchase and unknown types share item_new_vip_popup_button, so a binding
        // branch only sees views from its own layout when reading holder fields.
        switch (viewType){
            case ITEM_TYPE_COIN:
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_coin_lock_in_popup,parent,false));
                break;
            case ITEM_TYPE_IN_APP_PURCHASE:
            case ITEM_TYPE_WEB_PURCHASE:
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_new_vip_popup_button,parent,false));
                break;
            case ITEM_TYPE_USER_LEVEL:
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_single_line,parent,false));
                break;
            default:
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_new_vip_popup_button,parent,false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final CustomSku customSku = skus.get(position);

        switch (getItemViewType(position)){
            case ITEM_TYPE_COIN:
                // Coin rows get their themed background and click target on ll_button_layout,
                // unlike web-purchase rows which use tvTitle.
                ThemeUtils.setviewBackgroundTheme(mContext,holder.ll_button_layout,0, 2, 0,0,AppUtils.getObvomexPrimaryColorCms(mContext));
                String coinIconUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                // The icon is loaded only for a non-empty URL; otherwise the image the layout
                // declares stays in place.
                if(!TextUtils.isEmpty(coinIconUrl)){
                    ImageHelper.displayDefaultImage(coinIconUrl,holder.coinImg);
                }
                // The coin amount is passed through formatRelativeNumber before display, rather
                // than shown as the raw number.
                String coinPrice = StringUtils.formatRelativeNumber(customSku.getCoinAmmount());
                holder.tvCoinPrice.setText(coinPrice);
                if(AppSession.getInstance().getObvoMexClient() != null){
                    // A blank coin name leaves whatever title the layout already has.
                    if(!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())){
                        holder.tvTitle.setText(AppSession.getInstance().getObvoMexClient().getCoins_name());
                    }
                }

                // Every option after the first is introduced with an "OR" label
                if(holder.tvWebpurchaseTitle != null) {
                    if (skus != null) {
                        // With three skus, positions 1 and 2 show the upper-cased "or" text and
                        // position 0 keeps the layout's default visibility; a single-item list
                        // never shows the label.
                        if(skus.size() > 1) {
                            if (position != 0) {
                                holder.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                                holder.tvWebpurchaseTitle.setText(mContext.getText(R.string.or).toString().toUpperCase());
                            }
                        }
                    }
                }

                setOnClickOnLayout(holder.ll_button_layout,customSku,position);
                break;
            // In-app rows always hide the "or" label, even when they are not first.
            case ITEM_TYPE_IN_APP_PURCHASE:
                ThemeUtils.setviewBackgroundTheme(mContext,holder.ll_button_layout,0, 2, 0,0,AppUtils.getObvomexPrimaryColorCms(mContext));
                try {
                    holder.tvTitle.setText(customSku.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setOnClickOnLayout(holder.ll_button_layout,customSku,position);
                if(holder.tvWebpurchaseTitle != null) {
                    holder.tvWebpurchaseTitle.setVisibility(View.GONE);
                }
                break;
            // User-level rows get no click listener, so they only display text; the title colour
            // is forced to black instead of themed.
            case ITEM_TYPE_USER_LEVEL:
                if(holder.tvWebpurchaseTitle != null) {
                    if (skus != null) {
                        if(skus.size() > 1) {
                            if (position != 0) {
                                holder.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                                holder.tvWebpurchaseTitle.setText(mContext.getText(R.string.or).toString().toUpperCase());
                            }
                        }
                    }
                }
                holder.tvTitle.setTextColor(Color.BLACK);
                holder.tvTitle.setText(customSku.getTitle());
                break;
            case ITEM_TYPE_WEB_PURCHASE:
                // The background and click target here are tvTitle because the web-purchase layout
                // is styled as a single button; if tvTitle is missing, setOnClickOnLayout simply
                // returns.
                ThemeUtils.setviewBackgroundTheme(mContext,holder.tvTitle,0, 2, 0,0,AppUtils.getObvomexPrimaryColorCms(mContext));
                try {
                    holder.tvTitle.setText(customSku.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setOnClickOnLayout(holder.tvTitle,customSku,position);
                if(holder.tvWebpurchaseTitle != null) {
                    if (skus != null) {
                        if(skus.size() > 1) {
                            if (position != 0) {
                                holder.tvWebpurchaseTitle.setVisibility(View.VISIBLE);
                                holder.tvWebpurchaseTitle.setText(mContext.getText(R.string.or).toString().toUpperCase());
                            }
                        }
                    }
                }

                // The package checkbox appears only when the sku has a digital purchase with a
                // package plan and non-empty checkbox text; any missing link hides it.
                if(holder.checkboxBuyPackage != null){
                    if(customSku.getDigitalPurchase() != null) {
                        if (customSku.getDigitalPurchase().getPackagePlan() != null) {
                            if(!TextUtils.isEmpty(customSku.getDigitalPurchase().getPopup_checkbox_text())){
                                holder.checkboxBuyPackage.setText(customSku.getDigitalPurchase().getPopup_checkbox_text());
                                holder.checkboxBuyPackage.setVisibility(View.VISIBLE);
                                // A fresh listener is set on each bind and forwards only the
                                // checked flag, not the sku, to checkBoxListener.
                                holder.checkboxBuyPackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        checkBoxListener.onCheckChanged(isChecked);
                                    }
                                });
                            }else{
                                holder.checkboxBuyPackage.setVisibility(View.GONE);
                            }
                        }else{
                            holder.checkboxBuyPackage.setVisibility(View.GONE);
                        }
                    }else{
                        holder.checkboxBuyPackage.setVisibility(View.GONE);
                    }
                }
                break;
        }


    }


    @Override
    public int getItemViewType(int position) {
        // The type is compared case-insensitively, so "IAP_PURCHASE" and "iap_purchase" both map
        // to ITEM_TYPE_IN_APP_PURCHASE; checks run in this order and the first match wins.
        if(skus.get(position).getType().equalsIgnoreCase("iap_purchase")){
            return ITEM_TYPE_IN_APP_PURCHASE;
        }else if(skus.get(position).getType().equalsIgnoreCase("web_purchase")){
            return ITEM_TYPE_WEB_PURCHASE;
        }else if(skus.get(position).getType().equalsIgnoreCase("coin_purchase")){
            return ITEM_TYPE_COIN;
        }else if(skus.get(position).getType().equalsIgnoreCase("user_level_status")){
            return ITEM_TYPE_USER_LEVEL;
        }else
            return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (skus==null)?0:skus.size();
    }

    /**
     * One holder class serves every layout: each id is looked up regardless of type, and ids
     * absent from the inflated layout leave their fields null, which onBindViewHolder checks
     * before use.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout ll_button_layout;
        TextView tvTitle;
        TextView tvWebpurchaseTitle;
        AppCompatImageView coinImg;
        TextView tvCoinPrice;
        CheckBox checkboxBuyPackage;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_button_layout = itemView.findViewById(R.id.ll_button_layout);
            try {
                coinImg = itemView.findViewById(R.id.coinImg);
                tvCoinPrice = itemView.findViewById(R.id.tvCoinPrice);

                try {
                    tvWebpurchaseTitle = itemView.findViewById(R.id.tvWebpurchaseTitle);
                }catch (Exception e){
                    e.printStackTrace();
                }


                // In layouts without the checkbox, the styling call below throws and is caught
                // here, leaving checkboxBuyPackage null and letting the title lookup still run.
                try {
                    checkboxBuyPackage = itemView.findViewById(R.id.buy_package_checkbox);
                    checkboxBuyPackage.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));

                    // The tint list is built from the CMS primary colour and the platform darker
                    // gray; how states map to them is decided by getColorStateListCms.
                    CompoundButtonCompat.setButtonTintList(checkboxBuyPackage,AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(mContext)
                            , mContext.getResources()
                                    .getColor(android.R.color.darker_gray)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Looked up in its own block after the others, so tvTitle is still assigned even
                // if an earlier lookup or styling step threw.
                tvTitle = itemView.findViewById(R.id.tvTitle);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by coin, in-app and web-purchase rows; the sku and position are captured at bind time
     * and passed unchanged to the listener when tapped.
     */
    private void setOnClickOnLayout(View view,final CustomSku customSku,final int position) {

        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (subItemClickListener != null) {
                        subItemClickListener.onClick(v,customSku,position );
                    }
                } catch (Exception e) {
                    // Any exception from the listener is logged by message and swallowed, so a
                    // failing click handler does not crash the UI.
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
    }

    /**
     * Empties the shared list without notifying the adapter, so the displayed rows refresh only on
     * a later notify such as addItems.
     */
    public void clear() {
        if (skus != null) {
            skus.clear();
        }
    }

    /**
     * Appends to the existing list rather than replacing it, then redraws every row.
     */
    public void addItems(List<CustomSku> SkuList) {
        skus.addAll(SkuList);
        notifyDataSetChanged();
    }

}

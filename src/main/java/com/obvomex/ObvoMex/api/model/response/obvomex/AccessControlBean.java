/*
 * Holds the values needed to decide and present how one piece of locked content can be unlocked:
 * identifiers, title, a store SKU and product id, a digital-purchase record, a coin cost, per-tier
 * access flags, package plans, VIP levels and thank-you popup texts. Static from(...) factories
 * copy these values from feed items, featured feeds, topics, genres and schedule models. Each
 * factory fills only the fields its source offers and leaves the rest at null, zero or false. The
 * bean moves between Android components as a Parcelable, so writeToParcel and the Parcel
 * constructor must keep one shared field order.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel;

import java.util.ArrayList;

public class AccessControlBean implements Parcelable {

    private String itemId;
    private String content_id;
    private String title;
    private String type;
    private CustomSku productSku;
    private String androidProductId;
    /**
     * May hold null. getLockedPackagePlan swaps a null here for an empty list and keeps it, so
     * callers of the getter never see null.
     */
    private ArrayList<LockedContentCard> lockedPackagePlan;
    private ArrayList<VipLevels> vipLevels;
    /**
     * Copied from each source model, except that both schedule factories fix it at 11.
     */
    private int unlockType;
    private DigitalPurchase digitalPurchase;
    private double coinCost;
    private boolean vip_access;
    private boolean bronzeAccess;
    private boolean silverAccess;
    private boolean goldAccess;
    private boolean platinumAccess;
    private boolean coinAccess;
    private boolean lockedForTrialUser;
    private String thankYouPopupText;
    private String thankYouPopupMessage;
    /**
     * No factory sets either player flag. Callers set them after building the bean, and both flags
     * are carried through the parcel.
     */
    private boolean isFromAvpPlayer = false;
    private boolean isFromAapPlayer = false;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public DigitalPurchase getDigitalPurchase() {
        return digitalPurchase;
    }

    public void setDigitalPurchase(DigitalPurchase digitalPurchase) {
        this.digitalPurchase = digitalPurchase;
    }

    public AccessControlBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no field
     * names, so reordering or adding a value on one side only shifts every later value on the
     * other. Field initializers run before this body, so the default true of showOrderConfirmation
     * is overwritten by the parceled byte.
     */
    protected AccessControlBean(Parcel in) {
        itemId = in.readString();
        content_id = in.readString();
        title = in.readString();
        productSku = in.readParcelable(CustomSku.class.getClassLoader());
        digitalPurchase = in.readParcelable(DigitalPurchase.class.getClassLoader());
        androidProductId = in.readString();
        // readSerializable returns Object, so this cast is unchecked. It relies on writeToParcel
        // having stored an ArrayList of this element type in this position.
        lockedPackagePlan = (ArrayList<LockedContentCard>) in.readSerializable();
        vipLevels = (ArrayList<VipLevels>) in.readSerializable();
        unlockType = in.readInt();
        coinCost = in.readDouble();
        // Booleans travel as single bytes, written as 1 or 0, and any non-zero byte reads back as
        // true.
        vip_access = in.readByte() != 0;
        bronzeAccess = in.readByte() != 0;
        silverAccess = in.readByte() != 0;
        goldAccess = in.readByte() != 0;
        platinumAccess = in.readByte() != 0;
        coinAccess = in.readByte() != 0;
        lockedForTrialUser = in.readByte() != 0;
        isFromAvpPlayer = in.readByte() != 0;
        isFromAapPlayer = in.readByte() != 0;
        showOrderConfirmation = in.readByte() != 0;
        thankYouPopupText = in.readString();
        thankYouPopupMessage = in.readString();
    }

    public boolean isFromAvpPlayer() {
        return isFromAvpPlayer;
    }

    public void setFromAvpPlayer(boolean fromAvpPlayer) {
        isFromAvpPlayer = fromAvpPlayer;
    }

    public boolean isFromAapPlayer() {
        return isFromAapPlayer;
    }

    public void setFromAapPlayer(boolean fromAapPlayer) {
        isFromAapPlayer = fromAapPlayer;
    }

    /**
     * Android uses this CREATOR to rebuild beans from a Parcel and to allocate typed arrays of
     * them. Rebuilding simply delegates to the Parcel constructor.
     */
    public static final Creator<AccessControlBean> CREATOR = new Creator<AccessControlBean>() {
        @Override
        public AccessControlBean createFromParcel(Parcel in) {
            return new AccessControlBean(in);
        }

        @Override
        public AccessControlBean[] newArray(int size) {
            return new AccessControlBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(content_id);
        dest.writeString(title);
        // writeParcelable also records the class name of each nested object. The constructor then
        // resolves that name through the matching class loader, and a null value round-trips as
        // null.
        dest.writeParcelable(productSku, flags);
        dest.writeParcelable(digitalPurchase, flags);
        dest.writeString(androidProductId);
        // writeSerializable uses Java serialization, so every element in both lists must be
        // Serializable. Otherwise writing fails at runtime.
        dest.writeSerializable(lockedPackagePlan);
        dest.writeSerializable(vipLevels);
        dest.writeInt(unlockType);
        dest.writeDouble(coinCost);
        dest.writeByte((byte) (vip_access ? 1 : 0));
        dest.writeByte((byte) (bronzeAccess ? 1 : 0));
        dest.writeByte((byte) (silverAccess ? 1 : 0));
        dest.writeByte((byte) (goldAccess ? 1 : 0));
        dest.writeByte((byte) (platinumAccess ? 1 : 0));
        dest.writeByte((byte) (coinAccess ? 1 : 0));
        dest.writeByte((byte) (lockedForTrialUser ? 1 : 0));
        dest.writeByte((byte) (isFromAvpPlayer ? 1 : 0));
        dest.writeByte((byte) (isFromAapPlayer ? 1 : 0));
        dest.writeByte((byte) (showOrderConfirmation ? 1 : 0));
        dest.writeString(thankYouPopupText);
        dest.writeString(thankYouPopupMessage);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CustomSku getProductSku() {
        return productSku;
    }

    public void setProductSku(CustomSku productSku) {
        this.productSku = productSku;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public void setAndroidProductId(String androidProductId) {
        this.androidProductId = androidProductId;
    }

    public ArrayList<LockedContentCard> getLockedPackagePlan() {
        // The empty list is created lazily and stored. Later additions to the returned list
        // therefore stay in this bean and are written to the parcel.
        if (lockedPackagePlan == null) {
            lockedPackagePlan = new ArrayList<>();
        }
        return lockedPackagePlan;
    }

    public void setLockedPackagePlan(ArrayList<LockedContentCard> lockedPackagePlan) {
        this.lockedPackagePlan = lockedPackagePlan;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public double getCoinCost() {
        return coinCost;
    }

    public void setCoinCost(double coinCost) {
        this.coinCost = coinCost;
    }

    public boolean isVip_access() {
        return vip_access;
    }

    public void setVip_access(boolean vip_access) {
        this.vip_access = vip_access;
    }

    public boolean isPlatinumAccess() {
        return platinumAccess;
    }

    public void setPlatinumAccess(boolean platinumAccess) {
        this.platinumAccess = platinumAccess;
    }

    public boolean isGoldAccess() {
        return goldAccess;
    }

    public void setGoldAccess(boolean goldAccess) {
        this.goldAccess = goldAccess;
    }

    public boolean isSilverAccess() {
        return silverAccess;
    }

    public void setSilverAccess(boolean silverAccess) {
        this.silverAccess = silverAccess;
    }

    public boolean isCoinAccess() {
        return coinAccess;
    }

    public void setCoinAccess(boolean coinAccess) {
        this.coinAccess = coinAccess;
    }

    public boolean isBronzeAccess() {
        return bronzeAccess;
    }

    public void setBronzeAccess(boolean bronzeAccess) {
        this.bronzeAccess = bronzeAccess;
    }

    public boolean isLockedForTrialUser() {
        return lockedForTrialUser;
    }

    public void setLockedForTrialUser(boolean lockedForTrialUser) {
        this.lockedForTrialUser = lockedForTrialUser;
    }

    public String getThankYouPopupText() {
        return thankYouPopupText;
    }

    public void setThankYouPopupText(String thankYouPopupText) {
        this.thankYouPopupText = thankYouPopupText;
    }

    public String getThankYouPopupMessage() {
        return thankYouPopupMessage;
    }

    public void setThankYouPopupMessage(String thankYouPopupMessage) {
        this.thankYouPopupMessage = thankYouPopupMessage;
    }

    public boolean isShowOrderConfirmation() {
        return showOrderConfirmation;
    }

    public void setShowOrderConfirmation(boolean showOrderConfirmation) {
        this.showOrderConfirmation = showOrderConfirmation;
    }

    /**
     * Every bean starts with this set to true. Only the ScheduleItemModel factory turns it off.
     */
    private boolean showOrderConfirmation = true;

    /**
     * Copies the ids and unlock type from a news-feed item, then the optional SKU, title, product
     * id and digital purchase, then the whole access block if there is one. Each guarded setter is
     * skipped on null, so that field keeps its null default.
     */
    public static AccessControlBean from(NewsFeedItem feedItem) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(feedItem.getId());
        // content_id comes from the discussion id, not from getId, so for feed items the two ids
        // can differ.
        accessControlBean.setContent_id(String.valueOf(feedItem.getAftyDiscussionId()));
        if (feedItem.getSku() != null) {
            accessControlBean.setProductSku(feedItem.getSku());
        }
        accessControlBean.setUnlockType(feedItem.getUnlockType());
        if (feedItem.getContent() != null) {
            accessControlBean.setTitle(feedItem.getContent().getTitle());
        }
        if (feedItem.getProductId() != null) {
            accessControlBean.setAndroidProductId(feedItem.getProductId());
        }
        if (feedItem.getDigital_purchase_data() != null) {
            accessControlBean.setDigitalPurchase(feedItem.getDigital_purchase_data());
        }
        // Without an access block, every tier flag stays false, coinCost stays 0 and both lists
        // stay null. The locked-plan getter still returns an empty list.
        if (feedItem.getAccess() != null) {
            accessControlBean.setLockedPackagePlan(feedItem.getAccess().getLocked_package_plans());
            accessControlBean.setVipLevels(feedItem.getAccess().getVip_levels());
            accessControlBean.setCoinCost(feedItem.getAccess().getCoinAccessCost());
            accessControlBean.setVip_access(feedItem.getAccess().isVipAccess());
            accessControlBean.setBronzeAccess(feedItem.getAccess().isBronzeAccess());
            accessControlBean.setSilverAccess(feedItem.getAccess().isSilverAccess());
            accessControlBean.setGoldAccess(feedItem.getAccess().isGoldAccess());
            accessControlBean.setPlatinumAccess(feedItem.getAccess().isPlatinumAccess());
            accessControlBean.setLockedForTrialUser(feedItem.getAccess().isLockedForTrialUser());
        }
        return accessControlBean;
    }

    /**
     * Featured feeds supply no SKU, product id or digital purchase, so those fields stay null. The
     * same _id fills both itemId and content_id, and the title comes from getIDWithName.
     */
    public static AccessControlBean from(FeaturedFeeds featuredFeeds) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(String.valueOf(featuredFeeds.get_id()));
        accessControlBean.setContent_id(String.valueOf(featuredFeeds.get_id()));
        accessControlBean.setUnlockType(featuredFeeds.getUnlockType());
        accessControlBean.setTitle(featuredFeeds.getIDWithName());
        if (featuredFeeds.getAccess() != null) {
            accessControlBean.setCoinCost(featuredFeeds.getAccess().getCoinAccessCost());
            accessControlBean.setVip_access(featuredFeeds.getAccess().isVipAccess());
            accessControlBean.setBronzeAccess(featuredFeeds.getAccess().isBronzeAccess());
            accessControlBean.setSilverAccess(featuredFeeds.getAccess().isSilverAccess());
            accessControlBean.setGoldAccess(featuredFeeds.getAccess().isGoldAccess());
            accessControlBean.setPlatinumAccess(featuredFeeds.getAccess().isPlatinumAccess());
            accessControlBean.setLockedForTrialUser(featuredFeeds.getAccess().isLockedForTrialUser());
            accessControlBean.setLockedPackagePlan(featuredFeeds.getAccess().getLocked_package_plans());
            accessControlBean.setVipLevels(featuredFeeds.getAccess().getVip_levels());
        }
        return accessControlBean;
    }

    /**
     * Uses the same mapping as the featured-feed factory: one id fills both identifiers, the name
     * becomes the title, and the access block is copied only when present.
     */
    public static AccessControlBean from(FeedTopic feedTopic) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(String.valueOf(feedTopic.getId()));
        accessControlBean.setContent_id(String.valueOf(feedTopic.getId()));
        accessControlBean.setUnlockType(feedTopic.getUnlockType());
        accessControlBean.setTitle(feedTopic.getName());
        if (feedTopic.getAccess() != null) {
            accessControlBean.setCoinCost(feedTopic.getAccess().getCoinAccessCost());
            accessControlBean.setVip_access(feedTopic.getAccess().isVipAccess());
            accessControlBean.setBronzeAccess(feedTopic.getAccess().isBronzeAccess());
            accessControlBean.setSilverAccess(feedTopic.getAccess().isSilverAccess());
            accessControlBean.setGoldAccess(feedTopic.getAccess().isGoldAccess());
            accessControlBean.setPlatinumAccess(feedTopic.getAccess().isPlatinumAccess());
            accessControlBean.setLockedForTrialUser(feedTopic.getAccess().isLockedForTrialUser());
            accessControlBean.setLockedPackagePlan(feedTopic.getAccess().getLocked_package_plans());
            accessControlBean.setVipLevels(feedTopic.getAccess().getVip_levels());
        }
        return accessControlBean;
    }

    /**
     * Genres also carry store data. The digital purchase is copied as it is, even when null, while
     * the SKU and product id are copied only when they are non-null.
     */
    public static AccessControlBean from(GenreItem genreItem) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(String.valueOf(genreItem.getId()));
        if (genreItem.getSku() != null) {
            accessControlBean.setProductSku(genreItem.getSku());
        }
        accessControlBean.setContent_id(String.valueOf(genreItem.getId()));
        accessControlBean.setUnlockType(genreItem.getUnlockType());
        accessControlBean.setDigitalPurchase(genreItem.getDigitalPurchase());
        accessControlBean.setTitle(genreItem.getName());
        if (genreItem.getProductId() != null) {
            accessControlBean.setAndroidProductId(genreItem.getProductId());
        }
        if (genreItem.getAccess() != null) {
            accessControlBean.setCoinCost(genreItem.getAccess().getCoinAccessCost());
            accessControlBean.setVip_access(genreItem.getAccess().isVipAccess());
            accessControlBean.setBronzeAccess(genreItem.getAccess().isBronzeAccess());
            accessControlBean.setSilverAccess(genreItem.getAccess().isSilverAccess());
            accessControlBean.setGoldAccess(genreItem.getAccess().isGoldAccess());
            accessControlBean.setPlatinumAccess(genreItem.getAccess().isPlatinumAccess());
            accessControlBean.setLockedForTrialUser(genreItem.getAccess().isLockedForTrialUser());
            accessControlBean.setLockedPackagePlan(genreItem.getAccess().getLocked_package_plans());
            accessControlBean.setVipLevels(genreItem.getAccess().getVip_levels());
        }
        return accessControlBean;
    }

    /**
     * Schedule items skip the access block entirely, so all tier flags stay false and coinCost
     * stays 0. The unlock type is fixed at 11, order confirmation is switched off, and content_id
     * and both thank-you texts stay null.
     */
    public static AccessControlBean from(ScheduleItemModel feedItem) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(String.valueOf(feedItem.getId()));
        accessControlBean.setUnlockType(11);
        accessControlBean.setDigitalPurchase(feedItem.getDigitalPurchaseData());
        accessControlBean.setTitle(feedItem.getTitle());
        accessControlBean.showOrderConfirmation = false;
        return accessControlBean;
    }

    /**
     * Builds the same kind of bean as the ScheduleItemModel factory, but keeps order confirmation
     * on and always fills both thank-you texts. The Context is used only to load the fallback
     * string resources.
     */
    public static AccessControlBean from(Context context, ScheduleLandingPageModel scheduleLandingPageModel) {
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setItemId(String.valueOf(scheduleLandingPageModel.getId()));
        accessControlBean.setUnlockType(11);
        accessControlBean.setDigitalPurchase(scheduleLandingPageModel.getDigitalPurchaseData());
        accessControlBean.setTitle(scheduleLandingPageModel.getTitle());
        // TextUtils.isEmpty treats null and an empty string alike. So a missing or empty popup
        // title from the model falls back to R.string.txt_thank_you.
        if (!TextUtils.isEmpty(scheduleLandingPageModel.getThankYouPopupText())) {
            accessControlBean.setThankYouPopupText(scheduleLandingPageModel.getThankYouPopupText());
        } else {
            accessControlBean.setThankYouPopupText(context.getString(R.string.txt_thank_you));
        }
        // The message follows the same fallback rule: the model's description is used if present,
        // otherwise R.string.txt_thank_you_description.
        if (!TextUtils.isEmpty(scheduleLandingPageModel.getThankYouPopupDescription())) {
            accessControlBean.setThankYouPopupMessage(scheduleLandingPageModel.getThankYouPopupDescription());
        } else {
            accessControlBean.setThankYouPopupMessage(context.getString(R.string.txt_thank_you_description));
        }
        return accessControlBean;
    }

    /**
     * May return null, since unlike getLockedPackagePlan there is no lazy default here.
     */
    public ArrayList<VipLevels> getVipLevels() {
        return vipLevels;
    }

    public void setVipLevels(ArrayList<VipLevels> vipLevels) {
        this.vipLevels = vipLevels;
    }
}

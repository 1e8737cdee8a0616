/*
 * Holds the settings for a schedule's landing page as read from JSON by PARSER: texts, colors,
 * images, visibility flags, event details and digital purchase data. Most members only store and
 * return values. isLockedByDigitalPurchase and isPurchased combine digitalPurchaseData with the
 * main user from AppSession to decide whether the page is sold and whether that user already owns
 * it. Both return false when there is no purchase data or no main user, so such a page counts as
 * neither locked nor purchased.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class ScheduleLandingPageModel extends Response {


    /**
     * Also serves as an unlock key in isPurchased, where it is compared in its decimal string
     * form.
     */
    @SerializedName("id")
    private int id;
    /**
     * Primitive flags such as this one stay false when their key is missing from the JSON.
     */
    @SerializedName("enabled")
    private boolean enabled;
    /**
     * Page body exactly as sent; nothing here parses or formats it.
     */
    @SerializedName("content")
    private String content;
    /**
     * pageTitleEnabled and pageTitle come from separate keys, so a title can be present while its
     * flag is false.
     */
    @SerializedName("page_title_enabled")
    private boolean pageTitleEnabled;
    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("title")
    private String title;
    /**
     * The schedule_builder_* keys fill the event's own title, dates and location. These dates stay
     * raw strings, unlike in ScheduleModel, where PARSER_OF_ARRAY reformats them.
     */
    @SerializedName("schedule_builder_title")
    private String scheduleEventTitle;
    @SerializedName("schedule_builder_start_date")
    private String eventStartDate;
    @SerializedName("schedule_builder_end_date")
    private String eventEndDate;
    @SerializedName("schedule_builder_location")
    private String eventLocation;
    @SerializedName("url_path")
    private String urlPath;
    /**
     * Read from the enable_on_hambuger_menu key, spelled as the JSON has it, and kept as a String
     * rather than a boolean.
     */
    @SerializedName("enable_on_hambuger_menu")
    private String enabledInHamburgerMenu;
    /**
     * Each image has its own enabled flag next to the image string.
     */
    @SerializedName("background_image_enabled")
    private boolean backgroundImageEnabled;
    @SerializedName("background_image")
    private String backgroundImage;
    @SerializedName("hero_image_enabled")
    private boolean heroImageEnabled;
    @SerializedName("hero_image")
    private String heroImage;
    /**
     * Texts for the free and the already registered states. freeRegistration is a separate flag
     * from these texts.
     */
    @SerializedName("free_registration_text")
    private String freeRegistrationText;
    @SerializedName("already_registered_text")
    private String alreadyRegisteredText;
    @SerializedName("free_registration")
    private boolean freeRegistration;
    /**
     * When null, isLockedByDigitalPurchase and isPurchased both return false straight away.
     */
    @SerializedName("schedule_digital_purchase")
    private DigitalPurchase digitalPurchaseData;
    /**
     * Color values are stored as strings without validation; any parsing happens where they are
     * used.
     */
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("button_color")
    private String buttonColor;
    @SerializedName("button_text_color")
    private String buttonTextColor;
    @SerializedName("event_section_bg_color")
    private String eventSectionBgColor;
    @SerializedName("event_section_header_text_color")
    private String eventSectionHeaderTextColor;
    @SerializedName("event_section_sub_text_color")
    private String eventSectionSubTextColor;

    /**
     * Texts for subscription locks, packages already bought and digital purchase prompts.
     */
    @SerializedName("lock_by_subscription_text")
    private String lockBySubscriptionText;
    @SerializedName("package_already_bought_text")
    private String packageAlreadyBoughtText;
    @SerializedName("digital_purchase_text")
    private String digitalPurchaseText;
    /**
     * Nested object mapped from package_info.
     */
    @SerializedName("package_info")
    private PackageInfoModel packageInfo;
    /**
     * Texts mapped from thank_you_text and thank_you_desc_text.
     */
    @SerializedName("thank_you_text")
    private String thankYouPopupText;
    @SerializedName("thank_you_desc_text")
    private String thankYouPopupDescription;

    /**
     * Visibility switches for the speaker button, event date and location, each false when
     * missing.
     */
    @SerializedName("is_speaker_visible")
    private boolean showSpeakerButton;

    @SerializedName("is_event_date_visible")
    private boolean showEventDate;
    @SerializedName("is_location_visible")
    private boolean showEventLocation;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPageTitleEnabled() {
        return pageTitleEnabled;
    }

    public void setPageTitleEnabled(boolean pageTitleEnabled) {
        this.pageTitleEnabled = pageTitleEnabled;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScheduleEventTitle() {
        return scheduleEventTitle;
    }

    public void setScheduleEventTitle(String scheduleEventTitle) {
        this.scheduleEventTitle = scheduleEventTitle;
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /**
     * Returns the raw string from the JSON, not a parsed boolean.
     */
    public String getEnabledInHamburgerMenu() {
        return enabledInHamburgerMenu;
    }

    public void setEnabledInHamburgerMenu(String enabledInHamburgerMenu) {
        this.enabledInHamburgerMenu = enabledInHamburgerMenu;
    }

    public boolean isBackgroundImageEnabled() {
        return backgroundImageEnabled;
    }

    public void setBackgroundImageEnabled(boolean backgroundImageEnabled) {
        this.backgroundImageEnabled = backgroundImageEnabled;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean isHeroImageEnabled() {
        return heroImageEnabled;
    }

    public void setHeroImageEnabled(boolean heroImageEnabled) {
        this.heroImageEnabled = heroImageEnabled;
    }

    public String getHeroImage() {
        return heroImage;
    }

    public void setHeroImage(String heroImage) {
        this.heroImage = heroImage;
    }

    public String getFreeRegistrationText() {
        return freeRegistrationText;
    }

    public void setFreeRegistrationText(String freeRegistrationText) {
        this.freeRegistrationText = freeRegistrationText;
    }

    public String getAlreadyRegisteredText() {
        return alreadyRegisteredText;
    }

    public void setAlreadyRegisteredText(String alreadyRegisteredText) {
        this.alreadyRegisteredText = alreadyRegisteredText;
    }

    public boolean isFreeRegistration() {
        return freeRegistration;
    }

    public void setFreeRegistration(boolean freeRegistration) {
        this.freeRegistration = freeRegistration;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getEventSectionBgColor() {
        return eventSectionBgColor;
    }

    public void setEventSectionBgColor(String eventSectionBgColor) {
        this.eventSectionBgColor = eventSectionBgColor;
    }

    public String getEventSectionHeaderTextColor() {
        return eventSectionHeaderTextColor;
    }

    public void setEventSectionHeaderTextColor(String eventSectionHeaderTextColor) {
        this.eventSectionHeaderTextColor = eventSectionHeaderTextColor;
    }

    public String getEventSectionSubTextColor() {
        return eventSectionSubTextColor;
    }

    public void setEventSectionSubTextColor(String eventSectionSubTextColor) {
        this.eventSectionSubTextColor = eventSectionSubTextColor;
    }

    public String getLockBySubscriptionText() {
        return lockBySubscriptionText;
    }

    public void setLockBySubscriptionText(String lockBySubscriptionText) {
        this.lockBySubscriptionText = lockBySubscriptionText;
    }

    public String getPackageAlreadyBoughtText() {
        return packageAlreadyBoughtText;
    }

    public void setPackageAlreadyBoughtText(String packageAlreadyBoughtText) {
        this.packageAlreadyBoughtText = packageAlreadyBoughtText;
    }

    public String getDigitalPurchaseText() {
        return digitalPurchaseText;
    }

    public void setDigitalPurchaseText(String digitalPurchaseText) {
        this.digitalPurchaseText = digitalPurchaseText;
    }

    public PackageInfoModel getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfoModel packageInfo) {
        this.packageInfo = packageInfo;
    }

    public DigitalPurchase getDigitalPurchaseData() {
        return digitalPurchaseData;
    }

    public void setDigitalPurchaseData(DigitalPurchase digitalPurchaseData) {
        this.digitalPurchaseData = digitalPurchaseData;
    }

    public String getThankYouPopupText() {
        return thankYouPopupText;
    }

    public void setThankYouPopupText(String thankYouPopupText) {
        this.thankYouPopupText = thankYouPopupText;
    }

    public String getThankYouPopupDescription() {
        return thankYouPopupDescription;
    }

    public void setThankYouPopupDescription(String thankYouPopupDescription) {
        this.thankYouPopupDescription = thankYouPopupDescription;
    }

    public boolean isShowSpeakerButton() {
        return showSpeakerButton;
    }

    public void setShowSpeakerButton(boolean showSpeakerButton) {
        this.showSpeakerButton = showSpeakerButton;
    }

    public boolean isShowEventDate() {
        return showEventDate;
    }

    public void setShowEventDate(boolean showEventDate) {
        this.showEventDate = showEventDate;
    }

    public boolean isShowEventLocation() {
        return showEventLocation;
    }

    public void setShowEventLocation(boolean showEventLocation) {
        this.showEventLocation = showEventLocation;
    }

    /**
     * The page counts as sold only when purchase data exists, a main user is present, and at least
     * one platform is marked available and has a non-empty product id. Example: Android
     * unavailable and web available with a web product id gives true. Web available with an empty
     * web product id, and Android unavailable, gives false. The iOS fields are not checked here.
     */
    public boolean isLockedByDigitalPurchase() {
        if (digitalPurchaseData == null)
            return false;

        if(AppSession.getInstance().getMainUser() != null){
            return (digitalPurchaseData.isAvailable_in_android() && !TextUtils.isEmpty(digitalPurchaseData.getAndroid_product_id()))
                    || (digitalPurchaseData.isAvailable_in_web() && !TextUtils.isEmpty(digitalPurchaseData.getWeb_product_id()));
        }

        return false;
    }

    /**
     * Builds one instance from a JSON object through parseGson, passing the RestError along.
     */
    public static final APIParsingModule<ScheduleLandingPageModel> PARSER = new APIParsingModule<ScheduleLandingPageModel>() {
        public ScheduleLandingPageModel parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ScheduleLandingPageModel.class);
        }
    };

    /**
     * Returns true when the main user has unlocked any of up to four keys: this page's id as a
     * string, or each non-empty Android, iOS or web product id. Example: id 42 checks "42" first,
     * and the || chain stops at the first key found. Empty product ids are skipped, so
     * hasUnlockedContent never receives them. Without purchase data the result is false even when
     * the id itself is unlocked.
     */
    public boolean isPurchased() {

        if (digitalPurchaseData == null)
            return false;

        MainUser mainUser = AppSession.getInstance().getMainUser();

        if (mainUser != null) {
            return mainUser.hasUnlockedContent(String.valueOf(getId()))
                    || (!TextUtils.isEmpty(digitalPurchaseData.getAndroid_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getAndroid_product_id()))
                    || (!TextUtils.isEmpty(digitalPurchaseData.getIos_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getIos_product_id()))
                    || (!TextUtils.isEmpty(digitalPurchaseData.getWeb_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getWeb_product_id()));
        }

        // With no main user, nothing can count as owned.
        return false;
    }
}

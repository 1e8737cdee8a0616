/*
 * Holds one schedule session as Gson reads it from the API, plus screen state the JSON never
 * carries. Times come in two forms: display strings used as given, and ISO strings parsed to Date
 * on every call. The purchase checks combine the session's digital-purchase data with the
 * signed-in user from AppSession, so their answers follow sign-in and unlocks and are not stored.
 * The list parser turns a response's "schedules" array into a paged ResponseList.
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
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * One session of a schedule: its day, times, venue, presenters, the CTA that joins it, whether
 * the signed-in user added it to their schedule, and the digital purchase that may lock it.
 */
public class ScheduleItemModel {

    @SerializedName("id")
    private int id;
    @SerializedName("schedule_builder_id")
    private int scheduleBuilderId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /** The day, "yyyy-MM-dd" (DateUtils.DOB_DATE_FORMAT). */
    @SerializedName("date")
    private String date;
    /** Clock times as the event shows them, e.g. "9:30 AM". */
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    /** The same times as instants, ISO 8601 with offset. */
    @SerializedName("start_time_date")
    private String startTimeIso;
    @SerializedName("end_time_date")
    private String endTimeIso;
    @SerializedName("time_zone")
    private String timeZone;
    @SerializedName("venue")
    private String venue;
    /**
     * Starts from the server's value and can be flipped in place with setScheduleAdded.
     */
    @SerializedName("is_schedule_added")
    private boolean scheduleAdded;
    @SerializedName("schedule_ended_text")
    private String scheduleEndedText;
    @SerializedName("presenters")
    private ArrayList<PresenterModel> presenters;
    @SerializedName("cta_data")
    private CTAButtonBean ctaData;
    @SerializedName("schedule_digital_purchase")
    private DigitalPurchase digitalPurchaseData;

    /** A request to add or remove the session is on its way (screen state, not stored). */
    private transient boolean showProgress;

    public int getId() {
        return id;
    }

    public int getScheduleBuilderId() {
        return scheduleBuilderId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Parses on every call and returns a new Date, or null when the ISO string is missing or
     * unreadable, so callers must handle null.
     */
    public Date getStartTimeDate() {
        return parse(startTimeIso);
    }

    public Date getEndTimeDate() {
        return parse(endTimeIso);
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getVenue() {
        return venue;
    }

    public boolean isScheduleAdded() {
        return scheduleAdded;
    }

    public void setScheduleAdded(boolean scheduleAdded) {
        this.scheduleAdded = scheduleAdded;
    }

    public String getScheduleEndedText() {
        return scheduleEndedText;
    }

    public ArrayList<PresenterModel> getPresenters() {
        return presenters;
    }

    public CTAButtonBean getCtaData() {
        return ctaData;
    }

    public DigitalPurchase getDigitalPurchaseData() {
        return digitalPurchaseData;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Locked when a signed-in user would have to buy it: an Android or web product is on sale
     * with a product id.
     */
    public boolean isLockedByDigitalPurchase() {
        // No purchase data or no signed-in user means unlocked. The iOS product is not checked
        // here: a session with only an iOS product on sale counts as unlocked. An Android product
        // marked available but with an empty id does not lock it either.
        if (digitalPurchaseData == null || AppSession.getInstance().getMainUser() == null) return false;
        return (digitalPurchaseData.isAvailable_in_android() && !TextUtils.isEmpty(digitalPurchaseData.getAndroid_product_id()))
                || (digitalPurchaseData.isAvailable_in_web() && !TextUtils.isEmpty(digitalPurchaseData.getWeb_product_id()));
    }

    /** Bought: the signed-in user unlocked the session or one of its product ids. */
    public boolean isPurchased() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (digitalPurchaseData == null || mainUser == null) return false;
        // Any single match unlocks. It may be the session id as text (id 42 is looked up as "42")
        // or any non-empty product id, iOS included, even though iOS does not count toward
        // locking.
        return mainUser.hasUnlockedContent(String.valueOf(id))
                || (!TextUtils.isEmpty(digitalPurchaseData.getAndroid_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getAndroid_product_id()))
                || (!TextUtils.isEmpty(digitalPurchaseData.getIos_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getIos_product_id()))
                || (!TextUtils.isEmpty(digitalPurchaseData.getWeb_product_id()) && mainUser.hasUnlockedContent(digitalPurchaseData.getWeb_product_id()));
    }

    private static Date parse(String iso) {
        // An empty or null string gives null without touching the formatter.
        if (TextUtils.isEmpty(iso)) return null;
        try {
            // The formatter is one shared static instance, so parsing holds its lock; any other
            // code that parses or formats with it must lock it the same way for the guard to work.
            synchronized (DateUtils.ISO_FORMAT_WITH_ZONE) {
                return DateUtils.ISO_FORMAT_WITH_ZONE.parse(iso);
            }
        } catch (ParseException e) {
            // An unreadable time yields null rather than an exception.
            return null;
        }
    }

    /** The sessions under "schedules", with the call's paging. */
    public static final APIParsingModule<ResponseList<ScheduleItemModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleItemModel>>() {
        @Override
        public ResponseList<ScheduleItemModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleItemModel> list = new ResponseList<>();
            list.setRestError(restError);
            // An error or a null body returns the error-carrying list with no items and no page
            // info.
            if (restError != null || jsonObject == null) return list;
            JSONArray items = jsonObject.optJSONArray("schedules");
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(GSON.fromJson(items.optJSONObject(i).toString(), ScheduleItemModel.class));
            }
            // Page info is read from the same top-level object as the array.
            list.setPageInfo(parsePageInfo(jsonObject));
            return list;
        }
    };
}

package com.obvomex.ObvoMex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats the screens show and send.
 */
public class DateUtils {
    /** How the server stores a birth date. */
    private static final String SERVER_BIRTH_DATE = "yyyy-MM-dd";
    /** How birth dates are shown and parsed on screen. */
    private static final String DISPLAY_BIRTH_DATE = "MM/dd/yyyy";

    /**
     * The server's birth date ("yyyy-MM-dd", or a full ISO date) as "MM/dd/yyyy"; blank or
     * unreadable text gives null.
     */
    public static String formatBirthDate(String birthDate) {
        if (StringUtils.isBlank(birthDate)) return null;
        String day = birthDate.length() >= 10 ? birthDate.substring(0, 10) : birthDate;
        try {
            Date date = new SimpleDateFormat(SERVER_BIRTH_DATE, Locale.US).parse(day);
            return new SimpleDateFormat(DISPLAY_BIRTH_DATE, Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today as "MM/dd/yyyy". */
    public static String getTodayDate() {
        return new SimpleDateFormat(DISPLAY_BIRTH_DATE, Locale.US).format(new Date());
    }

    // merch: dates of the checkout
    /** The server's dates with their time zone, e.g. "2026-06-30T18:00:00.000Z". */
    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT_NEW_TIMEZONE = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /** A purchase's day as shown, e.g. "Jun 30, 2026". */
    public static final SimpleDateFormat PURCHASE_DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** When a concert starts, as "EEE, MMM d, yyyy h:mm a" in the device's zone; unreadable text as given. */
    public static String getFormattedDateForConcert(String startTime) {
        Date date = ConversionHelper.parseAffinityDate(startTime);
        return date == null ? startTime : new SimpleDateFormat("EEE, MMM d, yyyy h:mm a", Locale.US).format(date);
    }
}

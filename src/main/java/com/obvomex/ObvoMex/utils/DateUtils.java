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

    // schedule
    /** A calendar day as the schedule builder sends and shows it, e.g. "2027-04-10". */
    public static final SimpleDateFormat DOB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** A UTC instant as the server reads it, e.g. "2027-04-10T07:00:00.000Z". */
    public static final SimpleDateFormat ISO_FORMAT = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /** A server instant with its offset: "2027-04-10T07:00:00.000Z" or "...+02:00". */
    public static final SimpleDateFormat ISO_FORMAT_WITH_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
    /** A session's clock time, e.g. "9:30 AM". */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);
    /** An itinerary event's day and time, e.g. "Sat, Apr 10 at 9:30 AM". */
    public static final SimpleDateFormat EVENT_TIME_FORMAT = new SimpleDateFormat("EEE, MMM d 'at' h:mm a", Locale.US);
    /** The server's UTC dates of events and purchases, e.g. "2027-04-10T07:00:00.000Z". */
    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT_NEW_TIMEZONE = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format;
    }
}

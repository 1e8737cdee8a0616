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

    // forum

    /**
     * How long ago the date was, short: "now", "5m", "3h", "2d", then the day ("Jan 5").
     */
    public static String timeDiffBetweenNow(Date date, android.content.Context context) {
        return timeDiffBetweenNow(date, context, true);
    }

    /**
     * How long ago the date was: short ("5m", "3h") or spelled out ("5 minutes ago"); from a week
     * on the day itself ("Jan 5", with the year when it is not this year). Empty for no date.
     */
    public static String timeDiffBetweenNow(Date date, android.content.Context context, boolean shortForm) {
        if (date == null) return "";
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        android.content.res.Resources res = context.getResources();
        if (seconds < 60) return res.getString(com.obvomex.ObvoMex.R.string.time_just_now);
        long minutes = seconds / 60;
        if (minutes < 60) {
            return shortForm ? res.getString(com.obvomex.ObvoMex.R.string.time_minutes_short, minutes)
                    : res.getQuantityString(com.obvomex.ObvoMex.R.plurals.time_minutes_ago, (int) minutes, (int) minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return shortForm ? res.getString(com.obvomex.ObvoMex.R.string.time_hours_short, hours)
                    : res.getQuantityString(com.obvomex.ObvoMex.R.plurals.time_hours_ago, (int) hours, (int) hours);
        }
        long days = hours / 24;
        if (days < 7) {
            return shortForm ? res.getString(com.obvomex.ObvoMex.R.string.time_days_short, days)
                    : res.getQuantityString(com.obvomex.ObvoMex.R.plurals.time_days_ago, (int) days, (int) days);
        }
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTime(date);
        boolean thisYear = then.get(java.util.Calendar.YEAR) == java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        return new java.text.SimpleDateFormat(thisYear ? "MMM d" : "MMM d, yyyy", java.util.Locale.getDefault()).format(date);
    }

    /**
     * As timeDiffBetweenNow(date, context, shortForm); a reply's time (isReply) is always short.
     */
    public static String timeDiffBetweenNow(Date date, android.content.Context context, boolean shortForm, boolean isReply) {
        return timeDiffBetweenNow(date, context, shortForm || isReply);
    }

    // profile
    /** How a birth date is sent in a user request. */
    public static final String REQUEST_BIRTHDATE_FORMAT = DISPLAY_BIRTH_DATE;

    /** How a birth date reads in a form field, e.g. "Jan 5, 1990". */
    private static final String FIELD_BIRTH_DATE = "MMM d, yyyy";

    /**
     * A birth date the server sent ("yyyy-MM-dd", an ISO date-time or epoch milliseconds); null
     * for blank or unreadable text.
     */
    public static Date parseServerBirthDate(String birthDate) {
        if (StringUtils.isBlank(birthDate)) return null;
        String text = birthDate.trim();
        if (text.matches("^-?[0-9]{6,}$")) return new Date(Long.parseLong(text));
        String day = text.length() >= 10 ? text.substring(0, 10) : text;
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_BIRTH_DATE, Locale.US);
            format.setLenient(false);
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The server's birth date in the request form ("MM/dd/yyyy"), or null. */
    public static String formatBirthDateOnTimeStamp(String birthDate) {
        Date date = parseServerBirthDate(birthDate);
        return date == null ? null : formatRequestBirthDate(date);
    }

    /** The server's birth date as a form field shows it ("Jan 5, 1990"), or null. */
    public static String displayFormatBirthDateOnTimeStamp(String birthDate) {
        Date date = parseServerBirthDate(birthDate);
        return date == null ? null : displayBirthDate(date);
    }

    public static String formatRequestBirthDate(Date date) {
        return new SimpleDateFormat(REQUEST_BIRTHDATE_FORMAT, Locale.US).format(date);
    }

    public static String displayBirthDate(Date date) {
        return new SimpleDateFormat(FIELD_BIRTH_DATE, Locale.US).format(date);
    }

    /** A birth date in the request form ("MM/dd/yyyy"), or null. */
    public static Date parseRequestBirthDate(String text) {
        if (StringUtils.isBlank(text)) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(REQUEST_BIRTHDATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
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

    /** An itinerary event's server date as the itinerary screens show it; unreadable text as given. */
    public static String formatEventTime(String eventDate) {
        try {
            return EVENT_TIME_FORMAT.format(OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse(eventDate));
        } catch (java.text.ParseException | NullPointerException e) {
            return eventDate;
        }
    }
    // merch: dates of the checkout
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

    // live
    /** A date as the server writes it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; null for null. */
    public static String formatToUTC(java.util.Date date) {
        if (date == null) return null;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}

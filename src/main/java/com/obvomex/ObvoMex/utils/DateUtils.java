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
}

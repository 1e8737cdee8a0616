package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.util.Patterns;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The rules of the sign-in, registration and profile forms. Each check throws ErrorFilling with
 * one InvalidData: the field's error id and the message to show.
 */
public class Validator {
    public static final int ERROR_USERNAME = 10;
    public static final int ERROR_EMAIL = 20;
    public static final int ERROR_FIRST_NAME = 30;
    public static final int ERROR_LAST_NAME = 40;
    public static final int ERROR_PASSWORD = 50;
    public static final int ERROR_BIRTHDATE = 60;
    public static final int ERROR_GENDER = 70;
    public static final int ERROR_LOCATION = 80;
    public static final int ERROR_BIO = 90;
    public static final int ERROR_OLD_PASSWORD = 100;
    public static final int ERROR_CONFIRM_PASSWORD = 110;
    public static final int ERROR_DYNAMIC_FIELD = 120;

    public static final int USERNAME_MIN_LENGTH = 3;
    public static final int USERNAME_MAX_LENGTH = 30;
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int BIO_MAX_LENGTH = 500;
    public static final int MINIMUM_AGE = 13;
    /** The date form the birthdate picker hands to requests. */
    public static final String BIRTHDATE_FORMAT = DateUtils.REQUEST_BIRTHDATE_FORMAT;

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9._-]+");
    /** At least 8 characters with a lower and an upper case letter, a digit and a sign. */
    private static final Pattern STRONG_PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z0-9]).{8,}$");

    private static ErrorFilling error(int id, String message) {
        return new ErrorFilling(Collections.singletonList(new InvalidData(id, message)));
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    /** A required field left blank. */
    public static void validateRequired(Context context, int errorId, CharSequence value) throws ErrorFilling {
        if (StringUtils.isBlank(text(value))) throw error(errorId, context.getString(R.string.error_message_fill_all_mendatory_fields));
    }

    public static void validateEmail(Context context, CharSequence email) throws ErrorFilling {
        validateRequired(context, ERROR_EMAIL, email);
        if (!Patterns.EMAIL_ADDRESS.matcher(text(email).trim()).matches()) {
            throw error(ERROR_EMAIL, context.getString(R.string.error_message_invalid_email));
        }
    }

    public static void validateUsername(Context context, CharSequence username) throws ErrorFilling {
        validateRequired(context, ERROR_USERNAME, username);
        String value = text(username).trim();
        if (value.length() < USERNAME_MIN_LENGTH) {
            throw error(ERROR_USERNAME, context.getString(R.string.error_message_username_too_short, USERNAME_MIN_LENGTH));
        }
        if (value.length() > USERNAME_MAX_LENGTH || !USERNAME.matcher(value).matches()) {
            throw error(ERROR_USERNAME, context.getString(R.string.error_message_invalid_username, USERNAME_MAX_LENGTH));
        }
    }

    /** A new password: the strong-password rule when the client has it on, else a minimum length. */
    public static void validatePassword(Context context, CharSequence password) throws ErrorFilling {
        validateRequired(context, ERROR_PASSWORD, password);
        String value = text(password);
        if (AppUtils.isStrongPasswordActive()) {
            if (!isStrongPassword(value)) throw error(ERROR_PASSWORD, context.getString(R.string.error_message_invalid_password_regx));
        } else if (value.length() < PASSWORD_MIN_LENGTH) {
            throw error(ERROR_PASSWORD, context.getString(R.string.error_message_password_too_short, PASSWORD_MIN_LENGTH));
        }
    }

    public static boolean isStrongPassword(String password) {
        return password != null && STRONG_PASSWORD.matcher(password).matches();
    }

    public static void validateBio(Context context, CharSequence bio) throws ErrorFilling {
        if (text(bio).length() > BIO_MAX_LENGTH) {
            throw error(ERROR_BIO, context.getString(R.string.error_message_bio_too_long, BIO_MAX_LENGTH));
        }
    }

    /** A birthdate in BIRTHDATE_FORMAT, in the past, of someone at least MINIMUM_AGE years old. */
    public static void validateBirthdate(Context context, String birthdate) throws ErrorFilling {
        validateRequired(context, ERROR_BIRTHDATE, birthdate);
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.US);
            format.setLenient(false);
            date = format.parse(birthdate.trim());
        } catch (ParseException e) {
            throw error(ERROR_BIRTHDATE, context.getString(R.string.error_message_invalid_birthdate));
        }
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -MINIMUM_AGE);
        if (date.after(latest.getTime())) {
            throw error(ERROR_BIRTHDATE, context.getString(R.string.error_message_too_young, MINIMUM_AGE));
        }
    }

    public static void validateConfirmPassword(Context context, CharSequence confirm, CharSequence password) throws ErrorFilling {
        validateRequired(context, ERROR_CONFIRM_PASSWORD, confirm);
        if (!text(confirm).equals(text(password))) {
            throw error(ERROR_CONFIRM_PASSWORD, context.getString(R.string.error_message_password_not_match));
        }
    }
}

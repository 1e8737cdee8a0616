package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.util.Patterns;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;

import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The rules of the email, password and password-change fields. Each check throws ErrorFilling
 * with one InvalidData: the field's error id and the message to show.
 */
public class Validator {
    public static final int ERROR_EMAIL = 20;
    public static final int ERROR_PASSWORD = 50;
    public static final int ERROR_OLD_PASSWORD = 100;
    public static final int ERROR_CONFIRM_PASSWORD = 110;

    public static final int PASSWORD_MIN_LENGTH = 6;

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

    public static void validateConfirmPassword(Context context, CharSequence confirm, CharSequence password) throws ErrorFilling {
        validateRequired(context, ERROR_CONFIRM_PASSWORD, confirm);
        if (!text(confirm).equals(text(password))) {
            throw error(ERROR_CONFIRM_PASSWORD, context.getString(R.string.error_message_password_not_match));
        }
    }
}

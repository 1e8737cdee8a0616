/*
 * Stand-in for the Facebook SDK's sign-in screen (Facebook's servers are not available here). It
 * asks for the Facebook profile the user signs in as (name, email, gender, birthday, location) and
 * answers with an access token that carries that profile, as Facebook's token would let the
 * backend look it up. The backend stand-in and GraphRequest read the profile back with profileOf.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Facebook's own sign-in screen gets an opaque token from Facebook's servers, but this one builds
 * the profile from the form's entries and encodes that profile into the token itself.
 */
public class FacebookActivity extends Activity {
    /**
     * The requested permissions are never read: the form always asks for every field, whereas
     * Facebook's screen asks the user to grant what was requested.
     */
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_ERROR = "com.facebook.error";
    private static final String TOKEN_PREFIX = "fbsi.";

    /** Tags of the form's fields, so a test can fill them. */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_BIRTHDAY = "birthday";
    public static final String FIELD_LOCATION = "location";
    public static final String BUTTON_CONTINUE = "continue";
    public static final String BUTTON_CANCEL = "cancel";

    private LinearLayout form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        form.addView(title);
        addField(FIELD_NAME, "Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        addField(FIELD_EMAIL, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addField(FIELD_GENDER, "Gender", InputType.TYPE_CLASS_TEXT);
        addField(FIELD_BIRTHDAY, "Birthday (MM/DD/YYYY)", InputType.TYPE_CLASS_TEXT);
        addField(FIELD_LOCATION, "Location", InputType.TYPE_CLASS_TEXT);
        Button ok = new Button(this);
        ok.setTag(BUTTON_CONTINUE);
        ok.setText("Continue");
        ok.setOnClickListener(v -> onContinue());
        form.addView(ok);
        Button cancel = new Button(this);
        cancel.setTag(BUTTON_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        form.addView(cancel);
        setContentView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addField(String tag, String hint, int type) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | type);
        form.addView(field);
    }

    private String value(String tag) {
        return ((EditText) form.findViewWithTag(tag)).getText().toString().trim();
    }

    private void onContinue() {
        String email = value(FIELD_EMAIL);
        if (email.isEmpty() || !email.contains("@")) {
            ((EditText) form.findViewWithTag(FIELD_EMAIL)).setError("Enter the email of your Facebook account");
            return;
        }
        JSONObject profile = new JSONObject();
        try {
            // Facebook assigns user ids itself; here the id comes from the lowercased email's
            // hash, so the same email in any letter case always gets the same id.
            profile.put("id", String.valueOf(Math.abs((long) email.toLowerCase().hashCode())));
            profile.put("name", value(FIELD_NAME));
            profile.put("email", email);
            profile.put("gender", value(FIELD_GENDER));
            profile.put("birthday", value(FIELD_BIRTHDAY));
            if (!value(FIELD_LOCATION).isEmpty()) profile.put("location", new JSONObject().put("name", value(FIELD_LOCATION)));
        } catch (JSONException e) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, e.getMessage()));
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, tokenFor(profile));
        data.putExtra(EXTRA_USER_ID, profile.optString("id"));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The access token that carries the given profile. */
    public static String tokenFor(JSONObject profile) {
        return TOKEN_PREFIX + Base64.encodeToString(profile.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The profile a token carries, or null for a token this screen did not issue. */
    public static JSONObject profileOf(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) return null;
        try {
            byte[] json = Base64.decode(token.substring(TOKEN_PREFIX.length()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}

package com.obvomex.ObvoMex;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The community's own profile fields (ObvoMexClient.getProfile_fields) for one user: as inputs on
 * the registration and profile forms (setUI, getFilledValues) and as "label: value" lines on the
 * profile (showDynamicFieldsOnProfile). A field locked once set cannot be changed after it has a
 * value: its key is read-only.
 */
public class DynamicProfileFieldManager {
    private final LinearLayout layout;
    private final Object user;
    private final Context context;
    private final boolean isRegistration;
    private final boolean isEditMode;
    private final List<String> readOnlyValueKeys = new ArrayList<>();

    /**
     * user is the user whose values are shown (a MainUser carries them; null for a new user).
     */
    public DynamicProfileFieldManager(LinearLayout layout, Object user, Context context, boolean isRegistration, boolean isEditMode) {
        this.layout = layout;
        this.user = user;
        this.context = context;
        this.isRegistration = isRegistration;
        this.isEditMode = isEditMode;
        for (ObvoMexClient.ProfileField field : fields()) {
            if (field.isLocked_once_set() && !StringUtils.isBlank(value(field))) readOnlyValueKeys.add(field.getKey());
        }
    }

    private static List<ObvoMexClient.ProfileField> fields() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null ? Collections.<ObvoMexClient.ProfileField>emptyList() : client.getProfile_fields();
    }

    private String value(ObvoMexClient.ProfileField field) {
        if (!(user instanceof MainUser)) return null;
        Object value = ((MainUser) user).getDynamic_fields().get(field.getKey());
        return value == null ? null : String.valueOf(value);
    }

    /**
     * One input per field, filled with the user's value, on a form (registration or edit).
     */
    public void setUI() {
        if (layout == null || !(isRegistration || isEditMode)) return;
        layout.removeAllViews();
        for (ObvoMexClient.ProfileField field : fields()) {
            EditText input = new EditText(context);
            input.setTag(field.getKey());
            input.setId(View.generateViewId());
            boolean area = "textarea".equalsIgnoreCase(field.getType());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | (area ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
            if (area) input.setMinLines(3);
            input.setHint(field.isRequired() && isRegistration ? AppUtils.appendSuperScript(field.getLabel()) : field.getLabel());
            String value = value(field);
            if (value != null) input.setText(value);
            layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        applyReadOnly();
    }

    /**
     * Keys whose inputs may not be edited (the profile screen hands them to the editor).
     */
    public void setReadOnlyValueKeys(List<String> keys) {
        if (keys != null) {
            for (String key : keys) if (!readOnlyValueKeys.contains(key)) readOnlyValueKeys.add(key);
        }
        applyReadOnly();
    }

    public List<String> getReadOnlyValueKeys() {
        return new ArrayList<>(readOnlyValueKeys);
    }

    private void applyReadOnly() {
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof EditText && readOnlyValueKeys.contains(String.valueOf(child.getTag()))) {
                child.setEnabled(false);
            }
        }
    }

    /**
     * The values typed in the layout's inputs by key; read-only fields are left out. A required
     * field left empty on registration fails with its message.
     */
    public JSONObject getFilledValues(LinearLayout inputs, RequestBuilder.UserBuilder builder) throws ErrorFilling {
        JSONObject values = new JSONObject();
        if (inputs == null) return values;
        for (int i = 0; i < inputs.getChildCount(); i++) {
            View child = inputs.getChildAt(i);
            if (!(child instanceof EditText) || child.getTag() == null) continue;
            String key = String.valueOf(child.getTag());
            if (readOnlyValueKeys.contains(key)) continue;
            String text = ((EditText) child).getText().toString().trim();
            ObvoMexClient.ProfileField field = field(key);
            if (text.isEmpty() && field != null && field.isRequired() && isRegistration) {
                throw new ErrorFilling(Collections.singletonList(
                        new InvalidData(context.getString(R.string.error_field_required, field.getLabel()))));
            }
            try {
                values.put(key, text);
            } catch (JSONException e) {
                throw new IllegalArgumentException(key, e);
            }
        }
        return values;
    }

    private ObvoMexClient.ProfileField field(String key) {
        for (ObvoMexClient.ProfileField field : fields()) if (field.getKey().equals(key)) return field;
        return null;
    }

    /**
     * "label: value" lines of the fields that have a value, under the profile header: all of
     * them on the user's own profile, the public ones on another's. The "view more" row shows
     * only when there is a line.
     */
    public void showDynamicFieldsOnProfile(boolean ownProfile, RelativeLayout viewMoreParent) {
        if (layout == null) return;
        layout.removeAllViews();
        for (ObvoMexClient.ProfileField field : fields()) {
            String value = value(field);
            if (StringUtils.isBlank(value) || !(ownProfile || field.isPublic_on_profile())) continue;
            TextView line = new TextView(context);
            line.setTag(field.getKey());
            line.setText(field.getLabel() + ": " + value);
            line.setPadding(0, AppUtils.getPxFromDip(context, 2), 0, AppUtils.getPxFromDip(context, 2));
            layout.addView(line);
        }
        if (viewMoreParent != null) viewMoreParent.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}

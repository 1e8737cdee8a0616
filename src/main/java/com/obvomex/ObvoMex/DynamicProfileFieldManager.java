package com.obvomex.ObvoMex;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The community's own profile fields (client "profile_fields"), beyond the standard ones: setUI
 * puts a labelled input for each into a layout (text, number, or a choice of options), filled
 * from the user's values; getFilledValues reads them back, key to value, and reports required
 * fields left blank to the request builder.
 */
public class DynamicProfileFieldManager {
    private final LinearLayout layout;
    private final Object user;
    private final Context context;
    private final boolean editable;
    private final boolean registration;
    private List<String> readOnlyValueKeys = new ArrayList<>();

    /**
     * @param editable     the inputs can be changed (false: values are shown only)
     * @param registration the fields are asked on the registration form (empty to start with)
     */
    public DynamicProfileFieldManager(LinearLayout layout, Object user, Context context, boolean editable, boolean registration) {
        this.layout = layout;
        this.user = user;
        this.context = context;
        this.editable = editable;
        this.registration = registration;
    }

    private static List<ObvoMexClient.DynamicProfileField> fields() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null || client.getProfile_fields() == null ? new ArrayList<ObvoMexClient.DynamicProfileField>() : client.getProfile_fields();
    }

    private String valueOf(String key) {
        if (!(user instanceof MainUser)) return null;
        Map<String, String> values = ((MainUser) user).getDynamicFields();
        return values == null ? null : values.get(key);
    }

    /** Keys whose values are shown but may not be changed. */
    public List<String> getReadOnlyValueKeys() {
        return readOnlyValueKeys;
    }

    public void setReadOnlyValueKeys(List<String> keys) {
        readOnlyValueKeys = keys == null ? new ArrayList<String>() : keys;
    }

    /** Puts one labelled input per field into the layout (the layout is emptied first). */
    public void setUI() {
        layout.removeAllViews();
        for (ObvoMexClient.DynamicProfileField field : fields()) {
            TextView label = new TextView(context);
            label.setText(field.isRequired() ? AppUtils.appendSuperScript(field.getLabel()) : field.getLabel());
            layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View input;
            String value = registration ? null : valueOf(field.getKey());
            if ("choice".equals(field.getType()) && field.getOptions() != null) {
                Spinner spinner = new Spinner(context);
                List<String> options = new ArrayList<>();
                options.add("");
                options.addAll(field.getOptions());
                spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, options));
                if (value != null && options.contains(value)) spinner.setSelection(options.indexOf(value));
                input = spinner;
            } else {
                EditText text = new EditText(context);
                text.setInputType("number".equals(field.getType()) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                text.setHint(field.getLabel());
                if (value != null) text.setText(value);
                input = text;
            }
            input.setTag(field.getKey());
            input.setEnabled(editable && !readOnlyValueKeys.contains(field.getKey()));
            layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The inputs' values, key to value (blank optional fields left out). A required field left
     * blank is reported to the builder, whose build() then fails.
     */
    public JSONObject getFilledValues(LinearLayout fieldsLayout, RequestBuilder.UserBuilder builder) {
        JSONObject values = new JSONObject();
        for (ObvoMexClient.DynamicProfileField field : fields()) {
            View input = fieldsLayout.findViewWithTag(field.getKey());
            if (input == null) continue;
            String value = input instanceof Spinner
                    ? String.valueOf(((Spinner) input).getSelectedItem())
                    : ((TextView) input).getText().toString().trim();
            if (StringUtils.isBlank(value) || "null".equals(value)) {
                if (field.isRequired() && builder != null) {
                    builder.addError(new InvalidData(Validator.ERROR_DYNAMIC_FIELD,
                            context.getString(R.string.error_message_fill_all_mendatory_fields)));
                }
                continue;
            }
            try {
                values.put(field.getKey(), value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(field.getKey(), e);
            }
        }
        return values;
    }

    /** Shows (or hides) the fields' values on a profile page. */
    public void showDynamicFieldsOnProfile(boolean show, android.widget.RelativeLayout container) {
        if (container != null) container.setVisibility(show && !fields().isEmpty() ? View.VISIBLE : View.GONE);
        if (show) setUI();
    }
}

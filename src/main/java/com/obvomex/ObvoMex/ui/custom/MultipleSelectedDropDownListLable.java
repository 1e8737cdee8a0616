package com.obvomex.ObvoMex.ui.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A form field that opens a chooser when tapped and shows the choice: a list of items (a
 * country, a state) given by setAllTags, the genders (the btnGender field) or a date (the
 * btnBirthdate field). It keeps what is shown (getDatePickerValve) apart from what is sent
 * (getRequestDatePickerValve).
 */
public class MultipleSelectedDropDownListLable extends AppCompatTextView implements View.OnClickListener {

    /**
     * Told when the user picks an item of the list.
     */
    public interface SingleObjectSelectionListener {
        void onDropDownObjectSelected(DropDownItem selectedObject);
    }

    private final List<DropDownItem> tags = new ArrayList<>();
    private DropDownItem selectedItem;
    private String displayValue;
    private String requestValue;
    private boolean disableClick;
    private SingleObjectSelectionListener selectionListener;

    public MultipleSelectedDropDownListLable(Context context) {
        this(context, null);
    }

    public MultipleSelectedDropDownListLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setHintText(CharSequence hint) {
        setHint(hint);
    }

    /**
     * The items to choose from (null for none); multiple is not used by the single-choice
     * fields of this app.
     */
    public void setAllTags(List<DropDownItem> items, boolean multiple) {
        tags.clear();
        if (items != null) tags.addAll(items);
    }

    public void setSingleObjectSelectionListener(SingleObjectSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSigleSelectionValue(DropDownItem item) {
        selectedItem = item;
        setText(item == null ? "" : item.getLabel());
    }

    public DropDownItem getSingleSelectionValue() {
        return selectedItem;
    }

    /**
     * Shows value and sends it as well.
     */
    public void setDatePickerValue(String value) {
        setDatePickerValue(value, value);
    }

    public void setDatePickerValue(String display, String request) {
        displayValue = display;
        requestValue = request;
        setText(display == null ? "" : display);
    }

    /**
     * The value as shown, "" when none is chosen.
     */
    public String getDatePickerValve() {
        return displayValue == null ? "" : displayValue;
    }

    /**
     * The value as sent, "" when none is chosen.
     */
    public String getRequestDatePickerValve() {
        return requestValue == null ? "" : requestValue;
    }

    public void setDisableClick(boolean disable) {
        this.disableClick = disable;
    }

    /**
     * The typeface of the shown value, from a font file in the app's assets.
     */
    public void setSingleValueLableFontType(String assetPath) {
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        } catch (RuntimeException e) {
            setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onClick(View v) {
        if (disableClick || !isClickable()) return;
        if (!tags.isEmpty()) {
            showItems();
        } else if (getId() == R.id.btnGender) {
            showGenders();
        } else if (getId() == R.id.btnBirthdate) {
            showDatePicker();
        }
    }

    private void showItems() {
        CharSequence[] labels = new CharSequence[tags.size()];
        int checked = -1;
        for (int i = 0; i < tags.size(); i++) {
            labels[i] = tags.get(i).getLabel();
            if (tags.get(i).equals(selectedItem)) checked = i;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    DropDownItem item = tags.get(which);
                    if (selectedItem != null) selectedItem.setSelected(false);
                    item.setSelected(true);
                    setSigleSelectionValue(item);
                    dialog.dismiss();
                    if (selectionListener != null) selectionListener.onDropDownObjectSelected(item);
                })
                .show();
    }

    private void showGenders() {
        final String[] labels = getResources().getStringArray(R.array.gender_labels);
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(getDatePickerValve())) checked = i;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    setDatePickerValue(labels[which]);
                    dialog.dismiss();
                })
                .show();
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Date current = DateUtils.parseRequestBirthDate(getRequestDatePickerValve());
        if (current != null) calendar.setTime(current);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            setDatePickerValue(DateUtils.displayBirthDate(picked.getTime()), DateUtils.formatRequestBirthDate(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}

package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.api.model.response.DropDownItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A label that opens a list of choices when tapped and shows the one chosen. Single selection
 * tells its listener the chosen item.
 */
public class MultipleSelectedDropDownListLable extends AppCompatTextView {

    /** Told the item chosen from the list. */
    public interface SingleObjectSelectionListener {
        void onDropDownObjectSelected(DropDownItem selectedObject);
    }

    private final List<DropDownItem> items = new ArrayList<>();
    private DropDownItem selected;
    private SingleObjectSelectionListener singleObjectSelectionListener;
    private CharSequence hintText;

    public MultipleSelectedDropDownListLable(Context context) {
        this(context, null);
    }

    public MultipleSelectedDropDownListLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showChoices());
    }

    /** The choices; with singleSelection the first item already selected becomes the value. */
    public void setAllTags(List<DropDownItem> tags, boolean singleSelection) {
        items.clear();
        items.addAll(tags);
        selected = null;
        for (DropDownItem item : items) {
            if (item.isSelected() && selected == null) selected = item;
        }
        showSelected();
    }

    public void setSigleSelectionValue(DropDownItem item) {
        for (DropDownItem each : items) each.setSelected(each == item);
        selected = item;
        showSelected();
    }

    public DropDownItem getSingleSelectionValue() {
        return selected;
    }

    public void setSingleObjectSelectionListener(SingleObjectSelectionListener listener) {
        this.singleObjectSelectionListener = listener;
    }

    public void setHintText(CharSequence hintText) {
        this.hintText = hintText;
        showSelected();
    }

    private void showSelected() {
        if (selected != null) setText(selected.getLabel());
        else setText(hintText);
    }

    private void showChoices() {
        if (items.isEmpty()) return;
        CharSequence[] labels = new CharSequence[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).getLabel();
            if (items.get(i) == selected) checked = i;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(hintText)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    setSigleSelectionValue(items.get(which));
                    if (singleObjectSelectionListener != null) singleObjectSelectionListener.onDropDownObjectSelected(selected);
                })
                .show();
    }
}

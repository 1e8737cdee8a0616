/*
 * Lists ObvoMexLocale entries as checkable rows for a ListView and turns a tap into the new chosen
 * locale. Tapping an unselected row marks that entry alone as selected in the shared list, stores
 * its language and country in SharedPref, redraws, and shows a toast naming the language. Tapping
 * the row that is already selected does nothing.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.ObvoMexLocale;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.List;

/**
 * The app's languages, the chosen one checked. Tapping another saves it as the app's locale
 * (SharedPref), which ObvoMexAppDelegate applies when the app next starts.
 */
public class LanguageAdapter extends BaseAdapter {

    private final Context context;
    private final List<ObvoMexLocale> localeList;
    private final boolean showSelection;

    /**
     * @param showSelection whether a chosen language is known, so its row is checked
     */
    public LanguageAdapter(Context context, List<ObvoMexLocale> localeList, boolean showSelection) {
        this.context = context;
        this.localeList = localeList;
        this.showSelection = showSelection;
    }

    @Override
    public int getCount() {
        return localeList.size();
    }

    @Override
    public ObvoMexLocale getItem(int position) {
        return localeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
        ObvoMexLocale locale = getItem(position);
        row.setText(locale.getDisplayLanguage());
        // Rows are checked only when showSelection is on; with it off, no row shows a tick even
        // though the entries keep their flags.
        row.setChecked(showSelection && locale.isSelected());
        // The listener is set on every getView, so a reused row reports its current position.
        row.setOnClickListener(v -> select(position));
        return row;
    }

    private void select(int position) {
        ObvoMexLocale chosen = getItem(position);
        if (chosen.isSelected()) return;
        // Compares by reference, so exactly the tapped entry ends up selected even if another
        // entry has equal fields.
        for (ObvoMexLocale locale : localeList) locale.setIsSelected(locale == chosen);
        SharedPref prefs = SharedPref.getInstance(context);
        prefs.setLocaleLanguage(chosen.getLanguage());
        prefs.setLocaleCountry(chosen.getCountry());
        notifyDataSetChanged();
        Toast.makeText(context, context.getString(R.string.text_language_applied_on_restart, chosen.getDisplayLanguage()), Toast.LENGTH_LONG).show();
    }
}

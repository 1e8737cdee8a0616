/*
 * Lists PopupItem titles in popup_item rows, reusing recycled views.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

import java.util.List;

/**
 * The rows of a popup menu (popup_item): each item's text.
 */
public class PopupAdapter extends ArrayAdapter<PopupItem> {

    public PopupAdapter(Context context, List<PopupItem> items) {
        // No layout resource is given because getView inflates popup_item itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text changes.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.popup_item, parent, false);
        ((TextView) view.findViewById(R.id.tv_popup_item)).setText(getItem(position).getTitle());
        return view;
    }
}

package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The fan wall's durations to pick from ("1 hour", "6 hours", ...), in white on the buy bar and
 * in the platform's drop-down rows.
 */
public class FanWallPurchaseTypesAdapter extends ArrayAdapter<String> {

    public FanWallPurchaseTypesAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) ((TextView) view).setTextColor(Color.WHITE);
        return view;
    }
}

/*
 * Gives the text view the Helvetica-Medium.ttf font through FontManager; the one-argument
 * constructor passes a null AttributeSet to the two-argument one.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * A text view in the app's Helvetica-Medium font.
 */
public class HelveticaMediumTextView extends AppCompatTextView {

    public HelveticaMediumTextView(Context context) {
        this(context, null);
    }

    public HelveticaMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) FontManager.setFont(context, "Helvetica-Medium.ttf", this);
    }
}

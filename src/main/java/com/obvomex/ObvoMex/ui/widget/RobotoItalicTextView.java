/*
 * Gives the text view the Roboto-Italic.ttf font through FontManager; the one-argument constructor
 * passes a null AttributeSet to the two-argument one.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * A text view in the app's Roboto-Italic font.
 */
public class RobotoItalicTextView extends AppCompatTextView {

    public RobotoItalicTextView(Context context) {
        this(context, null);
    }

    public RobotoItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) FontManager.setFont(context, "Roboto-Italic.ttf", this);
    }
}

/*
 * Gives the button the Roboto-Medium.ttf font through FontManager; the one-argument constructor
 * passes a null AttributeSet to the two-argument one.
 */
package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * A button in the app's medium font.
 */
public class BaseButtonTF extends AppCompatButton {

    public BaseButtonTF(Context context) {
        this(context, null);
    }

    public BaseButtonTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) FontManager.setFont(context, "Roboto-Medium.ttf", this);
    }
}

/*
 * Sets the Roboto-Bold.ttf typeface from FontManager.getTypeFace. Each of the three constructors
 * calls init after its superclass constructor, so the font is applied whichever constructor
 * inflation or code uses.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * A text view in Roboto Bold (assets/font/Roboto-Bold.ttf).
 */
public class RobotoBoldTextView extends AppCompatTextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        init();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Left out in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) setTypeface(FontManager.getTypeFace(getContext(), "Roboto-Bold.ttf"));
    }
}

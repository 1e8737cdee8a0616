package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * The app's button: its text in the app's medium font, without the all-caps of the platform's
 * buttons.
 */
public class ObvoMexButton extends AppCompatButton {

    public ObvoMexButton(Context context) {
        super(context);
        init(context);
    }

    public ObvoMexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObvoMexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setAllCaps(false);
        if (!isInEditMode()) FontManager.setFont(context, "Roboto-Medium.ttf", this);
    }
}

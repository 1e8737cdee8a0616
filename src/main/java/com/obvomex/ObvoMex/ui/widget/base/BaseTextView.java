/*
 * Sets the text size from the unit and size in the TextViewFont styleable when the view is
 * inflated with attributes. The one-argument constructor sets neither, so the view keeps its
 * default size.
 */
package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.R;

/**
 * A text view sized from its TextViewFont attributes, like the app's other base widgets: the size
 * (index 1) in the unit "dp" or "sp" (index 0); no size gives 16 dp.
 */
public class BaseTextView extends AppCompatTextView {

    private static final int DEFAULT_FONT_SIZE = 16;

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeFonts(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeFonts(context, attrs);
    }

    private void initializeFonts(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
        // A missing size reads as 0, which the code then treats as 16.
        int fontSize = array.getInteger(1, 0);
        String unit = array.getString(0);
        array.recycle();
        int size = fontSize == 0 ? DEFAULT_FONT_SIZE : fontSize;
        // An empty or absent unit means dp; any unit other than dp or sp sets no size at all.
        if (TextUtils.isEmpty(unit) || unit.equalsIgnoreCase("dp")) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        } else if (unit.equalsIgnoreCase("sp")) {
            // An sp unit without a size still falls back to dp: unit sp with size 0 gives 16 dp,
            // while size 14 gives 14 sp.
            setTextSize(fontSize == 0 ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}

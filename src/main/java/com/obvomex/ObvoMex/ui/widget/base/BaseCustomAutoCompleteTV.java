/*
 * Sets an autocomplete text field's text size from layout attributes when it is inflated from XML.
 * Both constructors that take an AttributeSet call initializeFonts, which reads a size and a unit
 * from the TextViewFont styleable and then calls setFontSizeInDp to apply them. The context-only
 * constructor does neither. Inside DiscussionActivityWithCardUi, a view whose id is not
 * message_text ignores its attributes and gets 16 dp.
 */
package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivityWithCardUi;
import com.obvomex.ObvoMex.ui.widget.CustomAutoCompleteTextView;

public class BaseCustomAutoCompleteTV extends CustomAutoCompleteTextView {

    private static final int DEFAULT_FONT_SIZE=16;
    private static final String IS_FONT_IN_DP="dp";
    private static final String IS_FONT_IN_SP="sp";
    private int fontSize=0;
    private String fontScaleModulus=IS_FONT_IN_DP;
    public BaseCustomAutoCompleteTV(Context context) {
        super(context);
    }

    public BaseCustomAutoCompleteTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeFonts(context,attrs);
    }

    public BaseCustomAutoCompleteTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeFonts(context,attrs);
    }
    private void initializeFonts(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
        if(getContext() instanceof DiscussionActivityWithCardUi && (getId() != com.obvomex.GoodIsTheNewCool.R.id.message_text)){
            //inside the discussion screen only message_text takes the font attributes
        }else {
            // Index 1 of the styleable is read as the size, with 0 when absent. Index 0 is read as
            // the unit name, and a missing or empty unit becomes dp.
            fontSize = array.getInteger(1, 0);
            fontScaleModulus = array.getString(0);
            if (TextUtils.isEmpty(array.getString(0))) {
                fontScaleModulus = IS_FONT_IN_DP;
            }
        }
        array.recycle();
        setFontSizeInDp();
    }

    /**
     * A size of 0 means none was given and yields 16 dp under either unit. Any other size uses dp
     * or sp as named, matched ignoring case. Any other unit string leaves the inherited size
     * unchanged.
     */
    private void setFontSizeInDp() {
        if(this.fontScaleModulus.equalsIgnoreCase(IS_FONT_IN_DP)){
            if(this.fontSize == 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FONT_SIZE);
            }else {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
            }
        }else if(this.fontScaleModulus.equalsIgnoreCase(IS_FONT_IN_SP)){
            if(this.fontSize == 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FONT_SIZE);
            }else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
            }
        }
    }
}

/*
 * Shows a follow toggle whose text, text colour and background tint all follow one checked flag.
 * setChecked stores the flag, repaints through showState and then refreshes the drawable state,
 * where onCreateDrawableState adds state_checked for state-list drawables. The constructor paints
 * the unchecked look once, because the flag starts false and setChecked skips unchanged values.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatButton;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A two-state button (follow / following): checked it reads "Following" in white on the primary
 * colour, unchecked "Follow" in the primary colour on white.
 */
public class CheckableButton extends AppCompatButton implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableButton(Context context) {
        this(context, null);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning on an unchanged value avoids resetting the text and retinting the background
        // on every call.
        if (this.checked == checked) return;
        this.checked = checked;
        showState();
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for state_checked, which mergeDrawableStates
        // writes into the returned array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }

    private void showState() {
        int primary = AppUtils.getObvomexPrimaryColorCms(getContext());
        setText(checked ? R.string.text_following_button : R.string.text_follow_button);
        setTextColor(checked ? getResources().getColor(android.R.color.white) : primary);
        // The tint is applied only when a background exists; the text and its colour change either
        // way.
        if (getBackground() != null) {
            AppUtils.changeDrawableColor(getBackground(), checked ? primary : getResources().getColor(android.R.color.white));
        }
    }
}

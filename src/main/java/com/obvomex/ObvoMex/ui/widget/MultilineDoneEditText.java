package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that wraps its text over several lines but whose Enter key is "Done": the keyboard
 * shows the Done action (a multi-line field normally gets a new-line key instead), and Enter from a
 * hardware keyboard runs that action rather than breaking the line.
 */
public class MultilineDoneEditText extends AppCompatEditText {

    public MultilineDoneEditText(Context context) {
        super(context);
    }

    public MultilineDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineDoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions &= ~EditorInfo.IME_MASK_ACTION;
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onEditorAction(EditorInfo.IME_ACTION_DONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

package com.obvomex.ObvoMex.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text that tells its listener the address tapped (instead of opening it itself).
 */
public class CustomClickableSpan extends ClickableSpan {

    /**
     * Told the address of the tapped link.
     */
    public interface OnClickListener {
        void onClick(String url);
    }

    private final String url;
    private final OnClickListener listener;

    public CustomClickableSpan(String url, OnClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(true);
    }
}

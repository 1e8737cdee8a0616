/*
 * Paints a filled disc under the picture through CircularImageView's drawBackground hook. That
 * hook runs inside the circular clip, before the image is drawn. Every constructor sets the disc
 * to transparent, so nothing shows until setFillColor.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round image view on a disc of a fill colour (transparent until setFillColor), e.g. an icon
 * on a coloured circle.
 */
public class CircleImageView extends CircularImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // Redraws so the new colour shows at once.
        invalidate();
    }


    @Override
    protected void drawBackground(Canvas canvas) {
        // The radius is half the shorter side. An 80×60 view gets a radius of 30 centred at (40,
        // 30), the same circle as the parent's clip.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, fillPaint);
    }
}

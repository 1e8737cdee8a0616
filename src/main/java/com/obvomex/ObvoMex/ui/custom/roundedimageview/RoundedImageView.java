/*
 * Clips drawing to a rounded rectangle spanning the whole view, then lets the normal image view
 * draw inside that clip.
 */
package com.obvomex.ObvoMex.ui.custom.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private int radius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius in pixels; 0 draws square corners. */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a radius of 0 or less no clip is set, so drawing is the same as a plain image
        // view's.
        if (radius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            // The path and rectangle are fields reused on every frame; resetting first keeps the
            // previous frame's shape from stacking onto this one.
            clip.reset();
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}

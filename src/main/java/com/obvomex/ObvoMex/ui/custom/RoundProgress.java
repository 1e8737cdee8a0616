/*
 * Draws a light full ring as a track and a darker arc over it, whose sweep is progress/max of 360
 * degrees starting at the top. setMax and setProgress store their value and invalidate, and onDraw
 * recomputes the geometry from the current size on every draw.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as an audio card plays: progress out of max, drawn clockwise from the top.
 */
public class RoundProgress extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long max = 100;
    private long progress;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, for example a 9px stroke on a 3x density screen.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.LTGRAY);
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(stroke);
        fill.setColor(Color.DKGRAY);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        // Clamped to the range 0..max, so the filled arc never sweeps more than one full turn.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the path, so insetting by half the stroke keeps the ring's outer
        // edge inside the view bounds.
        float inset = track.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, track);
        // -90 degrees is the top. For example, progress 25 of max 100 sweeps 90 degrees, to the 3
        // o'clock position. The max > 0 check avoids dividing by zero.
        if (max > 0) canvas.drawArc(oval, -90, 360f * progress / max, false, fill);
    }
}

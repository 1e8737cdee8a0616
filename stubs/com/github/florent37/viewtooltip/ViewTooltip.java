/*
 * Stand-in for florent37's ViewTooltip (not served): a small real tooltip, a PopupWindow holding
 * the custom view, shown below or above the anchor; a tap closes it when clickToHide is set, and
 * autoHide closes it after the given delay.
 */
package com.github.florent37.viewtooltip;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class ViewTooltip {

    public enum Position {LEFT, RIGHT, TOP, BOTTOM}

    public enum ALIGN {START, CENTER, END}

    public interface ListenerDisplay {
        void onDisplay(View view);
    }

    public interface ListenerHide {
        void onHide(View view);
    }

    private final View anchor;
    private View customView;
    private Position position = Position.TOP;
    private ALIGN align = ALIGN.CENTER;
    private boolean autoHide = true;
    private long autoHideDelay = 4000;
    private boolean clickToHide = true;
    private int corner = 0;
    private int color = 0xFFFFFFFF;
    private int borderColor = 0;
    private float borderWidth = 0;
    private int distance = 0;
    private ListenerDisplay listenerDisplay;
    private ListenerHide listenerHide;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.autoHideDelay = duration;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip customView(View view) {
        this.customView = view;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        this.align = align;
        return this;
    }

    /** Text settings apply to a text tooltip; with a custom view they are kept but unused. */
    public ViewTooltip textSize(int unit, float textSize) {
        // None of the text or shadow settings is stored here, so they change nothing, while the
        // library applies them to its text tooltip and its shadow.
        return this;
    }

    public ViewTooltip textColor(int color) {
        return this;
    }

    public ViewTooltip textTypeFace(Typeface typeface) {
        return this;
    }

    public ViewTooltip shadowColor(int color) {
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip distanceWithView(int distance) {
        this.distance = distance;
        return this;
    }

    public ViewTooltip border(int color, float width) {
        this.borderColor = color;
        this.borderWidth = width;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip onDisplay(ListenerDisplay listener) {
        this.listenerDisplay = listener;
        return this;
    }

    public ViewTooltip onHide(ListenerHide listener) {
        this.listenerHide = listener;
        return this;
    }

    public TooltipView show() {
        TooltipView view = new TooltipView(anchor.getContext(), this);
        view.show();
        return view;
    }

    /** The shown tooltip. */
    public static class TooltipView extends FrameLayout {
        private final ViewTooltip tooltip;
        private final PopupWindow window;
        private final Handler handler = new Handler(Looper.getMainLooper());

        TooltipView(Context context, ViewTooltip tooltip) {
            super(context);
            this.tooltip = tooltip;
            GradientDrawable background = new GradientDrawable();
            background.setColor(tooltip.color);
            background.setCornerRadius(tooltip.corner);
            if (tooltip.borderWidth > 0) background.setStroke((int) tooltip.borderWidth, tooltip.borderColor);
            setBackground(background);
            if (tooltip.customView != null) {
                if (tooltip.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tooltip.customView.getParent()).removeView(tooltip.customView);
                }
                addView(tooltip.customView);
            }
            window = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setOnDismissListener(() -> {
                if (tooltip.listenerHide != null) tooltip.listenerHide.onHide(this);
            });
            if (tooltip.clickToHide) setOnClickListener(v -> closeNow());
        }

        void show() {
            int gravity = tooltip.align == ALIGN.END ? Gravity.END : tooltip.align == ALIGN.START ? Gravity.START : Gravity.CENTER_HORIZONTAL;
            // TOP lifts the popup by twice the anchor's height plus distance, leaving the
            // tooltip's own height out, and LEFT and RIGHT take the below case, whereas the
            // library places those beside the anchor.
            int yOff = tooltip.position == Position.TOP ? -(tooltip.anchor.getHeight() * 2 + tooltip.distance) : tooltip.distance;
            window.showAsDropDown(tooltip.anchor, 0, yOff, gravity);
            if (tooltip.listenerDisplay != null) tooltip.listenerDisplay.onDisplay(this);
            if (tooltip.autoHide) handler.postDelayed(this::closeNow, tooltip.autoHideDelay);
        }

        public void closeNow() {
            handler.removeCallbacksAndMessages(null);
            if (window.isShowing()) window.dismiss();
        }
    }
}

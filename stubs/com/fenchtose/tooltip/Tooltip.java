// Stand-in for the fenchtose tooltip library (com.fenchtose:tooltip, not served): the content view
// in a popup above or below its anchor, closed by a tap outside when cancelable.
package com.fenchtose.tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Tooltip {
    private final PopupWindow popup;

    private Tooltip(PopupWindow popup) {
        this.popup = popup;
    }

    /** The pointer of the tooltip: width, height and colour (drawn by the library; kept for its callers). */
    public static class Tip {
        public Tip(int width, int height, int color) {
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position;
        private View content;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        /** position 1 shows the tooltip above the anchor, 3 below it. */
        public Builder anchor(View anchor, int position) {
            this.anchor = anchor;
            this.position = position;
            return this;
        }

        public Builder content(View content) {
            this.content = content;
            return this;
        }

        public Builder into(ViewGroup root) {
            return this;
        }

        public Builder withTip(Tip tip) {
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Tooltip show() {
            PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(cancelable);
            popup.setFocusable(cancelable);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int yOffset = position == 1 ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
            popup.showAsDropDown(anchor, 0, yOffset);
            return new Tooltip(popup);
        }
    }
}

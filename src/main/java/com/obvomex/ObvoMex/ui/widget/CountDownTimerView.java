package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.obvomex.CountdownClockInfo;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Locale;

/**
 * The countdown clock laid over the bottom of the home carousel: the clock's title and the days,
 * hours, minutes and seconds left, then its finished text.
 */
public class CountDownTimerView extends TextView {

    private CountDownTimer timer;

    public CountDownTimerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setVisibility(View.GONE);
    }

    /** Adds a clock at the bottom of the given carousel box and returns it. */
    public static CountDownTimerView attachToView(RelativeLayout parent) {
        CountDownTimerView view = new CountDownTimerView(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(view, params);
        return view;
    }

    /** Starts counting down to the clock's end; a missing clock hides the view. */
    public void updateCountDownClockInfo(final CountdownClockInfo info) {
        if (timer != null) timer.cancel();
        if (info == null) {
            setVisibility(View.GONE);
            return;
        }
        try {
            if (!StringUtils.isBlank(info.getText_color())) setTextColor(Color.parseColor(info.getText_color()));
            if (!StringUtils.isBlank(info.getBackground_color())) setBackgroundColor(Color.parseColor(info.getBackground_color()));
        } catch (IllegalArgumentException ignored) {
            // a colour the clock can't read keeps the default look
        }
        setVisibility(View.VISIBLE);
        long left = info.getEnd_time() - System.currentTimeMillis();
        if (left <= 0) {
            setText(info.getFinished_text());
            return;
        }
        show(info, left);
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(info, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setText(info.getFinished_text());
            }
        };
        timer.start();
    }

    private void show(CountdownClockInfo info, long millis) {
        long seconds = millis / 1000;
        String clock = String.format(Locale.US, "%dd %02d:%02d:%02d", seconds / 86400, (seconds / 3600) % 24,
                (seconds / 60) % 60, seconds % 60);
        setText(StringUtils.isBlank(info.getTitle()) ? clock : info.getTitle() + "  " + clock);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();
    }
}

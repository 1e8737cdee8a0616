package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countdown of a checkout: while the buyer goes through the checkout screens the products are
 * held for them for the community's lock time. Each screen hands it its timer views; when the time
 * runs out the holds are released and the buyer is told and taken out of the checkout.
 */
public class CountDownSingleton {

    private static CountDownSingleton instance;

    /** True once the countdown ran out by itself (not stopped by a finished or cancelled checkout). */
    public boolean timerSelfStop;

    private final List<String> heldPurchaseIds = new ArrayList<>();
    private boolean finishOnRelease;
    private boolean showProgressOnRelease;
    private CountDownTimer timer;
    private long remainingMillis;
    private boolean paymentRunning;
    private TextView tvTime;
    private LinearLayout llTimer;

    public static CountDownSingleton getInstance() {
        if (instance == null) instance = new CountDownSingleton();
        return instance;
    }

    /**
     * Starts a checkout of these holds (purchase ids); when the time runs out they are released
     * with the two options of UnBlockMerchandiseAsyncTask.
     */
    public void init(List<String> heldPurchaseIds, boolean finishOnRelease, boolean showProgressOnRelease) {
        cancelTimer();
        this.heldPurchaseIds.clear();
        this.heldPurchaseIds.addAll(heldPurchaseIds);
        this.finishOnRelease = finishOnRelease;
        this.showProgressOnRelease = showProgressOnRelease;
        timerSelfStop = false;
        paymentRunning = false;
        remainingMillis = 0;
    }

    public void startTimer(long millis) {
        cancelTimer();
        timerSelfStop = false;
        remainingMillis = millis;
        showRemaining();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                showRemaining();
            }

            @Override
            public void onFinish() {
                timer = null;
                remainingMillis = 0;
                timerSelfStop = true;
                showRemaining();
                releaseHolds(finishOnRelease, showProgressOnRelease);
                // A payment under way reports the time-up itself once it answers.
                if (!paymentRunning) showTimeUpDialog();
            }
        };
        timer.start();
    }

    /** Ends the countdown without a time-up; with releaseHolds the holds are given back too. */
    public void stopTimer(boolean releaseHolds) {
        cancelTimer();
        timerSelfStop = false;
        remainingMillis = 0;
        if (releaseHolds) releaseHolds(false, false);
        heldPurchaseIds.clear();
        showRemaining();
    }

    public boolean isRunning() {
        return timer != null;
    }

    public void setPaymentRunning(boolean paymentRunning) {
        this.paymentRunning = paymentRunning;
    }

    /** The screen now in front shows the countdown in these views. */
    public void setView(TextView tvTime, LinearLayout llTimer) {
        this.tvTime = tvTime;
        this.llTimer = llTimer;
        showRemaining();
    }

    /** Tells the buyer the hold ran out; OK leaves the checkout (result 5 closes the screens under it). */
    public void showTimeUpDialog() {
        final Activity activity = activityOf(tvTime != null ? tvTime : llTimer);
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) return;
        new ButtonDialogFragment.Builder(activity.getString(R.string.client_name), activity.getString(R.string.msg_checkout_time_up))
                .addButton("ok", activity.getString(R.string.button_ok))
                .setListener((tag, buttonId) -> {
                    activity.setResult(5);
                    activity.finish();
                })
                .showDialog((FragmentActivity) activity);
    }

    private void releaseHolds(boolean finish, boolean showProgress) {
        if (heldPurchaseIds.isEmpty()) return;
        Activity activity = activityOf(tvTime != null ? tvTime : llTimer);
        new UnBlockMerchandiseAsyncTask(new ArrayList<>(heldPurchaseIds),
                activity instanceof BaseActivity ? (BaseActivity) activity : null, finish, showProgress).execute();
        heldPurchaseIds.clear();
    }

    private void cancelTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    private void showRemaining() {
        if (tvTime == null) return;
        if (timer == null && !timerSelfStop) {
            if (llTimer != null) llTimer.setVisibility(View.GONE);
            return;
        }
        if (llTimer != null) llTimer.setVisibility(View.VISIBLE);
        long seconds = (remainingMillis + 999) / 1000;
        tvTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private static Activity activityOf(View view) {
        if (view == null) return null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

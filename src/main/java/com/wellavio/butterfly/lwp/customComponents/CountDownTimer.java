package com.wellavio.butterfly.lwp.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main looper like android.os.CountDownTimer: onTick every countDownInterval
 * ms, onFinish when the time is up. It can also be paused, keeping the time left, and resumed from
 * that time; cancel ends it with no further callbacks. A finished timer is ended as if cancelled,
 * so a pause and resume after onFinish do not run it again.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable so removeCallbacks finds the exact instance that was posted; a fresh
     * this::tick at each call need not match it.
     */
    private final Runnable tick = this::tick;

    private long stopTimeInFuture;
    private long millisLeft;
    private boolean cancelled = false;
    private boolean paused = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final CountDownTimer start() {
        return run(millisInFuture);
    }

    public final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public final void pause() {
        if (cancelled || paused)
            return;
        paused = true;
        // This can be zero or negative if the pause falls after the stop time but before the due
        // tick ran; resume then finishes at once through run.
        millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
    }

    public final void resume() {
        if (paused)
            run(millisLeft);
    }

    private CountDownTimer run(long millis) {
        // Clearing both flags lets start() run again after a cancel or after onFinish.
        cancelled = false;
        paused = false;
        handler.removeCallbacks(tick);
        if (millis <= 0) {
            cancelled = true;
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        // The task is posted with no delay, so the first onTick comes at once with the full time
        // left.
        handler.post(tick);
        return this;
    }

    private void tick() {
        long left = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (left <= 0) {
            // Marks the timer ended, so a later pause returns early and resume finds nothing
            // paused.
            cancelled = true;
            onFinish();
            return;
        }
        long tickStart = SystemClock.elapsedRealtime();
        onTick(left);
        // onTick may have cancelled or paused the timer
        if (cancelled || paused)
            return;
        long tickDuration = SystemClock.elapsedRealtime() - tickStart;
        long delay;
        if (left < countDownInterval) {
            // the last wait ends exactly at the stop time
            delay = Math.max(0, left - tickDuration);
        } else {
            delay = countDownInterval - tickDuration;
            // If onTick overran, whole missed intervals are skipped so ticks stay on the interval
            // grid: interval 1000, onTick took 2300, delay -1300 becomes 700.
            while (delay < 0)
                delay += countDownInterval;
        }
        handler.postDelayed(tick, delay);
    }
}

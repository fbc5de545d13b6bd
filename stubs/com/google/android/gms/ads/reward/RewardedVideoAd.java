/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
 * only what this app calls. No network: a load is answered later on the main looper with a
 * placeholder ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * The video plays through (opened, started, closed) without a reward, like an unpaid purchase,
 * unless a test turns rewards on with setRewarding(true); nothing in the app does.
 */
public class RewardedVideoAd {
    private static boolean rewarding = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public static void setRewarding(boolean on) {
        rewarding = on;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds here; the real ad can call onRewardedVideoAdFailedToLoad instead.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        handler.post(() -> {
            loaded = true;
            if (listener != null)
                listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(() -> {
            if (listener == null)
                return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            if (rewarding) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
            }
            listener.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** A destroyed ad is no longer loaded. */
    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}

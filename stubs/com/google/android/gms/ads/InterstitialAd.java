/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
 * only what this app calls. No network: a load is answered later on the main looper with a
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * show() reports opened, then closed, as if the user closed the ad at once; a shown ad is no
 * longer loaded. Loads find an ad unless a test calls setFilling(false); then they fail with
 * the no-fill code 3.
 */
public class InterstitialAd {
    private static boolean filling = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded, loading;

    public InterstitialAd(Context context) {
    }

    public static void setFilling(boolean on) {
        filling = on;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A missing ad unit id goes unchecked in this stub; the real InterstitialAd throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        handler.post(() -> {
            loading = false;
            loaded = filling;
            if (adListener == null)
                return;
            if (filling)
                adListener.onAdLoaded();
            else
                adListener.onAdFailedToLoad(3);
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
 * only what this app calls. No network: a load is answered later on the main looper with a
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner: a grey strip that reads "Ad" once loaded; a tap on it then reports onAdOpened.
 */
public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Size and unit id go unchecked; the real AdView throws IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            setText("Ad");
            setPadding(48, 24, 48, 24);
            setOnClickListener(view -> {
                if (adListener != null)
                    adListener.onAdOpened();
            });
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}

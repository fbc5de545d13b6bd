/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
 * only what this app calls. No network: a load is answered later on the main looper with a
 * placeholder ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
 * only what this app calls. No network: a load is answered later on the main looper with a
 * placeholder ad.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Shows the privacy policy, with clickable links in two text views, and routes the back action
 * through the ad controller. On back, if the controller agrees to show an ad, a holder view is
 * shown while a timer waits the configured loading time, and then the ad is shown. In that case
 * the activity finishes only when onInterstitialClose fires; otherwise it finishes straight away.
 */
package com.wellavio.butterfly.lwp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

public class PrivacyPolicyActivity extends Activity implements AppAdsController.AdManagerListener {

    RelativeLayout adHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Makes a new controller on each create and registers this screen as the listener, which
        // is why MainMenuActivity registers itself again on resume.
        new AppAdsController(this, false);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(this);
        adHolder = findViewById(R.id.adHolder);
        TextView privacyPolicy_txtView = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes the links in both text views respond to taps.
        privacyPolicy_txtView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyPolicyLink_txtView = findViewById(R.id.txtPrivacyPolicyLink);
        privacyPolicyLink_txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so finish(), here or in onInterstitialClose, is the only way a back
        // press leaves this screen.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            // The 400 ms ticks do nothing; only onFinish acts, after loading_ads_time
            // milliseconds.
            new CountDownTimer(getResources().getInteger(R.integer.loading_ads_time), 400) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    adHolder.setVisibility(View.GONE);
                    // The instance is checked again at the end of the wait before the ad is shown.
                    if (AppAdsController.getInstance() != null)
                        AppAdsController.getInstance().showAdNow(getString(R.string.Ad));
                }
            }.start();
        } else
            finish();
    }

    /**
     * default method
     * called whenever the application closed temporarily (minimizing ,,, showing dialog )
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so the static flag follows this screen's
        // foreground state.
        AppAdsController.inApp = false;

    }

    /**
     * default method
     * called whenever app comes back to main screen
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppAdsController.inApp = true;
    }

    @Override
    public void onBannerClicked() {
    }

    @Override
    public void onBannerFailedToLoad() {
    }

    @Override
    public void onBannerLoaded() {
    }

    @Override
    public void onInterstitialLoaded(String actionID) {

    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Any interstitial that closes finishes this screen, whatever its action ID.
        finish();
    }

    @Override
    public void onInterstitialShow(String actionID) {
    }

    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
    }

    @Override
    public void onRewardedVideoEnds(String actionID, boolean rewarded) {
    }
}

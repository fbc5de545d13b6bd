package com.wellavio.butterfly.lwp.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

public class LoadingActivity extends Activity implements AppAdsController.AdManagerListener {


    /**
     * if true = show start ad
     * if false = don't show start ad
     * default value = true
     */
    boolean showAppStart = true;
    /**
     * the total time to display the loading screen
     */
    long loadingTime;
    /**
     * the remaining loading time, used by the second timer
     */
    long remainingLoadingTime;

    /**
     * image back ground
     */
    ImageView bgApp;
    /**
     * progress bar
     */
    ProgressBar progressBar;
    /**
     * the time used for progressBar and loading screen
     * need to update every tick
     */
    int progress;

    /**
     * special timer used to mimic loading screen
     */
    CountDownTimer mCountDownTimer, mCountDownTimerSecond = null;

    /**
     * true once the timer was paused and has to be resumed
     */
    boolean resumeCounter = false;

    /**
     * this variable to check of ad loaded
     */
    boolean startAdLoaded;

    /**
     * Initialization of Loading Screen
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // A new controller is created each time this screen starts, built from the application
        // context so it does not hold this activity.
        new AppAdsController(getApplicationContext(), true);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(this);
        /**
         * notify that start ad not loaded yet
         */
        startAdLoaded = false;
        /** initialize loading screen */
        initLoading();
        ObjectAnimator.ofFloat(bgApp, "alpha", 0f, 1f).setDuration(2000).start();
        /** set the initial lock state of the predefined icons */
        lockSpecialIcons();
    }

    /**
     * method sets the lock state of the predefined icons not handled yet
     */
    private void lockSpecialIcons() {
        SharedPreferences spefLock = getSharedPreferences(getString(R.string.shared_pef_lock_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spefLock.edit();
        int num_of_locked = spefLock.getInt(getString(R.string.shared_pef_lock_num_locked), 0);

        // Only indices from the stored count up to the predefined total are visited, so icons
        // written on an earlier launch keep their state; of these, only those below
        // num_of_unlocked are written as unlocked.
        for (int i = num_of_locked; i < getResources().getInteger(R.integer.number_of_predefined_icons); ++i) {
            if (i < getResources().getInteger(R.integer.num_of_unlocked))
                editor.putBoolean(getString(R.string.predefined_prefix_) + i, false);
        }

        // Storing the total marks every current icon as handled; adding icons later makes the loop
        // touch only the new ones.
        editor.putInt(getString(R.string.shared_pef_lock_num_locked), getResources().getInteger(R.integer.number_of_predefined_icons));
        editor.apply();
    }

    /**
     * default method
     * called whenever app comes back to main screen
     * used to resume timer if it was paused
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            /**
             * notify that we in app
             */
            AppAdsController.inApp = true;
            /**
             * resume counter if it's paused; a second timer already started goes on
             */
            if (showAppStart && resumeCounter) {
                if (mCountDownTimerSecond != null) {
                    mCountDownTimerSecond.resume();
                } else {
                    mCountDownTimer.cancel();
                    startSecondTimer();
                }
            } else {
                if (mCountDownTimer != null) {
                    if (resumeCounter)
                        mCountDownTimer.resume();
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * this method used to activate a second timer if start ad not loaded yet
     * this timer mimic the start ad loading
     */
    private void startSecondTimer() {
        //Timer
        mCountDownTimerSecond = new CountDownTimer(remainingLoadingTime, 250) {
            public void onTick(long millisUntilFinished) {
                // With the 250 ms tick this test holds once at least 3000 ms have run, so a start
                // ad loaded after that point is shown at once instead of waiting for the timer to
                // end.
                if ((loadingTime - millisUntilFinished) <= (loadingTime - 3000)) {
                    if (startAdLoaded)
                        showStartAd();
                }
                // Progress counts up by the tick interval rather than from millisUntilFinished, so
                // the bar can lag; the last ticks below 500 ms snap it to the full loading time.
                progress += 250;
                progressBar.setProgress(progress);
                if (millisUntilFinished < 500)
                    progressBar.setProgress((int) loadingTime);
            }

            public void onFinish() {
                if (AppAdsController.getInstance() != null)
                    if (!AppAdsController.getInstance().showStartAd(LoadingActivity.this)) {
                        showAppStart = false;
                        mCountDownTimerSecond = null;
                        startMain();
                    }
            }
        }.start();
    }

    /**
     * Initialization Of loading screen
     */
    private void initLoading() {
        /**
         * the loading time depends on whether the app has ads
         */
        showAppStart = true;
        if(getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")){
            loadingTime = getResources().getInteger(R.integer.loadingTimeHasAds);
            remainingLoadingTime = getResources().getInteger(R.integer.loadingTimeHasAds);
        }else{
            loadingTime = getResources().getInteger(R.integer.loadingTimeNoAds);
            remainingLoadingTime = getResources().getInteger(R.integer.loadingTimeNoAds);
        }
        bgApp = findViewById(R.id.bgApp);
        progressBar = findViewById(R.id.progressBarLoading);
        progressBar.setMax((int) loadingTime);
        //Timer
        mCountDownTimer = new CountDownTimer(loadingTime, 250) {
            public void onTick(long millisUntilFinished) {
                remainingLoadingTime = millisUntilFinished;
                // Same 3000 ms rule as the second timer: for a 6000 ms loading time the ad may
                // show from the tick where 3000 ms or less remain.
                if ((loadingTime - millisUntilFinished) <= (loadingTime - 3000)) {
                    if (startAdLoaded)
                        showStartAd();
                }
                // Keeps at least 2000 ms for the second timer, so a resume near the end still
                // gives the ad a short window before onFinish.
                if (remainingLoadingTime < 2000) remainingLoadingTime = 2000;
                progress += 250;
                progressBar.setProgress(progress);
                if (millisUntilFinished < 500)
                    progressBar.setProgress((int) loadingTime);
            }

            public void onFinish() {
                if (AppAdsController.getInstance() != null) {
                    if (!AppAdsController.getInstance().showStartAd(LoadingActivity.this)) {
                        showAppStart = false;
                        mCountDownTimer = null;
                        startMain();
                    }
                }
            }
        }.start();
    }

    /**
     * default method
     * called whenever the application closed temporarily (minimizing ,,, showing dialog )
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppAdsController.inApp = false;
        /** pause timers if running */
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
        if (mCountDownTimerSecond != null)
            mCountDownTimerSecond.pause();
    }

    /**
     * Empty so back cannot leave the loading screen while timers or the start ad are pending.
     */
    @Override
    public void onBackPressed() {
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
        // Only the start ad counts; other interstitials loading here do not end the wait.
        if (actionID.equalsIgnoreCase(getString(R.string.StartAd))) {
            /**
             * notify that start ad loaded successfully
             */
            startAdLoaded = true;
        }
    }

    private void startMain() {
        startActivity(new Intent(LoadingActivity.this, MainMenuActivity.class));
        finish();
    }

    /**
     * Any interstitial closing here leads on to the main menu.
     */
    @Override
    public void onInterstitialClose(String actionID) {
        startMain();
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

    /**
     * show start ad and set timers
     */
    private void showStartAd() {
        // Both timers are cancelled first so neither can reach onFinish and open the main menu a
        // second time while the ad is on screen.
        if (AppAdsController.getInstance() != null) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (mCountDownTimerSecond != null) {
                mCountDownTimerSecond.cancel();
                mCountDownTimerSecond = null;
            }
            if(getResources().getString(R.string.hasAds).equalsIgnoreCase("yes"))
                progressBar.setProgress(getResources().getInteger(R.integer.loadingTimeHasAds));
            else
                progressBar.setProgress(getResources().getInteger(R.integer.loadingTimeNoAds));
            // Cleared so a later onResume does not restart a timer after the ad has taken over.
            resumeCounter = false;
            /**
             * show loading ad
             */
            AppAdsController.getInstance().showStartAd(this);
        }
    }
}

/*
 * Wraps the Google Mobile Ads SDK in one app-wide controller that serves an app-open ad, indexed
 * interstitials, banners, native ads and rewarded videos, all switched off unless the hasAds
 * string resource equals "yes". Construction stores the controller in a static field and starts
 * either the app-open ad or the interstitial set; later calls reach it through getInstance.
 * Interstitials are built and loaded together by initAllAds, which does its setup once, either
 * right away or after the app-open ad fails or closes. A caller asks showAd whether a placement is
 * due and, on true, calls showAdNow to display it. SDK callbacks clear the shared showing and
 * loading flags and report events through the single AdManagerListener.
 */
package com.wellavio.butterfly.lwp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all ad state for the process. Placement strings passed to showAd and showAdNow are decimal
 * indexes into the interstitialArrayAM and fireRate resource arrays.
 */
public class AppAdsController {



    /**
     * Gate checked by showStartAd, showAd, showAdNow and showAdReward. The constructor sets it
     * true and nothing in this class clears it.
     */
    public static boolean inApp;
    /**
     * Set by the first constructor call and cleared by exitApp. While it is non-null, further
     * constructions return at once without setting up their own fields.
     */
    public static AppAdsController instance;

    //====================== GENERAL VARIABLES =======================//
    private Context mContext;
    /**
     * Shared across all interstitial placements: it is set when a reload starts from showAd or
     * onAdClosed, and either load callback, success or failure, resets it.
     */
    private boolean startedLoading = false;
    /**
     * interstitialIsShow is set when showAd approves a placement and cleared when that
     * interstitial closes; while it is true, showAd counts no signals. isAllAdsInit makes
     * initAllAds run its setup only once.
     */
    private boolean interstitialIsShow = false, isAllAdsInit = false;
    /**
     * Queue of native ads handed out front-first by getNativeAd.
     */
    private ArrayList<UnifiedNativeAd> arrayNativeAd;
    /**
     * One request built in the constructor and reused for app-open, interstitial and banner loads.
     */
    private AdRequest adRequest;


    //========================== AM Variables ========================//
    private String[] placementsAM;
    /**
     * Parallel to placementsAM: entry i is the decimal count of showAd signals after which
     * placement i is offered.
     */
    private String[] fireRates;

    //======================== Num counters =========================//
 private int[] fireRateCounter;

    //========================= All Arrays ==========================//
 private List<InterstitialAd> amInterstitialAds;
    //===================== Starting  Ad ====================//
    private AppOpenAd mAppOpenAd;


    //============================ Listeners ==========================//
    private AdManagerListener adManagerListener;
    /**
     * Created lazily once and attached to the rewarded video instance, so its reward flag carries
     * over from a video's start to its close.
     */
    private AdMobRewardedVideoListener rewardedAdMobVideoListener;

    //============================ ADS  ==========================//
    private RewardedVideoAd mRewardedAdMobVideoAd = null;

    //============================= Start ==========================//
    public interface AdManagerListener {


        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();


        /**
         * placement is the StartAd string for the app-open ad; interstitial callbacks in this
         * class pass their index as text.
         */
        void onInterstitialLoaded(String placement);

        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();
        /**
         * rewarded is true only if onRewarded fired after the most recent video start.
         */
        void onRewardedVideoEnds(String placement, boolean rewarded);
    }

    //============================== App Init ==========================//

    public AppAdsController(Context mContext, boolean isStarting) {
        // A second controller created while one exists keeps null fields, so callers should reach
        // the live controller through getInstance.
        if (instance != null)
            return;
        //Init Array

        adRequest = new AdRequest.Builder().build();
        instance = this;
        arrayNativeAd = new ArrayList<>();
        this.mContext = mContext;
        try {
            // The ads SDK starts only when hasAds is "yes" and the app ID string is non-empty. A
            // missing resource is printed and construction continues.
            if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {
                //Start AM
                if (mContext.getString(R.string.AdMobAppID).length() > 0)
                    MobileAds.initialize(mContext, mContext.getString(R.string.AdMobAppID));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Both arrays are read whatever the hasAds value, so these resources must exist; a missing
        // one throws here.
        placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);
        fireRates = mContext.getResources().getStringArray(R.array.fireRate);
        inApp = true;

        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {
            // With isStarting, the interstitials wait for the app-open ad to finish; otherwise
            // they are set up immediately.
            if (isStarting)
                loadAppOpen();
            else
                initAllAds();
        }


    }

    //========================= Methods ============================//
    public void setAdManagerListener(AdManagerListener l) {
        adManagerListener = l;
    }

    public static AppAdsController getInstance() {
        return instance;
    }


    //================================================================//
    //===================== START APP  AD  ==================+
    //================================================================//

    private void loadAppOpen() {

        // Each way the app-open ad can end, a failed show or a dismissal, hands over to
        // initAllAds, so interstitials start loading only after the start ad is done.
        final FullScreenContentCallback fullScreenContentCallback=new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.v("INTERSTITIAL_IS","onInterstitialAdShowFailed "+adError.getMessage());
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                initAllAds();
                // With the reference cleared, showStartAd returns false from then on.
                mAppOpenAd = null;

            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.v("INTERSTITIAL_IS", "onInterstitialAdOpened");
                if (adManagerListener != null)
                    adManagerListener.onInterstitialShow(mContext.getString(R.string.StartAd));
                // Called when fullscreen content is shown.

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.v("INTERSTITIAL_IS", "onInterstitialAdClosed");
                initAllAds();
                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(mContext.getString(R.string.StartAd));
                // Called when fullscreen content is dismissed.

            }
        };
        // Loads a portrait app-open ad. On success it is kept for showStartAd and the listener is
        // told with the StartAd placement; on failure interstitial setup begins instead.
        AppOpenAd.load(mContext,mContext.getString(R.string.appOpenAM), adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        super.onAdLoaded(appOpenAd);
                        mAppOpenAd=appOpenAd;
                        mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.v("INTERSTITIAL_IS", "onInterstitialAdReady");
                        if (adManagerListener != null)
                            adManagerListener.onInterstitialLoaded(mContext.getString(R.string.StartAd));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.v("INTERSTITIAL_IS", "onInterstitialAdLoadFailed "+loadAdError.getMessage());
                        initAllAds();
                        mAppOpenAd=null;

                    }
                });
            }

    //========================= Loading Interstitial =========================//
    void initAllAds() {
        // Initiate all ads only once when the app is open
        if (!isAllAdsInit) {
            // The flag is set before any work, so calls from showAd and from the app-open
            // callbacks after the first one do nothing.
            isAllAdsInit = true;

            amInterstitialAds = new ArrayList<>();

            //================ FireRate Counter=========================//
            fireRateCounter = new int[placementsAM.length];

            // init All AM

            for (int i = 0; i < placementsAM.length; i++) {
                // Each InterstitialAd's listener captures its index i, which is how open and close
                // events are reported with the matching placement.
                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));
                fireRateCounter[i] = 0;

            }

            // Starts the first load of every placement as soon as they are all created.
            loadAds();
        }


    }

    void loadAds() {


        // The loop expects amInterstitialAds to hold one entry per placementsAM entry, which
        // initAllAds sets up before calling this method.
        for (int i = 0; i < placementsAM.length; i++) {
            // Load unless the AM Interstitial is both loaded and loading
            if (!amInterstitialAds.get(i).isLoaded() || !amInterstitialAds.get(i).isLoading())
                amInterstitialAds.get(i).loadAd(adRequest);

        }


    }

    //============================ Show START AD ====================//
    public boolean showStartAd(Activity activity) {
        // Returns true only when a loaded app-open ad was handed to show; on false the caller can
        // go on without waiting.
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes") && inApp) {
            if (mAppOpenAd != null) {
                mAppOpenAd.show(activity);
                return true;
            }



            }

        return false;

    }

    //============================ get Ad After Number of Signals ====================//
    public boolean showAd(String placement) {
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes") && inApp) {
            if (isAllAdsInit) {
                if (!interstitialIsShow) {
                    // Precondition: placement parses as an int that is a valid index into both
                    // placementsAM and fireRates; otherwise parseInt or the array access throws.
                    int index = Integer.parseInt(placement);

                    // Count this signal and get the fire rate
                    fireRateCounter[index]++;
                    int fRate = Integer.parseInt(fireRates[index]);

                    // Check if it is time to show an ad
                    if (fRate == fireRateCounter[index]) {

                        // reset The counter
                        fireRateCounter[index] = 0;

                        // Check first for AM ad

                        if (amInterstitialAds.get(index).isLoaded()) {
                            // Returning true displays nothing by itself. The caller then calls
                            // showAdNow with the same placement, which shows the ad only while
                            // this flag is set.
                            interstitialIsShow = true;

                            return true;
                        } else if (!startedLoading) {

                            // startedLoading is shared by all placements. After one reload begins
                            // here, other placements are not reloaded from this path until a load
                            // ends, loaded or failed, and clears the flag.
                            startedLoading = true;

                            // The due signal is spent even when nothing is loaded: the counter has
                            // already been reset, so the next chance comes after another full
                            // fire-rate cycle.
                            amInterstitialAds.get(index).loadAd(adRequest);

                        }
                    }
                }
            } else {
                // Signals that arrive before setup are not counted; this call only starts the
                // interstitials.
                initAllAds();
            }
        }
        return false;
    }

    // Show Ad No Matter what counter is
    public void showAdNow(String placement) {
        // Shows only after showAd has approved a placement and the ad is still loaded. Parsing
        // happens before the hasAds check, so a bad placement throws even with ads off.
        int index = Integer.parseInt(placement);

        // Check first for AM ad
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes") && inApp)
            if (interstitialIsShow) {

                if (amInterstitialAds.get(index).isLoaded()) {

                    amInterstitialAds.get(index).show();
                }
            }
    }


    //================================================================//
    //=================== ADMOB INTERSTITIALS ========================//
    //================================================================//

    private InterstitialAd initAMInterstitial(final String placement, final int index) {
        // The placement string is the ad unit ID from interstitialArrayAM, while index is what the
        // listener callbacks report.
        InterstitialAd interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(placement);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adManagerListener != null)
                    adManagerListener.onInterstitialShow(String.valueOf(index));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
                // A finished load clears the shared load flag, as a failed one does.
                startedLoading = false;

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.v("INTERSTITIAL_AM", "Failed " + errorCode);
                startedLoading = false;

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing the flag lets showAd count signals again for every placement.
                interstitialIsShow = false;

                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(String.valueOf(index));

                // check first if it's still loading
                if (!(amInterstitialAds.get(index).isLoading() && amInterstitialAds.get(index).isLoaded())) {
                    startedLoading = true;
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }
        });

        return interstitial;
    }


    //=================================================================//
    //========================= ADMOB BANNER ==========================//
    //=================================================================//
    public AdView getBanner(Activity activity) {

        // The view is returned even when ads are off, just without size, unit or request, so the
        // caller can add it in either case.
        AdView amBannerView = new AdView(activity);
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {

            amBannerView.setAdSize(AdSize.SMART_BANNER);
            amBannerView.setAdUnitId(activity.getResources().getString(R.string.bannerAM));

            // These callbacks use adManagerListener directly, so setAdManagerListener must have
            // been called before a banner is requested.
            amBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdClicked();
                    adManagerListener.onBannerClicked();


                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v("BANNER_AM", "onAdFailedToLoad" + errorCode);
                    adManagerListener.onBannerFailedToLoad();

                }


                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("BANNER_AM", "onAdLoaded");
                    adManagerListener.onBannerLoaded();
                }
            });

            // adRequest is built in the constructor; the else branch only rebuilds it if it is
            // null at this point.
            if (adRequest != null)
                amBannerView.loadAd(adRequest);
            else {
                adRequest = new AdRequest.Builder().build();

                amBannerView.loadAd(adRequest);
            }


        }
        return amBannerView;

    }

    //============================================================================//
    //======================== AdMob Native Ad ================================//
    //============================================================================//


    public void getNativeAd() {
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {

            // An empty queue starts a fresh load whose ad goes straight to the listener; otherwise
            // the oldest queued ad is removed and delivered without a new request. Either way a
            // listener must be set.
            if (arrayNativeAd.isEmpty()) {
                createNativeAd();
            } else {
                adManagerListener.onNativeLoaded(arrayNativeAd.remove(0));
            }
        }

    }


    private void createNativeAd() {
        // Each call builds a new loader with AdChoices in the top-right corner and its own
        // request. Load failures are only logged, so the listener hears nothing in that case.
        AdLoader adLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.nativeAM)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                adManagerListener.onNativeLoaded(unifiedNativeAd);

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build())
                .withAdListener(new AdListener() {


                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adManagerListener.onNativeClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        Log.v("NATIVE_ADMOB: ", String.valueOf(errorCode));
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }


    //============================================================================//
    //================================= ADMOB REWARD =============================//
    //============================================================================//

    public void initLoadAdMobRewardAds(Activity activity) {
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {


            // AdMob loading

            if (rewardedAdMobVideoListener == null)

                rewardedAdMobVideoListener = new AdMobRewardedVideoListener();


            if (mRewardedAdMobVideoAd == null) {
                // The rewarded instance is created and its first load started only on the first
                // call; later calls change nothing, including which activity is used.
                mRewardedAdMobVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                mRewardedAdMobVideoAd.setRewardedVideoAdListener(rewardedAdMobVideoListener);
                loadAdMobRewardedVideoAd();
            }

        }
    }

    private void loadAdMobRewardedVideoAd() {
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {


            // Needs mRewardedAdMobVideoAd to be non-null, which holds for both callers:
            // initLoadAdMobRewardAds after assigning it, and the listener attached to it. An ad
            // that is already loaded is not requested again.
            if (!mRewardedAdMobVideoAd.isLoaded())
                mRewardedAdMobVideoAd.loadAd(mContext.getString(R.string.rewardedVideoAM), new AdRequest.Builder().build());

        }
    }

    public boolean showAdReward() {
        // Returns true only when the video was loaded and show was called; the outcome arrives
        // later through onRewardedVideoEnds.
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes") && inApp)
            if (mRewardedAdMobVideoAd != null)
                if (isAdMobRewardLoaded()) {
                    mRewardedAdMobVideoAd.show();
                    return true;
                }
        return false;
    }

    private boolean isAdMobRewardLoaded() {
        if (mContext.getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")) {
            if (mRewardedAdMobVideoAd != null)
                return mRewardedAdMobVideoAd.isLoaded();
        }
        return false;
    }

    //================================= REWARD AD LISTENER FOR ADMOB =======================//

    private class AdMobRewardedVideoListener implements RewardedVideoAdListener {

        /**
         * Tracks whether the current video earned a reward: reset on start, set by onRewarded and
         * read on close.
         */
        boolean reward = false;

        @Override
        public void onRewarded(RewardItem rewardItem) {

            this.reward = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

            if (!reward) {
                if (adManagerListener != null)
                    adManagerListener.onRewardedVideoEnds(mContext.getResources().getString(R.string.RewardVideo), reward);

            } else {
                if (adManagerListener != null)
                    adManagerListener.onRewardedVideoEnds(mContext.getResources().getString(R.string.RewardVideo), reward);
            }

            // After reporting, a new video is requested so that the next showAdReward can succeed.
            loadAdMobRewardedVideoAd();

        }

        /**
         * The timer's onFinish requests another load and its onTick does nothing, so each load
         * failure schedules a retry.
         */
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

            // Retry loading after a delay
            new CountDownTimer(60000, 30000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    loadAdMobRewardedVideoAd();
                }
            }.start();

        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {
            // Clearing the flag here keeps a reward from an earlier video from counting for this
            // one.
            reward = false;

        }

    }

    //================================= Exit and destroy ==================================//
    public void exitApp(Activity activity) {

        // Clearing the static reference lets a later constructor build a fresh controller; the
        // static inApp keeps its value.
        instance=null;
        if (mRewardedAdMobVideoAd != null) {
            mRewardedAdMobVideoAd.destroy(activity);
        }


    }

    /**
     * Pause, Resume and Destroy forward the activity lifecycle to the rewarded video only, and do
     * nothing before initLoadAdMobRewardAds has run.
     */
    public void Pause(Activity activity) {
        // AdMob

        if (mRewardedAdMobVideoAd != null) {
            mRewardedAdMobVideoAd.pause(activity);
        }

    }

    public void Resume(Activity activity) {

        // AdMob

        if (mRewardedAdMobVideoAd != null) {
            mRewardedAdMobVideoAd.resume(activity);
        }

    }

    public void Destroy(Activity activity) {
        // AdMob

        if (mRewardedAdMobVideoAd != null) {
            mRewardedAdMobVideoAd.destroy(activity);
        }
    }

}

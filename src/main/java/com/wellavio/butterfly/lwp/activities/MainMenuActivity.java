/*
 * Runs the main menu. Three buttons open the predefined, custom and random icon screens for a
 * result, a fourth opens the channel link, and a privacy-policy button opens that screen. When one
 * of those screens returns, a counter kept in its own preferences file decides whether to launch
 * the Play in-app review flow, using a ReviewInfo requested once in onCreate. The activity
 * registers itself as AppAdsController's listener in onCreate and again in onResume, so ad
 * callbacks come back here after another screen has taken them. A loaded native ad replaces the
 * banner, and onDestroy resets the exit flag and destroys the banner.
 */
package com.wellavio.butterfly.lwp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.create_activities.IconBGActivity;
import com.wellavio.butterfly.lwp.helpers.ImageManipulator;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

/**
 * The Main menu of the app
 */
public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener, AppAdsController.AdManagerListener {

    /**
     * Static flag read and cleared in onActivityResult. When it is true the review check runs
     * whatever the result code or request code; it is cleared before the predefined and random
     * screens are launched.
     */
    public static boolean IN_APP_REVIEW = false;
    ImageView predefinedBtn, customizeBtn, randomBtn, moreAppsBtn;
    SharedPreferences.Editor spfEditor;
    SharedPreferences spf;
    String channelLink = "";
    RelativeLayout NativeHolder, BannerHolder;
    /**
     * Request codes passed to startActivityForResult; onActivityResult runs the review check only
     * for these two, unless IN_APP_REVIEW is set.
     */
    private final int REVIEW_CODE = 5127;
    private final int CREATOR_CODE = 2245;
    /**
     * Filled asynchronously by requestReviewInfo and null until that task succeeds;
     * launchReviewFlow returns without doing anything while it is null.
     */
    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    /**
     * Set once a native ad is shown, after which onBannerLoaded keeps the banner hidden; nothing
     * in this class clears it.
     */
    private boolean nativeLoaded = false;


    /**
     * default method
     * called whenever the application closed temporarily (minimizing ,,, showing dialog )
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so the static flag tracks whether one of the
        // app's screens is in the foreground.
        AppAdsController.inApp = false;

    }

    /**
     * init with it's elements
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Builds a controller only when getInstance returns none, so an instance left by an
        // earlier screen is reused.
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), true);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(this);
        //init buttons
        findViews();
        setClickListeners();
        setSharedPref();
        channelLink = this.getString(R.string.link_to_channel);
        // The image helper is initialized with the application context, not the activity.
        ImageManipulator.getInstance().initialize(getApplicationContext());
        initBannerAM();
        setPPButton();
        // Requests the review info early so it has time to arrive before a child screen returns.
        createReviewManager();
    }

    private void setPPButton() {
        ImageView pp_btn = findViewById(R.id.privacyPolicy);
        pp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * find components of view
     */
    private void findViews() {
        NativeHolder = findViewById(R.id.main_native_ad_holder);
        BannerHolder = findViewById(R.id.BannerHolder);
        predefinedBtn = findViewById(R.id.predefined_button);
        customizeBtn = findViewById(R.id.customize_button);
        randomBtn = findViewById(R.id.random_button);
        moreAppsBtn = findViewById(R.id.btn_more_apps);
    }

    /**
     * set view click listeners
     */
    private void setClickListeners() {
        predefinedBtn.setOnClickListener(this);
        customizeBtn.setOnClickListener(this);
        randomBtn.setOnClickListener(this);
        moreAppsBtn.setOnClickListener(this);
    }

    /**
     * set default values of selected options
     */
    private void setSharedPref() {
        // Runs on every onCreate, so the stored background, frame, glow, sticker and shape
        // selections are reset to these defaults each time the menu is created, overwriting
        // earlier choices. The preferences file is named after the package.
        spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        spfEditor = spf.edit();

        spfEditor.putInt(getString(R.string.SELECTED_BG_KEY), 0);
        spfEditor.putInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_STICKER_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_SHAPE_KEY), 0);

        spfEditor.apply();
    }


    private void initBannerAM() {
        // Adds the controller's banner only when a controller exists; with no controller the
        // holder stays empty.
        if (BannerHolder != null) {
            /**
             * check if ads completely removed
             */
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.predefined_button: {
                /**
                 * set the in APP REVIEW to false at first "Just In Case"
                 */
                IN_APP_REVIEW = false;

                // The result comes back to onActivityResult with REVIEW_CODE.
                startActivityForResult(new Intent(MainMenuActivity.this, SpecialIconActivity.class), REVIEW_CODE);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            // The creator screen returns with CREATOR_CODE, and IN_APP_REVIEW is not cleared
            // before it starts.
            case R.id.customize_button: {
                //open edit activity
                startActivityForResult(new Intent(MainMenuActivity.this, IconBGActivity.class), CREATOR_CODE);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case R.id.random_button: {
                IN_APP_REVIEW = false;
                startActivityForResult(new Intent(MainMenuActivity.this, RandomIconActivity.class), REVIEW_CODE);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            }
            case R.id.btn_more_apps:
                // Any failure to start a viewer for the link, for example when no installed app
                // can handle it, is caught and only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.link_to_channel)));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The review check runs on RESULT_OK for either request code, or whenever a child screen
        // left IN_APP_REVIEW set, even on a cancelled result. The flag is then cleared, so one
        // setting triggers at most one check.
        if (resultCode == RESULT_OK || IN_APP_REVIEW) {
            if (requestCode == REVIEW_CODE || requestCode == CREATOR_CODE || IN_APP_REVIEW) {
                checkIfToShowReview();
            }
            IN_APP_REVIEW = false;
        }

    }

    private void createReviewManager() {
        reviewManager = ReviewManagerFactory.create(this);
        requestReviewInfo();
    }

    private void requestReviewInfo() {

        Task<ReviewInfo> manager_task = reviewManager.requestReviewFlow();
        // The listener stores the result, or null on failure. The request is not repeated, so
        // after a failure the review flow stays unavailable for this activity instance.
        manager_task.addOnCompleteListener(requestReview -> {
            if (requestReview.isSuccessful()) {
                reviewInfo = requestReview.getResult();
            } else {
                reviewInfo = null;
            }
        });

    }

    private void launchReviewFlow() {
        // Returns without doing anything when the review info never arrived.
        if (reviewInfo == null || reviewManager == null) {
            return;
        }
        Task<Void> review_flow = reviewManager.launchReviewFlow(this, reviewInfo);
        review_flow.addOnCompleteListener(task -> {
            // The counter advances only when the flow task succeeds. A failed launch therefore
            // leaves the count on a multiple of the threshold, and the flow is tried again on the
            // next qualifying return.
            if (task.isSuccessful()) {
                incCount();
            }

        });
    }


    /**
     * Launches the review flow when the stored count is a multiple of the threshold resource, and
     * otherwise only increments the count. With a threshold of 3, counts 0, 3 and 6 launch the
     * flow, while 1, 2, 4 and 5 only advance. The threshold must be nonzero for the modulo.
     */
    private void checkIfToShowReview() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName()+getString(R.string.inAppReviewAPISpName), MODE_PRIVATE);
        int n = sharedPreferences.getInt(getString(R.string.inAppReviewAPICounterKey), 0);
        if ((n % getResources().getInteger(R.integer.inAppReviewAPIThresholdValue)) == 0) {
            launchReviewFlow();
        } else {
            incCount();
        }
    }

    /**
     * Reads and rewrites the same counter key in the review preferences file, whose name is the
     * package name plus a configured suffix; apply() writes asynchronously.
     */
    private void incCount() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName()+getString(R.string.inAppReviewAPISpName), MODE_PRIVATE);
        int n = sharedPreferences.getInt(getString(R.string.inAppReviewAPICounterKey), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getString(R.string.inAppReviewAPICounterKey), n + 1);
        editor.apply();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null) {
            // Re-registers as listener because other screens, such as PrivacyPolicyActivity,
            // register themselves in their own onCreate. It then asks for a native ad, whose
            // result arrives in onNativeLoaded.
            AppAdsController.getInstance().setAdManagerListener(this);
            AppAdsController.getInstance().getNativeAd();
        }
        /**
         * check if ads completely removed
         */
        if (BannerHolder == null) {
            // Reached only when findViews found no banner holder; it looks the holder up again and
            // fills it with a fresh banner.
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
        }
    }

    /**
     * this method called when the activity is finished or killed
     * we can use this method to free up the RAM
     * but we are not so sure of that
     * <p>
     * just update exit state to be recognized in Load Ex Screen
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only request a garbage collection, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();

        /**
         * update recognized valeue to false -by default-
         */
        getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE).edit().putBoolean("ExitAd", false).apply();

        // Assumes the holder's first child is the AdView added by initBannerAM or onBannerClicked.
        // It is destroyed before the controller's exit handling runs.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().exitApp(this);
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the exit interstitial is handled here. Its close stores ExitAd as true in the same
        // file that onDestroy resets to false, then runs the back action.
        if (actionID.equalsIgnoreCase(getString(R.string.ExitAd))) {
            /**
             * update recognized valeue to true to be recognized in Load Ex Screen
             */
            getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE).edit().putBoolean("ExitAd", true).apply();

            onBackPressed();
        }
    }

    @Override
    public void onInterstitialLoaded(String actionID) {
    }

    @Override
    public void onInterstitialShow(String actionID) {
    }

    @Override
    public void onNativeClicked() {
        /**
         get new native
         */
        if (AppAdsController.getInstance() != null) {
            // Asks for a fresh native ad after a click; the new ad is shown through
            // onNativeLoaded.
            AppAdsController.getInstance().getNativeAd();
        }
    }

    /**
     * this method gets called once native ad content loaded
     * used to show native ad
     *
     * @param nativeContentAd
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
        // A null ad or a missing holder falls to the else branch, which hides the native holder if
        // it exists. A shown native ad hides the banner and sets nativeLoaded.
        if (nativeContentAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            // Inflated without a parent. The holder is cleared before the new view is added, so it
            // holds a single native ad view at a time.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);
            // Asset views are looked up in the inflated layout. The three text views are then
            // filled with the headline, body and call to action, cut to 30, 90 and 15 characters.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));
            // Binds the ad to the view after its asset views and texts are set.
            adView.setNativeAd(nativeContentAd);
            /**
             * to remove all components of view and reset it
             */
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
        } else if (NativeHolder != null) {
            NativeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts text longer than length to its first length characters plus "...": a 35-character
     * headline with length 30 becomes 33 characters. Text at or under the limit is returned
     * unchanged, and null becomes an empty string.
     */
    public CharSequence reformatText(CharSequence text, int length) {
        if (text != null && text.length() > length)
            text = text.subSequence(0, length) + "...";

        return text == null ? "" : text;
    }

    @Override
    public void onBannerClicked() {
        /**
         * refresh and prepare a new banner
         */
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            // A clicked banner is destroyed and replaced with a fresh one from the controller. If
            // the holder has no child, nothing happens.
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner stays hidden once a native ad has been shown.
        if (BannerHolder != null && !nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            // A failed banner hides the holder; a later onBannerLoaded can show it again.
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoEnds(String actionID, boolean rewarded) {
    }
}

/*
 * Shows a live preview of the composed icon and lets the user pick an app and pass a typed name to
 * ShortcutAndAppListHelper, with banner, native and interstitial ads around it.
 * IconVisualController draws the background, sticker, frame and glow layers and reloads them on
 * every resume. The ad controller reports back through the AdManagerListener callbacks: a loaded
 * native ad takes the banner's place, and a banner click swaps in a fresh banner. Leaving the
 * screen may first show an interstitial, in which case onInterstitialClose finishes the exit. The
 * goToHome flag decides at both exit points whether to finish or jump to MainMenuActivity.
 */
package com.wellavio.butterfly.lwp.create_activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.activities.MainMenuActivity;
import com.wellavio.butterfly.lwp.controller.IconVisualController;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.helpers.ShortcutAndAppListHelper;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

public class IconPreviewActivity extends AppCompatActivity implements View.OnClickListener, AppAdsController.AdManagerListener {


    /**
     * Reloaded in onResume, so the preview is redrawn each time this screen comes back to the
     * foreground.
     */
    IconVisualController iconVisualController;
    RelativeLayout previewHolder;
    ImageView backBtn, homeBtn, selectAppBtn, setAppBtn;
    ShortcutAndAppListHelper shortcutAndAppListHelper;
    EditText appNameEdit;
    /**
     * Set only by the home button and never cleared afterwards. It is read in onBackPressed and
     * onInterstitialClose to choose between finish() and goHome().
     */
    boolean goToHome = false;
    RelativeLayout adHolder, BannerHolder, NativeHolder;
    /**
     * Once a native ad arrives this stays true, and onBannerLoaded then keeps the banner hidden so
     * the two ads never show at once.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_preview);
        // ADJUST_PAN pans the window instead of resizing the layout, so the name field stays in
        // view when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Views must exist before click wiring, and the helper built last needs appNameEdit and
        // setAppBtn already looked up.
        initializeViews();
        initializeClick();
        // Creates the controller when none exists, so the listener registration and the banner
        // request below have an instance to use.
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
        shortcutAndAppListHelper = new ShortcutAndAppListHelper(this, appNameEdit, setAppBtn);
    }

    /**
     * Called once from onCreate and attaches the controller's banner view to BannerHolder when
     * both exist.
     */
    private void initBannerAM() {

        if (BannerHolder != null) {

            if (AppAdsController.getInstance() != null) {

                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));

            } else {

                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();

                if (AppAdsController.getInstance() != null) {

                    BannerHolder.addView(AppAdsController.getInstance().getBanner(this));

                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppAdsController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        iconVisualController.setPreviewRes();
        // True only while this screen is resumed; onPause sets it back to false.
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
            // Asks for a native ad on every resume; the result comes back through onNativeLoaded.
            AppAdsController.getInstance().getNativeAd();
        }
        // Fallback that looks the holder up again and attaches a banner when the field is still
        // null at resume.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);

            BannerHolder.removeAllViews();

            if (AppAdsController.getInstance() != null) {
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));

            }
        }
    }

    private void initializeViews() {
        goToHome = false;
        adHolder = findViewById(R.id.adHolder);
        NativeHolder = findViewById(R.id.main_native_ad_holder);
        BannerHolder = findViewById(R.id.BannerHolder);

        previewHolder = findViewById(R.id.preview_holder);
        backBtn = findViewById(R.id.back_button);
        homeBtn = findViewById(R.id.home_button);
        selectAppBtn = findViewById(R.id.select_app_btn);
        setAppBtn = findViewById(R.id.app_set_btn);
        // The set button and the name field start fully transparent and GONE. Both views are
        // handed to ShortcutAndAppListHelper in onCreate.
        setAppBtn.setAlpha(0.0f);
        setAppBtn.setVisibility(View.GONE);
        // Typeface.createFromAsset throws a RuntimeException when the font asset can't be loaded.
        // The catch lets the screen open with the default font.
        try {
            TextView textView = findViewById(R.id.title_text);
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            textView.setTypeface(typeface);
            appNameEdit = findViewById(R.id.app_name_edit);
            appNameEdit.setTypeface(typeface);
            appNameEdit.setAlpha(0.0f);
            appNameEdit.setVisibility(View.GONE);
        } catch (RuntimeException e) {
        }
        // The four view ids are the stacked preview layers the controller fills with the current
        // icon resources.
        iconVisualController = new IconVisualController(this, findViewById(R.id.preview_background), findViewById(R.id.preview_sticker), findViewById(R.id.preview_frame), findViewById(R.id.preview_glow));

    }

    private void initializeClick() {
        appNameEdit.setOnClickListener(this);
        selectAppBtn.setOnClickListener(this);
        setAppBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void selectApp() {
        shortcutAndAppListHelper.startGettingApps();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_app_btn:
                selectApp();
                break;
            case R.id.app_set_btn:
                // Passes the typed name and the preview layout to the helper, then hides the
                // keyboard. An IllegalArgumentException from the input manager is swallowed so the
                // tap never crashes.
                shortcutAndAppListHelper.initShortcut(appNameEdit.getText().toString(), previewHolder, true, -1);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(appNameEdit.getWindowToken(), 0);
                    }
                } catch (IllegalArgumentException ignored) {
                }
                break;
            case R.id.home_button:
                // The flag must be set before onBackPressed so that either exit path, immediate or
                // after the interstitial, goes to the main menu. The static review flag is also
                // raised on MainMenuActivity.
                goToHome = true;
                MainMenuActivity.IN_APP_REVIEW = true;
                this.onBackPressed();
                break;
            case R.id.back_button:
                this.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.app_name_edit:
                appNameEdit.requestFocus();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, the adHolder overlay shows for the loading_ads_time duration,
        // then hides and showAdNow runs. Navigation then waits for onInterstitialClose. The ticks
        // are ignored.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            new CountDownTimer(getResources().getInteger(R.integer.loading_ads_time), 400) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    adHolder.setVisibility(View.GONE);
                    if (AppAdsController.getInstance() != null) {
                        AppAdsController.getInstance().showAdNow(getString(R.string.Ad));
                    }
                }
            }.start();
        } else {

            // No interstitial was shown, so the exit happens at once, using the same choice as
            // onInterstitialClose.
            if (!goToHome) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                goHome();
            }

        }
    }

    @Override
    public void onInterstitialLoaded(String action) {
    }

    private void goHome() {
        Intent myIntent = new Intent(this, MainMenuActivity.class);
        // With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and the
        // activities above it, this one included, are removed.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onInterstitialClose(String action) {

        // Runs after an interstitial opened from onBackPressed is dismissed and finishes the exit
        // that was put off there.
        if (!goToHome) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            goHome();
        }
    }

    @Override
    public void onInterstitialShow(String action) {
    }


    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
        // A non-null ad hides the banner and binds the headline, media, body and call-to-action
        // views to a fresh layout. It also trims the texts and swaps the layout into NativeHolder.
        // A null ad only hides the holder.
        if (nativeContentAd != null && NativeHolder != null) {
            nativeLoaded = true;

            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));
            // The views are registered on the ad view before setNativeAd, so the ad is bound to a
            // complete layout.
            adView.setNativeAd(nativeContentAd);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);

            NativeHolder.addView(adView);

        } else {

            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Text longer than the limit is cut and gets "...", so a 40-char headline with limit 30
     * becomes 33 chars. Text of exactly 30 chars is kept as is, and null becomes "".
     */
    public CharSequence reformatText(CharSequence original, int maxlimit) {
        if (original != null && original.length() > maxlimit) {
            original = original.subSequence(0, maxlimit) + "...";
        }
        return original == null ? "" : original;
    }

    @Override
    public void onRewardedVideoEnds(String action, boolean rewarded) {
    }

    @Override
    public void onNativeClicked() {
        if (AppAdsController.getInstance() != null) {
            // After a native ad is clicked, a new one is requested to replace it.
            AppAdsController.getInstance().getNativeAd();
        }
    }

    @Override
    public void onBannerClicked() {

        // Assumes the holder's first child is the banner AdView. It destroys that view and
        // attaches a freshly created banner.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {

            ((AdView) BannerHolder.getChildAt(0)).destroy();

            BannerHolder.removeAllViews();

            if (AppAdsController.getInstance() != null) {

                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));

            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner is only revealed while no native ad has taken its place.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {

            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys the banner AdView when the activity goes away.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();

        }

    }
}

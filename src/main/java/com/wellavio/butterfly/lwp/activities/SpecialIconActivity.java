/*
 * Shows predefined icons in a two-column grid, lets the user pick one and an app, and passes the
 * chosen index with a typed name to ShortcutAndAppListHelper's initShortcut, while showing banner,
 * native, interstitial and rewarded ads from the shared AppAdsController. Icons are unlocked
 * through a rewarded video: the adapter reports the click, the position is kept in iconPosPlayed,
 * and onRewardedVideoEnds writes false under that icon's key in the lock preferences, then
 * refreshes that grid cell. The lifecycle methods pass pause, resume and destroy on to the
 * controller and register this activity as its listener again. Leaving the screen may first show
 * an interstitial, whose close callback finishes the activity.
 */
package com.wellavio.butterfly.lwp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.adapters.SpecialIconAdapter;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.helpers.ShortcutAndAppListHelper;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

public class SpecialIconActivity extends AppCompatActivity
        implements SpecialIconAdapter.PredefinedClickListener, View.OnClickListener, AppAdsController.AdManagerListener {

    RecyclerView predefinedRecycler;
    SpecialIconAdapter predefinedAdapter;

    //ads
    RelativeLayout NativeHolder;
    RelativeLayout BannerHolder;
    RelativeLayout adHolder;

    ImageView backBtn, selectAppBtn, setAppBtn;

    EditText appNameEdit;
    TextView titleText;

    Typeface typeface;
    ShortcutAndAppListHelper shortcutAndAppListHelper;

    /**
     * selectedIcon -1 means nothing is chosen yet, and the app button refuses to go on until a
     * grid item is picked. iconPosPlayed holds the position whose rewarded video is playing and is
     * 0 until one starts.
     */
    int selectedIcon = -1, iconPosPlayed;

    private boolean nativeLoaded = false;

    //-------------------------------------------------------- "             onCreate and initialization section              " --------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined);
        initialize();
        //_init ad--------------------------------------------------------------------------------------
        if (AppAdsController.getInstance() == null) {
            new AppAdsController(getApplicationContext(), false);
        }
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
            // Rewarded ads are loaded here because the unlock path in rewardVideoClickListener
            // depends on them.
            AppAdsController.getInstance().initLoadAdMobRewardAds(SpecialIconActivity.this);
        }
        initBannerAM();
        shortcutAndAppListHelper = new ShortcutAndAppListHelper(this, appNameEdit, setAppBtn);
        // The result starts as cancelled; picking any icon sets it to OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AppAdsController.getInstance() != null) BannerHolder.addView(AppAdsController.getInstance().getBanner(SpecialIconActivity.this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null) BannerHolder.addView(AppAdsController.getInstance().getBanner(SpecialIconActivity.this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppAdsController.inApp = false;

        if (AppAdsController.getInstance() != null) {
            // Unlike the random-icon screen, this one passes its pause, resume and destroy on to
            // the controller with this activity.
            AppAdsController.getInstance().Pause(SpecialIconActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null) {
            // Registers this activity as the listener again, so that ad and reward events reach
            // this screen, then asks for a native ad.
            AppAdsController.getInstance().setAdManagerListener(this);
            AppAdsController.getInstance().getNativeAd();
            AppAdsController.getInstance().Resume(SpecialIconActivity.this);
        }
        // Rebuilds the banner only if the holder reference was lost.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(SpecialIconActivity.this));
        }
    }

    private void initialize() {
        NativeHolder = findViewById(R.id.main_native_ad_holder);
        BannerHolder = findViewById(R.id.BannerHolder);
        adHolder = findViewById(R.id.adHolder);

        predefinedRecycler = findViewById(R.id.predefined_recycler);
        predefinedAdapter = new SpecialIconAdapter(SpecialIconActivity.this, SpecialIconActivity.this);
        predefinedRecycler.setAdapter(predefinedAdapter);
        // A fixed size lets the grid skip re-measuring itself when an item changes. The adapter
        // starts with no highlighted icon because selectedIcon is still -1.
        predefinedRecycler.setHasFixedSize(true);
        predefinedRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        predefinedRecycler.setItemAnimator(new DefaultItemAnimator());
        predefinedAdapter.setSelectedIcon(selectedIcon);

        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        selectAppBtn = findViewById(R.id.select_app_btn);
        selectAppBtn.setOnClickListener(this);
        setAppBtn = findViewById(R.id.app_set_btn);
        setAppBtn.setOnClickListener(this);
        // The set button and name field start transparent and gone; the helper that receives both
        // views decides when they appear.
        setAppBtn.setAlpha(0);
        setAppBtn.setVisibility(View.GONE);
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));

        titleText = findViewById(R.id.title_text);
        titleText.setTypeface(typeface);

        appNameEdit = findViewById(R.id.app_name_edit);
        appNameEdit.setTypeface(typeface);
        appNameEdit.setAlpha(0);
        appNameEdit.setVisibility(View.GONE);
    }

    //-------------------------------------------------------- "             Click handlers section               " --------------------------------------------------------
    private void selectApp() {
        shortcutAndAppListHelper.startGettingApps();
    }

    //-------------------------------------------------------- "             Click interface section               " --------------------------------------------------------
    @Override
    public void predefinedClickListener(View v, int pos) {
        // The adapter's highlight and the local index are updated together, so the app button
        // check and initShortcut use the same position.
        predefinedAdapter.setSelectedIcon(pos);
        selectedIcon = pos;
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void rewardVideoClickListener(View v, int pos) {
        // The position is remembered only when showAdReward reports that the video is shown;
        // otherwise a toast says no ad is available and nothing is recorded.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAdReward()) {
            iconPosPlayed = pos;
        } else {
            Toast.makeText(SpecialIconActivity.this, getString(R.string.noAdsText), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.select_app_btn: {
                // Opening app selection without a chosen icon only shows a toast.
                if (selectedIcon != -1)
                    selectApp();
                else
                    Toast.makeText(SpecialIconActivity.this, getString(R.string.selectIconText), Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.app_set_btn: {
                // Passes no preview view, false and the chosen grid position, where the
                // random-icon screen passes its drawn layout; the keyboard is then hidden, and a
                // failure while hiding it is ignored.
                shortcutAndAppListHelper.initShortcut(appNameEdit.getText().toString(), null, false, selectedIcon);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(appNameEdit.getWindowToken(), 0);
                } catch (IllegalArgumentException ignore) {
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The same ad-gated exit as on the random-icon screen: the overlay is shown, the
        // interstitial is shown when the timer ends, and onInterstitialClose finishes; with no ad,
        // the activity finishes at once.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            new CountDownTimer(getResources().getInteger(R.integer.loading_ads_time), 400) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    adHolder.setVisibility(View.GONE);
                    if (AppAdsController.getInstance() != null)
                        AppAdsController.getInstance().showAdNow(getString(R.string.Ad));
                }
            }.start();
        } else {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onInterstitialLoaded(String actionID) {
    }

    @Override
    public void onInterstitialShow(String actionID) {
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Completes the exit that onBackPressed put off while the interstitial was shown.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRewardedVideoEnds(String actionID, boolean completed) {
        // Only a completed video with the RewardVideo action id unlocks an icon; a skipped video
        // or any other action id shows the failure toast. For example, position 4 writes false
        // under the predefined prefix followed by 4, then notifyItemChanged(4) rebinds that cell.
        if (actionID.equalsIgnoreCase(getResources().getString(R.string.RewardVideo)) && completed) {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pef_lock_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.predefined_prefix_) + iconPosPlayed, false);
            // apply updates the in-memory preferences at once, so the adapter reads the new value
            // when the item is rebound on the next line.
            editor.apply();
            predefinedAdapter.notifyItemChanged(iconPosPlayed);
        } else {
            Toast.makeText(SpecialIconActivity.this, getString(R.string.videoAdsFailedText), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // A native ad takes the banner's place, and nativeLoaded keeps onBannerLoaded from showing
        // the banner again.
        if (nativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);
            // Set the mediaView.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            MediaView mediaView = adView.findViewById(R.id.contentad_image);
            adView.setMediaView(mediaView);
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            // Populate the UnifiedNativeAdView object with the native ad assets.
            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));
            // Set the native ad.
            adView.setNativeAd(nativeAd);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
        }
    }

    public CharSequence reformatText(CharSequence text, int length) {
        // Cuts text longer than length to that many characters plus three dots, and turns null
        // into an empty string.
        if (text != null && text.length() > length)
            text = text.subSequence(0, length) + "...";
        if (text == null) text = "";
        return text;
    }

    @Override
    public void onNativeClicked() {
        if (AppAdsController.getInstance() != null) {
            // After a click, a new native ad is requested for onNativeLoaded.
            AppAdsController.getInstance().getNativeAd();
        }
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while no native ad is shown.
        if (BannerHolder != null && !nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked() {
        if (BannerHolder != null) {
            // The clicked banner, taken to be the holder's first child, is destroyed and replaced
            // by a fresh one from the controller.
            if (BannerHolder.getChildCount() > 0) {
                AdView banner = (AdView) BannerHolder.getChildAt(0);
                banner.destroy();
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(SpecialIconActivity.this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount() > 0) {
                AdView banner = (AdView) BannerHolder.getChildAt(0);
                banner.destroy();
            }
        }
        // After the banner is destroyed, the controller is told to release what it holds for this
        // activity.
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().Destroy(SpecialIconActivity.this);
        }
    }
}

/*
 * Lets the user pick an icon glow from a two-column grid and previews the result. The saved glow
 * position, defaulting to 1, is read from the package-named preferences in onCreate and given to
 * the adapter as its highlighted cell. A tap passes the position to ImageManipulator, commits it
 * to the preferences, moves the highlight and has IconVisualController redraw the glow. The next
 * arrow opens IconShapeActivity. Back can be delayed by an interstitial from the shared
 * AppAdsController, which also supplies the banner in BannerHolder and is told this activity is
 * its listener in onCreate and onResume.
 */
package com.wellavio.butterfly.lwp.create_activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.adapters.CreatorIconDataAdapter;
import com.wellavio.butterfly.lwp.controller.IconVisualController;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.helpers.ImageManipulator;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

/**
 * Handles arrow clicks, grid taps and ad callbacks itself.
 */
public class IconGlowActivity extends AppCompatActivity implements View.OnClickListener, CreatorIconDataAdapter.ItemClickListener, AppAdsController.AdManagerListener {

    ImageView backBtn, nextBtn;
    RelativeLayout BannerHolder, adHolder;
    RecyclerView glowRecycler;

    IconVisualController iconVisualController;

    CreatorIconDataAdapter gridAdapter;

    /**
     * Seeds the grid highlight once at creation; later taps write to the preferences instead of
     * this field.
     */
    int selectedGlow;

    /**
     * Held for the activity's lifetime so grid taps can save without fetching the preferences
     * again.
     */
    SharedPreferences.Editor spfEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_glow);
        // Views must exist before the grid and banner are set up below.
        initializeViews();
        initializeClick();

        SharedPreferences spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Uses 1 as the default position, matching the frame screen but not the background
        // screen's 0.
        selectedGlow = spf.getInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        spfEditor = spf.edit();
        spfEditor.apply();

        // Needs selectedGlow already loaded, since the adapter is built with it.
        initializeRecyclerView();

        // Builds the controller from the application context if missing; getInstance is checked
        // again so the listener is set only when an instance is available.
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconGlowActivity.this);
        initBannerAM();
        // The font is optional: a RuntimeException from a missing or unreadable asset is swallowed
        // and the default typeface remains.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            TextView tv = findViewById(R.id.title_text);
            tv.setTypeface(typeface);
        } catch (RuntimeException e) {
        }
    }

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backBtn = findViewById(R.id.back_button);
        nextBtn = findViewById(R.id.next_button);
        adHolder = findViewById(R.id.adHolder);
        glowRecycler = findViewById(R.id.glow_recycler);

        iconVisualController = new IconVisualController(this, findViewById(R.id.preview_background),
                findViewById(R.id.preview_sticker),
                findViewById(R.id.preview_frame),
                findViewById(R.id.preview_glow));
    }

    private void initializeClick() {
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initializeRecyclerView() {
        // Passes 4 alongside the saved glow position; the background and frame screens pass 1 and
        // 3.
        gridAdapter = new CreatorIconDataAdapter(this, IconGlowActivity.this, 4, selectedGlow);
        glowRecycler.setAdapter(gridAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        glowRecycler.setLayoutManager(gridLayoutManager);
        glowRecycler.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * A banner is attached only when BannerHolder exists; without a controller the holder is
     * looked up again, emptied and filled only if an instance has appeared since.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconGlowActivity.this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(IconGlowActivity.this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static flag is false while paused and true again after onResume.
        AppAdsController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the preview is set up again when returning from the shape
        // screen.
        iconVisualController.setPreviewRes();
        if (gridAdapter != null)
            gridAdapter.setItemClickListener(IconGlowActivity.this);
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconGlowActivity.this);
        // Fallback for a holder that is still null: look it up, empty it and add a new banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconGlowActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The arrow reuses onBackPressed so it gets the same interstitial handling as the
                // system back key.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                // No result is set and this screen is not finished, so the shape screen opens on
                // top of it.
                Intent startNextAct = new Intent(IconGlowActivity.this, IconShapeActivity.class);
                startActivity(startNextAct);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View view, int position) {
        // The glow position reaches ImageManipulator and the preferences before the highlight
        // moves and updateGlowImage redraws the preview.
        ImageManipulator.getInstance().setImageGlow(position);
        spfEditor.putInt(getString(R.string.SELECTED_GLOW_KEY), position);
        // commit blocks until the write completes, like the frame screen and unlike the background
        // screen's apply.
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        iconVisualController.updateGlowImage();
    }

    @Override
    public void onInterstitialLoaded(String actionID) {

    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Finishes the screen once the interstitial started from onBackPressed is dismissed.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onInterstitialShow(String actionID) {

    }

    @Override
    public void onRewardedVideoEnds(String actionID, boolean received) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked AdView and asks the controller for a replacement; the cast expects
        // an AdView as the holder's first child.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconGlowActivity.this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Makes the holder visible when a banner loads.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        // Removes the holder from the layout when loading fails.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the controller will show an ad for the Ad key, the loading overlay stays up until
        // the timer ends and onInterstitialClose closes the screen later; otherwise it closes now
        // with a fade.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            // Total time comes from loading_ads_time with a 400 tick interval. Only onFinish acts:
            // it hides the overlay and calls showAdNow.
            new CountDownTimer(getResources().getInteger(R.integer.loading_ads_time), 400) {
                @Override
                public void onFinish() {
                    adHolder.setVisibility(View.GONE);
                    if (AppAdsController.getInstance() != null)
                        AppAdsController.getInstance().showAdNow(getString(R.string.Ad));
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            }.start();
        } else {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the attached banner so it is released together with the activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }
}

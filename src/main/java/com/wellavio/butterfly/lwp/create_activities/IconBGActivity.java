/*
 * Lets the user pick an icon background from a two-column grid and shows the choice on a live
 * preview. onCreate reads the saved position from the preferences file named after the package and
 * passes it to the adapter as the starting selection. Each tap hands the new position to
 * ImageManipulator, saves it to the preferences and asks IconVisualController to redraw the
 * background. The next arrow sets RESULT_OK and opens IconFrameActivity. Back may first route
 * through an interstitial from the shared AppAdsController, whose banner fills BannerHolder; this
 * activity registers as that controller's listener in both onCreate and onResume.
 */
package com.wellavio.butterfly.lwp.create_activities;

import android.app.Activity;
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
 * Serves as the click listener for both arrow buttons, the grid adapter's item listener and the ad
 * controller's listener.
 */
public class IconBGActivity extends AppCompatActivity implements View.OnClickListener, CreatorIconDataAdapter.ItemClickListener, AppAdsController.AdManagerListener {

    ImageView backBtn, nextBtn;
    RelativeLayout BannerHolder, adHolder;
    RecyclerView bgRecycler;

    IconVisualController iconVisualController;

    CreatorIconDataAdapter gridAdapter;

    /**
     * Read once in onCreate to seed the adapter's highlight; later taps write to the preferences
     * and do not update this field.
     */
    int selectedBackground;

    /**
     * Kept for the whole activity lifetime so each grid tap can write without fetching the
     * preferences again.
     */
    SharedPreferences.Editor spfEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_bg);
        // Views are looked up first because initializeRecyclerView needs bgRecycler and
        // initBannerAM needs BannerHolder.
        initializeViews();
        initializeClick();

        SharedPreferences spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Falls back to position 0 when nothing is saved yet; the frame and glow screens fall back
        // to 1 instead.
        selectedBackground = spf.getInt(getString(R.string.SELECTED_BG_KEY), 0);
        spfEditor = spf.edit();
        spfEditor.apply();

        // Runs only after selectedBackground is loaded, because the adapter receives it as its
        // initial selection.
        initializeRecyclerView();

        // Builds the controller with the application context when none exists, then reads
        // getInstance again, so the listener is set only if an instance is now available.
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconBGActivity.this);
        initBannerAM();
        // The title font is optional: createFromAsset throws a RuntimeException for a missing or
        // unreadable asset, and swallowing it leaves the default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            TextView tv = findViewById(R.id.title_text);
            tv.setTypeface(typeface);
        } catch (RuntimeException e) {
        }
        // The result stays cancelled unless the next arrow is pressed, which switches it to
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backBtn = findViewById(R.id.back_button);
        nextBtn = findViewById(R.id.next_button);
        adHolder = findViewById(R.id.adHolder);
        bgRecycler = findViewById(R.id.background_recycler);

        // The controller receives four preview image views; this screen's taps change only the
        // background through updateBGImage.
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
        // This activity is both context and item listener. The constant 1 here, like 3 on the
        // frame screen and 4 on the glow screen, is the only argument besides the saved position
        // that differs between the three grids.
        gridAdapter = new CreatorIconDataAdapter(this, IconBGActivity.this, 1, selectedBackground);
        bgRecycler.setAdapter(gridAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        bgRecycler.setLayoutManager(gridLayoutManager);
        bgRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Adds a banner only when BannerHolder exists. Without a controller, the else branch looks the
     * holder up again and clears it, and the inner check adds a banner only if an instance has
     * appeared since.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconBGActivity.this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(IconBGActivity.this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This static flag is cleared here and set again in onResume, so it tracks whether an
        // activity that maintains it is in front.
        AppAdsController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the preview is set up again when the user
        // returns from a later screen.
        iconVisualController.setPreviewRes();
        if (gridAdapter != null)
            gridAdapter.setItemClickListener(IconBGActivity.this);
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconBGActivity.this);
        // Reached only if BannerHolder is still null after onCreate; the holder is looked up again
        // and given a fresh banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconBGActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Going through onBackPressed gives the back arrow the same interstitial check as
                // the system back key.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                // Set before the next screen starts; this activity is not finished, so it remains
                // beneath the frame screen.
                setResult(Activity.RESULT_OK);
                Intent startNextAct = new Intent(IconBGActivity.this, IconFrameActivity.class);
                startActivity(startNextAct);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View view, int position) {
        // The order is singleton, preference, adapter highlight, preview, so the preview redraw
        // comes after the new position has been handed to ImageManipulator.
        ImageManipulator.getInstance().setImageBg(position);
        spfEditor.putInt(getString(R.string.SELECTED_BG_KEY), position);
        // apply writes to disk asynchronously, whereas the frame and glow screens use commit for
        // the same step.
        spfEditor.apply();
        gridAdapter.setItemSelected(position);
        iconVisualController.updateBGImage();
    }

    @Override
    public void onInterstitialLoaded(String actionID) {

    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Finishing here completes the back navigation that onBackPressed postponed in order to
        // show the interstitial.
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
        // Replaces the clicked banner with a fresh one. The cast relies on the holder's first
        // child being the AdView added by initBannerAM or onResume.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconBGActivity.this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Shows the holder once a banner has loaded.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        // Hides the holder so a failed banner leaves no empty strip.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // If the controller agrees to show an ad for the Ad key, a loading overlay covers the
        // screen until the timer ends, and the screen is finished later by onInterstitialClose.
        // Otherwise it finishes at once with a fade.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            // The timer's total time comes from loading_ads_time with a tick interval of 400.
            // Ticks are ignored; only onFinish hides the overlay and requests the ad.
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
        // Destroys the banner still in the holder so its resources are released together with the
        // activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }
}

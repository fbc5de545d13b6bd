/*
 * Lets the user pick an icon frame from a two-column grid while a live preview shows the result.
 * The saved frame position is read from the package-named preferences, defaulting to 1, and passed
 * to the adapter as the highlighted cell. Each tap updates ImageManipulator, commits the position
 * and asks IconVisualController to redraw the frame. The next arrow opens IconStickerActivity, and
 * back may show an interstitial before the screen closes. A banner from the shared
 * AppAdsController fills BannerHolder, and this activity registers as that controller's listener
 * in onCreate and onResume.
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
 * Acts as the listener for its own arrow buttons, for grid taps and for ad events.
 */
public class IconFrameActivity extends AppCompatActivity implements View.OnClickListener, CreatorIconDataAdapter.ItemClickListener, AppAdsController.AdManagerListener {

    ImageView backBtn, nextBtn;
    RecyclerView frameRecycler;
    RelativeLayout BannerHolder, adHolder;

    IconVisualController iconVisualController;

    CreatorIconDataAdapter gridAdapter;

    /**
     * Initial highlight for the grid, loaded once; later taps are saved straight to the
     * preferences and do not change this field.
     */
    int selectedFrame;

    /**
     * Kept open so each tap can write its position without fetching the preferences again.
     */
    SharedPreferences.Editor spfEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_frame);
        // View lookup must come first, since the grid and banner setup below use frameRecycler and
        // BannerHolder.
        initializeViews();
        initializeClick();

        SharedPreferences spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Defaults to position 1 when no frame has been saved, unlike the background screen, which
        // defaults to 0.
        selectedFrame = spf.getInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        spfEditor = spf.edit();
        spfEditor.apply();

        // Created after selectedFrame is read, because the adapter takes it as its starting
        // selection.
        initializeRecyclerView();
        // Creates the controller from the application context if none exists, then reads
        // getInstance again before registering as its listener.
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconFrameActivity.this);
        initBannerAM();
        // A missing or unreadable font asset throws a RuntimeException, which is swallowed so the
        // title keeps its default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            TextView tv = findViewById(R.id.title_text);
            tv.setTypeface(typeface);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Adds a banner only if BannerHolder was found. Without a controller, the holder is looked up
     * again and emptied, and a banner is added only if an instance exists by then.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconFrameActivity.this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(IconFrameActivity.this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when paused and set again in onResume, keeping the static flag in step with
        // whether an activity that maintains it is in front.
        AppAdsController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so the preview is set up again after the user comes back from
        // the sticker screen.
        iconVisualController.setPreviewRes();
        if (gridAdapter != null)
            gridAdapter.setItemClickListener(IconFrameActivity.this);
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(IconFrameActivity.this);
        // Only when BannerHolder is still null: the holder is found again, emptied and given a new
        // banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconFrameActivity.this));
        }

    }

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backBtn = findViewById(R.id.back_button);
        nextBtn = findViewById(R.id.next_button);
        adHolder = findViewById(R.id.adHolder);
        frameRecycler = findViewById(R.id.frame_recycler);

        // Four preview image views go to the controller; frame taps refresh only the frame through
        // updateFrameImage.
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
        // Passes 3 where the background screen passes 1 and the glow screen passes 4, together
        // with the saved frame position.
        gridAdapter = new CreatorIconDataAdapter(this, IconFrameActivity.this, 3, selectedFrame);
        frameRecycler.setAdapter(gridAdapter);
        // Two columns with vertical, non-reversed scrolling.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        frameRecycler.setLayoutManager(gridLayoutManager);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Routed through onBackPressed so the arrow follows the same interstitial logic as
                // the system back key.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                // Unlike the background screen, no result is set here; this activity stays on the
                // stack beneath the sticker screen.
                Intent startNextAct = new Intent(IconFrameActivity.this, IconStickerActivity.class);
                startActivity(startNextAct);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View view, int position) {
        // Order matters: ImageManipulator and the preferences receive the position before the
        // adapter highlight moves and the preview redraws.
        ImageManipulator.getInstance().setImageFrame(position);
        spfEditor.putInt(getString(R.string.SELECTED_FRAME_KEY), position);
        // commit writes synchronously before returning, so the saved position is on disk before
        // the preview updates.
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        iconVisualController.updateFrameImage();
    }

    @Override
    public void onInterstitialLoaded(String actionID) {

    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Closing the interstitial finishes the back navigation that onBackPressed held back.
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
        // A clicked banner is destroyed and swapped for a fresh one; the cast expects the holder's
        // first child to be an AdView.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(IconFrameActivity.this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Reveals the holder after a banner loads.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        // Collapses the holder when the banner fails to load.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // If the controller will show an ad for the Ad key, a loading overlay is shown until the
        // timer runs out, and onInterstitialClose finishes the screen afterwards; otherwise it
        // finishes immediately.
        if (AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            // Total time comes from loading_ads_time with a tick interval of 400. onTick does
            // nothing; onFinish hides the overlay and shows the ad.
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
        // Releases the banner that is still attached when the activity is destroyed.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }
}

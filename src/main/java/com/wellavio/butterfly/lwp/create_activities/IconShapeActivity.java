/*
 * Icon-creator step for choosing the icon shape from a two-column grid, with a live preview, a
 * banner ad and an optional interstitial on exit. onCreate loads the saved selections from
 * SharedPreferences before building the grid, so the saved shape starts highlighted. A tap sets
 * the shape on ImageManipulator and rebuilds its images from the stored selections. It then saves
 * the shape index, moves the grid highlight and redraws the preview. Next opens
 * IconPreviewActivity with this screen left underneath. Back either finishes at once or after the
 * interstitial closes.
 */
package com.wellavio.butterfly.lwp.create_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.adapters.CreatorIconDataAdapter;
import com.wellavio.butterfly.lwp.controller.IconVisualController;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.helpers.ImageManipulator;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

public class IconShapeActivity extends AppCompatActivity implements View.OnClickListener, CreatorIconDataAdapter.ItemClickListener, AppAdsController.AdManagerListener {

    RelativeLayout adHolder, BannerHolder;
    CreatorIconDataAdapter gridAdapter;
    /**
     * Read only once in initializeSP. Defaults when a key is missing: background 0, frame 1, glow
     * 1, sticker 1, shape 0. They are sent as they are to refreshShapeImages on every tap.
     */
    int selectedBackground, selectedFrame, selectedGlow, selectedShape, selectedSticker;
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;
    IconVisualController iconVisualController;
    ImageView nextBtn, backBtn;
    RecyclerView shapeRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_shape);
        initializeViews();
        initializeClick();
        // initializeSP must run before initializeRecyclerView, because the adapter is built with
        // selectedShape.
        initializeSP();
        initializeRecyclerView();
        if (AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
        try {
            TextView textView = findViewById(R.id.title_text);
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            textView.setTypeface(typeface);
        } catch (RuntimeException e) {
        }
    }

    private void initializeSP() {
        // A private preferences file named after the package holds the creator selections.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();
        spfEditor.apply();
        selectedBackground = spf.getInt(getString(R.string.SELECTED_BG_KEY), 0);
        selectedFrame = spf.getInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        selectedGlow = spf.getInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        selectedSticker = spf.getInt(getString(R.string.SELECTED_STICKER_KEY), 1);
        selectedShape = spf.getInt(getString(R.string.SELECTED_SHAPE_KEY), 0);
    }

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backBtn = findViewById(R.id.back_button);
        nextBtn = findViewById(R.id.next_button);
        adHolder = findViewById(R.id.adHolder);
        shapeRecycler = findViewById(R.id.shape_recycler);
        iconVisualController = new IconVisualController(this, findViewById(R.id.preview_background), findViewById(R.id.preview_sticker), findViewById(R.id.preview_frame), findViewById(R.id.preview_glow));
    }

    private void initializeClick() {
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initializeRecyclerView() {
        // Passing selectedShape lets the grid show the saved shape as selected when it first
        // appears.
        gridAdapter = new CreatorIconDataAdapter(this, this, 0, selectedShape);
        shapeRecycler.setAdapter(gridAdapter);
        // Two vertical columns, so a shape at position 5 appears in row 3, column 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        shapeRecycler.setLayoutManager(gridLayoutManager);
        shapeRecycler.setItemAnimator(new DefaultItemAnimator());
    }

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
        // Redraws the preview and re-registers this activity as the grid's click listener on every
        // resume.
        iconVisualController.setPreviewRes();
        if (gridAdapter != null) {
            gridAdapter.setItemClickListener(this);
        }
        AppAdsController.inApp = true;
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);

        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);

            BannerHolder.removeAllViews();

            if (AppAdsController.getInstance() != null) {
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                // This screen isn't finished, so back from the preview returns here.
                startActivity(new Intent(this, IconPreviewActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        try {
            // The shape is set before the images are rebuilt, and the rebuild runs before saving
            // and redrawing. If an earlier step throws, the later ones are skipped and a toast is
            // shown. commit writes synchronously, so the index is stored before the preview
            // reloads.
            ImageManipulator.getInstance().setShape(position);
            ImageManipulator.getInstance().refreshShapeImages(selectedBackground, selectedFrame, selectedSticker, selectedGlow);
            spfEditor.putInt(getString(R.string.SELECTED_SHAPE_KEY), position);
            spfEditor.commit();
            gridAdapter.setItemSelected(position);
            iconVisualController.setPreviewRes();
        } catch (Exception e) {
            Toast.makeText(this, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Same interstitial flow as the preview screen. After showAdNow, onInterstitialClose does
        // the finishing.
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
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onInterstitialLoaded(String action) {
    }

    @Override
    public void onInterstitialClose(String action) {
        // Completes the back navigation that onBackPressed put off while the interstitial was
        // showing.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onInterstitialShow(String action) {
    }


    /**
     * Native ads are not shown on this screen, so this callback and onNativeClicked do nothing.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {

    }

    @Override
    public void onRewardedVideoEnds(String action, boolean rewarded) {
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

        // Treats the first child as the banner AdView, destroys it and attaches a freshly created
        // banner.
        if (BannerHolder.getChildCount() > 0) {

            ((AdView) BannerHolder.getChildAt(0)).destroy();

            BannerHolder.removeAllViews();

            if (AppAdsController.getInstance() != null) {


                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));


            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // Reveals the banner as soon as it loads, since no native ad competes for the space here.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {

            // A failed banner hides the holder so it takes up no space.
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

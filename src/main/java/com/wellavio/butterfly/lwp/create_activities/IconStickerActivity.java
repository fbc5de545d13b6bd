/*
 * Lets the user pick a sticker from a two-column grid and shows it at once in a layered preview. A
 * click stores the chosen index in the package's private preferences, passes it to
 * ImageManipulator, moves the grid highlight and asks IconVisualController to redraw. The screen
 * registers itself with the AppAdsController singleton on create and on resume, hosts its banner,
 * and reacts to banner and interstitial events. Next opens IconGlowActivity. Back may first show
 * an overlay and an interstitial, and the screen then closes when that interstitial is dismissed.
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

public class IconStickerActivity extends AppCompatActivity implements View.OnClickListener, CreatorIconDataAdapter.ItemClickListener, AppAdsController.AdManagerListener {

    ImageView backBtn, nextBtn;
    RecyclerView stickerRecycler;
    RelativeLayout BannerHolder;
    /**
     * Read once at creation (default 1 when nothing is stored) and used only as the adapter's
     * first highlighted item; later clicks update the preferences, not this field.
     */
    int selectedSticker;
    RelativeLayout adHolder;

    /**
     * Kept open for the activity's life so each grid click can write the selection without
     * reopening the preferences.
     */
    SharedPreferences.Editor spfEditor;
    CreatorIconDataAdapter gridAdapter;
    IconVisualController iconVisualController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_sticker);
        initializeViews();
        initializeClick();

        SharedPreferences spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        selectedSticker = spf.getInt(getString(R.string.SELECTED_STICKER_KEY), 1);
        spfEditor = spf.edit();
        spfEditor.apply();

        initializeRecyclerView();

        // Builds a controller only when no instance exists; the next check still guards against
        // getInstance returning null.
        if(AppAdsController.getInstance() == null)
            new AppAdsController(getApplicationContext(), false);

        if(AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(this);

        initBannerAM();

        // A missing or unreadable font asset throws a RuntimeException, which is caught so the
        // title keeps its default font.
        try {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
            ((TextView)findViewById(R.id.title_text)).setTypeface(typeFace);
        } catch (RuntimeException e) {
        }
    }

    private void initBannerAM() {
        if (BannerHolder != null) {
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

    private void initializeViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backBtn = findViewById(R.id.back_button);
        nextBtn = findViewById(R.id.next_button);
        adHolder = findViewById(R.id.adHolder);
        stickerRecycler = findViewById(R.id.sticker_recycler);

        // The preview is four stacked views (background, sticker, frame, glow) that the controller
        // fills and redraws.
        iconVisualController = new IconVisualController(this,
                findViewById(R.id.preview_background),
                findViewById(R.id.preview_sticker),
                findViewById(R.id.preview_frame),
                findViewById(R.id.preview_glow));
    }

    private void initializeClick() {
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initializeRecyclerView() {
        // The 2 picks sticker items from the adapter; the grid below has 2 columns.
        gridAdapter = new CreatorIconDataAdapter (this, this, 2, selectedSticker);
        stickerRecycler.setAdapter(gridAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        stickerRecycler.setLayoutManager(gridLayoutManager);
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is refreshed every time the screen comes to the foreground, not only at
        // creation.
        iconVisualController.setPreviewRes();

        if(gridAdapter != null)
            gridAdapter.setItemClickListener(this);

        // This static flag stays true only while this screen is in the foreground; onPause clears
        // it.
        AppAdsController.inApp = true;
        if(AppAdsController.getInstance() != null)
            AppAdsController.getInstance().setAdManagerListener(this);

        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppAdsController.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child 0 is cast to AdView, so the holder must contain only the banner view that the
        // controller supplied.
        if (BannerHolder != null)
            if (BannerHolder.getChildCount() > 0)
                ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;

            case R.id.next_button:
                Intent i = new Intent(this, IconGlowActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View view, int position) {
        // Order per click: update the image source, persist the index, move the highlight, then
        // redraw the preview from the new state. commit is synchronous, so the value is stored
        // before the redraw.
        ImageManipulator.getInstance().setImageSticker(position);
        spfEditor.putInt(getString(R.string.SELECTED_STICKER_KEY), position);
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        iconVisualController.updateStickerImage();
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, leaving is deferred: the overlay shows for loading_ads_time ms
        // (the 400 ms ticks do nothing), then the interstitial is shown, and onInterstitialClose
        // finishes the screen. Otherwise the screen finishes at once with a fade.
        if(AppAdsController.getInstance() != null && AppAdsController.getInstance().showAd(getString(R.string.Ad))) {
            adHolder.setVisibility(View.VISIBLE);
            new CountDownTimer(getResources().getInteger(R.integer.loading_ads_time), 400L) {
                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    adHolder.setVisibility(View.GONE);
                    if(AppAdsController.getInstance() != null)
                        AppAdsController.getInstance().showAdNow(getString(R.string.Ad));
                }
            }.start();
        }
        else {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBannerClicked() {

        // A clicked banner is replaced: the old view is destroyed and removed, and a fresh one is
        // requested from the controller. Nothing happens if the holder is empty.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null)
                BannerHolder.addView(AppAdsController.getInstance().getBanner(this));
        }
            }

    @Override
    public void onBannerLoaded() {
        // The holder is shown only once a banner has loaded and is hidden again on failure, so no
        // empty ad space stays on screen.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
            }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
            }

    @Override
    public void onInterstitialLoaded(String actionID) {

    }

    @Override
    public void onInterstitialShow(String actionID) {

    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Finishes for any actionID, which completes the back navigation deferred in
        // onBackPressed.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {

    }

    @Override
    public void onRewardedVideoEnds(String rewardID, boolean completed) {

    }

    @Override
    public void onNativeClicked() {

    }
}

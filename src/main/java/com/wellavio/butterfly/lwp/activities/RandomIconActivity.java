/*
 * Builds a random shortcut icon preview from layered drawables and passes it, with a typed name,
 * to ShortcutAndAppListHelper's initShortcut, while showing banner, native and interstitial ads
 * from the shared AppAdsController. onCreate binds the views and draws a first random combination,
 * the shuffle button draws a new one, the select button starts the helper's app listing, and the
 * set button hands the preview layout to the helper. Ad events arrive through AdManagerListener: a
 * loaded native ad takes the banner's place, and leaving the screen may first show an interstitial
 * whose close callback finishes the activity.
 */
package com.wellavio.butterfly.lwp.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.customComponents.CountDownTimer;
import com.wellavio.butterfly.lwp.helpers.ShortcutAndAppListHelper;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

import java.util.Random;

public class RandomIconActivity extends AppCompatActivity implements View.OnClickListener,
        AppAdsController.AdManagerListener {

    //ads
    RelativeLayout NativeHolder;
    RelativeLayout BannerHolder;
    RelativeLayout adHolder;

    ImageView backBtn, selectAppBtn, setAppBtn, randomBtn;

    RelativeLayout previewHolder;
    ImageView previewBackground, previewFrame, previewGlow, previewSticker;

    EditText appNameEdit;
    TextView titleText;

    Typeface typeface;
    ShortcutAndAppListHelper shortcutAndAppListHelper;

    /**
     * Masks for the current combination: randomizeImages decodes both before any crop call, and
     * the crop helpers take their output size from them, so both must be set before either helper
     * runs.
     */
    private Bitmap shape, frameMask;

    /**
     * Each index is drawn from 0 to 5 by randomizeImages; for frame, glow and sticker, 0 means the
     * layer shows image_empty, while background and shape use every index as a drawable suffix.
     */
    int selectedBackground, selectedFrame, selectedGlow, selectedSticker, selectedShape;

    /**
     * Set once a native ad is shown and never cleared here; onBannerLoaded checks it so that a
     * banner arriving later does not appear beside the native ad.
     */
    private boolean nativeLoaded = false;

    // region "             onCreate and initialization section              "

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        // Views must be bound before the helper is built, because the helper receives appNameEdit
        // and setAppBtn; initializeViews also draws the first preview.
        initializeViews();
        //_init ad--------------------------------------------------------------------------------------
        if (AppAdsController.getInstance() == null) {
            new AppAdsController(getApplicationContext(), false);
        }
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
        shortcutAndAppListHelper = new ShortcutAndAppListHelper(this, appNameEdit, setAppBtn);
        // The result starts as cancelled; selectApp switches it to OK, so a caller sees OK only
        // once the user has opened app selection.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initBannerAM() {
        // Adds the controller's banner view to the holder that initializeViews already looked up;
        // with no controller instance, the holder is looked up again and cleared, but it stays
        // empty.
        if (BannerHolder != null) {
            if (AppAdsController.getInstance() != null) BannerHolder.addView(AppAdsController.getInstance().getBanner(RandomIconActivity.this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null) BannerHolder.addView(AppAdsController.getInstance().getBanner(RandomIconActivity.this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shared static flag on the controller, cleared while this screen is paused and set again
        // in onResume.
        AppAdsController.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAdsController.inApp = true;
        // Registers this activity as the listener again, so that ad events reach this screen after
        // another listener was set meanwhile, then asks for a native ad, which arrives in
        // onNativeLoaded.
        if (AppAdsController.getInstance() != null) {
            AppAdsController.getInstance().setAdManagerListener(this);
            AppAdsController.getInstance().getNativeAd();
        }
        // Rebuilds the banner only if the holder reference was lost; otherwise the banner added in
        // onCreate stays in place.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AppAdsController.getInstance() != null) BannerHolder.addView(AppAdsController.getInstance().getBanner(RandomIconActivity.this));
        }
    }

    private void initializeViews() {
        NativeHolder = findViewById(R.id.main_native_ad_holder);
        BannerHolder = findViewById(R.id.BannerHolder);
        adHolder = findViewById(R.id.adHolder);

        previewHolder = findViewById(R.id.preview_holder);

        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        selectAppBtn = findViewById(R.id.select_app_btn);
        selectAppBtn.setOnClickListener(this);
        randomBtn = findViewById(R.id.shuffle_button);
        randomBtn.setOnClickListener(this);
        setAppBtn = findViewById(R.id.app_set_btn);
        setAppBtn.setOnClickListener(this);
        // The set button and name field start transparent and gone; this class never shows them
        // itself, so the helper that receives both views decides when they appear.
        setAppBtn.setAlpha(0);
        setAppBtn.setVisibility(View.GONE);
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));

        titleText = findViewById(R.id.title_text);
        titleText.setTypeface(typeface);

        appNameEdit = findViewById(R.id.app_name_edit);
        appNameEdit.setTypeface(typeface);
        appNameEdit.setAlpha(0);
        appNameEdit.setVisibility(View.GONE);

        previewBackground = findViewById(R.id.preview_background);
        previewSticker = findViewById(R.id.preview_sticker);
        previewFrame = findViewById(R.id.preview_frame);
        previewGlow = findViewById(R.id.preview_glow);

        // The preview ImageViews above must already be bound, because this draws into them.
        randomizeImages();
    }

    // endregion

    // region "             Randomize images section               "

    private void randomizeImages() {
        // A fresh Random picks each layer. For example, selectedShape 3 loads drawables shape_3
        // and frame_mask_3 by name, and selectedSticker 0 shows image_empty instead of a sticker.
        Random random = new Random();
        selectedBackground = random.nextInt(6);
        selectedFrame = random.nextInt(6);
        selectedGlow = random.nextInt(6);
        selectedSticker = random.nextInt(6);
        selectedShape = random.nextInt(6);

        // Resources are found by name through getIdentifier, so every index from 0 to 5 needs
        // matching shape_ and frame_mask_ drawables.
        shape = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shape_" + selectedShape, "drawable", getPackageName()));
        frameMask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("frame_mask_" + selectedShape, "drawable", getPackageName()));

        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("background_" + selectedBackground, "drawable", getPackageName()));
        // The background is always masked, with no empty case, so background_0 through
        // background_5 must all exist.
        backgroundBitmap = cropImageShape(backgroundBitmap);
        Bitmap stickerBitmap = selectedSticker > 0 ? BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sticker_" + selectedSticker, "drawable", getPackageName())) : BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        // Only real layers are masked; image_empty is shown as decoded.
        stickerBitmap = selectedSticker > 0 ? cropImageShape(stickerBitmap) : stickerBitmap;
        Bitmap frameBitmap = selectedFrame > 0 ? BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("frame_" + selectedFrame, "drawable", getPackageName())) : BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        // Frames are cut with frameMask instead of shape, so a frame layer can have an outline
        // that differs from the filled layers.
        frameBitmap = selectedFrame > 0 ? cropFrameShape(frameBitmap) : frameBitmap;
        Bitmap glowBitmap = selectedGlow > 0 ? BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("glow_" + selectedGlow, "drawable", getPackageName())) : BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        glowBitmap = selectedGlow > 0 ? cropImageShape(glowBitmap) : glowBitmap;

        previewBackground.setImageBitmap(backgroundBitmap);
        previewSticker.setImageBitmap(stickerBitmap);
        previewFrame.setImageBitmap(frameBitmap);
        previewGlow.setImageBitmap(glowBitmap);
    }

    private Bitmap cropImageShape(Bitmap inputBitmap) {
        // The output always has the shape's size. The input is drawn at the origin, so any part
        // beyond the shape's bounds is cut off, and a smaller input leaves transparent margins.
        Bitmap resultBitmap = Bitmap.createBitmap(shape.getWidth(),
                shape.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already drawn only where the shape has alpha, scaled by that
        // alpha; fully transparent shape pixels become transparent in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The order matters: the input must be on the canvas before the mask is drawn with DST_IN,
        // or there is nothing to keep.
        canvas.drawBitmap(inputBitmap, 0, 0, null);
        canvas.drawBitmap(shape, 0, 0, paint);
        paint.setXfermode(null);

        return resultBitmap;
    }

    private Bitmap cropFrameShape(Bitmap inputBitmap) {
        // Same masking as cropImageShape, but sized to frameMask and cut by it.
        Bitmap resultBitmap = Bitmap.createBitmap(frameMask.getWidth(),
                frameMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(inputBitmap, 0, 0, null);
        canvas.drawBitmap(frameMask, 0, 0, paint);
        paint.setXfermode(null);

        return resultBitmap;
    }

    // endregion

    // region "             Click handlers section               "

    private void selectApp() {
        // Marks the result OK as soon as app selection starts, before any shortcut has been made.
        shortcutAndAppListHelper.startGettingApps();
        setResult(Activity.RESULT_OK);
    }

    // endregion

    // region "             Click interface section               "

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                // Runs the same ad-gated exit as the system back key, then applies a fade
                // transition.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.select_app_btn: {
                selectApp();
            }
            break;
            case R.id.shuffle_button: {
                // Draws a new random combination, replacing all four layers and both masks.
                randomizeImages();
            }
            break;
            case R.id.app_set_btn: {
                // Passes the preview layout, true and index -1, where the predefined-icon screen
                // passes null, false and its selected index; the soft keyboard opened by the name
                // field is hidden afterwards.
                shortcutAndAppListHelper.initShortcut(appNameEdit.getText().toString(), previewHolder, true, -1);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(appNameEdit.getWindowToken(), 0);
                } catch (IllegalArgumentException ignore) {}
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, the overlay is shown for loading_ads_time and showAdNow runs
        // when the timer ends; the ticks every 400 do nothing, and the exit completes in
        // onInterstitialClose. Otherwise the activity finishes at once.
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
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // A native ad takes the banner's place: the banner holder is hidden, and nativeLoaded
        // stops onBannerLoaded from showing it again.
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
            // Clearing first keeps only one native ad view in the holder when a new ad replaces an
            // earlier one.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) {
                // With no ad, only the native holder is hidden; the banner's visibility stays as
                // it was.
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    public CharSequence reformatText(CharSequence text, int length) {
        // Text longer than length becomes its first length characters plus three dots, so a
        // 40-character headline with length 30 becomes 33 characters, while exactly 30 stays
        // unchanged. Null becomes an empty string, so setText never receives null.
        if (text != null && text.length() > length)
            text = text.subSequence(0, length) + "...";
        if (text == null) text = "";
        return text;
    }

    @Override
    public void onNativeClicked() {
        if (AppAdsController.getInstance() != null) {
            // After a click, a new native ad is requested, and onNativeLoaded replaces the
            // holder's content.
            AppAdsController.getInstance().getNativeAd();
        }
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while no native ad has taken its place.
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
            // The holder's first child is taken to be an AdView; it is destroyed and replaced by a
            // fresh banner from the controller.
            if (BannerHolder.getChildCount() > 0) {
                AdView banner = (AdView) BannerHolder.getChildAt(0);
                banner.destroy();
                BannerHolder.removeAllViews();
                if (AppAdsController.getInstance() != null)
                    BannerHolder.addView(AppAdsController.getInstance().getBanner(RandomIconActivity.this));
            }
        }
    }

    // endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BannerHolder != null) {
            // Releases the banner's resources along with the activity.
            if (BannerHolder.getChildCount() > 0) {
                AdView banner = (AdView) BannerHolder.getChildAt(0);
                banner.destroy();
            }
        }
    }
 }

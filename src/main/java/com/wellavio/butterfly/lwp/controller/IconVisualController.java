/*
 * Keeps the four ImageViews of an icon preview in step with the layer bitmaps held by the
 * ImageManipulator singleton. setPreviewRes loads all four layers and stores the shape bitmap,
 * while each update method reloads one layer after that layer has changed. Every method does
 * nothing while the singleton instance is null.
 */
package com.wellavio.butterfly.lwp.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellavio.butterfly.lwp.helpers.ImageManipulator;

public class IconVisualController {

    private Bitmap    shapeMask;
    private Context   mContext;
    private ImageView iconStickerImageView;
    private ImageView iconFrameImageView;
    private ImageView iconBGImageView, iconGlowImageView;

    /**
     * The views are only stored here; they show nothing from the singleton until setPreviewRes or
     * an update method runs.
     */
    public IconVisualController(Context context, ImageView iconBGImageView,
                                ImageView iconStickerImageView,
                                ImageView iconFrameImageView,
                                ImageView iconGlowImageView) {
        mContext = context;
        this.iconBGImageView = iconBGImageView;
        this.iconStickerImageView = iconStickerImageView;
        this.iconFrameImageView = iconFrameImageView;
        this.iconGlowImageView = iconGlowImageView;
    }

    public void setPreviewRes() {
        // The null check guards all four layer reads, so calling this before the singleton exists
        // leaves the previous images in place.
        if (ImageManipulator.getInstance() != null) {
            shapeMask = ImageManipulator.getInstance().getShape();
            iconBGImageView.setImageBitmap(ImageManipulator.getInstance().getImageBg());
            iconFrameImageView.setImageBitmap(ImageManipulator.getInstance().getImageFrame());
            iconStickerImageView.setImageBitmap(ImageManipulator.getInstance().getImageSticker());
            iconGlowImageView.setImageBitmap(ImageManipulator.getInstance().getImageGlow());
        }
    }

    /**
     * Each update method reloads a single view, so callers pick the one matching the layer they
     * changed.
     */
    public void updateBGImage() {
        if (ImageManipulator.getInstance() != null) {
            iconBGImageView.setImageBitmap(ImageManipulator.getInstance().getImageBg());
        }
    }

    public void updateFrameImage() {
        if (ImageManipulator.getInstance() != null) {
            iconFrameImageView.setImageBitmap(ImageManipulator.getInstance().getImageFrame());
        }
    }

    public void updateStickerImage() {
        if (ImageManipulator.getInstance() != null) {
            iconStickerImageView.setImageBitmap(ImageManipulator.getInstance().getImageSticker());
        }
    }

    public void updateGlowImage() {
        if (ImageManipulator.getInstance() != null) {
            iconGlowImageView.setImageBitmap(ImageManipulator.getInstance().getImageGlow());
        }
    }

}

/*
 * Keeps one shared set of decoded layer bitmaps (background, frame, sticker, glow), each masked to
 * the currently chosen shape, and saves each selection index to the app's private
 * SharedPreferences. initialize reads the stored indices, decodes the shape and frame masks, then
 * runs every setter so each layer is built in the current shape. A setter builds a drawable name
 * from a prefix and an index, masks the result with DST_IN against shape or frameMask, and commits
 * the index. setShape only replaces the masks, so layers keep the old outline until
 * refreshShapeImages rebuilds them.
 */
package com.wellavio.butterfly.lwp.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.Toast;

import com.wellavio.butterfly.lwp.R;

/**
 * Process-wide holder of the decoded icon layers; initialize must run before any setter,
 * since every setter reads context and spfEditor.
 */
public class ImageManipulator {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static ImageManipulator ourInstance = new ImageManipulator();

    private Context context;
    private Bitmap imageBg;
    private Bitmap imageFrame;
    private Bitmap imageSticker;
    private Bitmap imageGlow;
    /**
     * shape masks the background, sticker and glow layers, while frameMask masks only the frame;
     * both are loaded from the same shape number.
     */
    private Bitmap shape, frameMask;
    /**
     * Obtained once in initialize and shared by every setter and setShape.
     */
    private SharedPreferences.Editor spfEditor;

    public static ImageManipulator getInstance() {
        return ourInstance;
    }

    public void initialize(Context con) {
        context = con;
        // The preferences file is named after the package, so every selection lives in one file.
        SharedPreferences spf = con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE);
        spfEditor = spf.edit();
        spfEditor.apply();

        // Defaults when nothing is stored: shape 0 and background 0, while frame, sticker and glow
        // all default to 1.
        int shapeNum = spf.getInt(context.getString(R.string.SELECTED_SHAPE_KEY), 0);
        shape = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("shape_" + shapeNum, "drawable", context.getPackageName()));
        frameMask = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("frame_mask_" + shapeNum, "drawable", context.getPackageName()));
        // The masks must be decoded before these calls, because every masked setter reads shape or
        // frameMask.
        setImageBg(spf.getInt(context.getString(R.string.SELECTED_BG_KEY), 0));
        setImageFrame(spf.getInt(context.getString(R.string.SELECTED_FRAME_KEY), 1));
        setImageSticker(spf.getInt(context.getString(R.string.SELECTED_STICKER_KEY), 1));
        setImageGlow(spf.getInt(context.getString(R.string.SELECTED_GLOW_KEY), 1));
    }

    private ImageManipulator() {

    }

    // Masks the image with the current shape (keeps only pixels inside the shape)
    private Bitmap cropImageShape(Bitmap toCrop) {
        try {
            // The output takes the mask's size, so a larger source is clipped at the right and
            // bottom edges, and any area the source does not cover stays transparent.
            Bitmap output = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the drawn image and scales its alpha by the mask's alpha: an opaque
            // pixel under mask alpha 128 ends near 128, and under alpha 0 it disappears.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // The image goes down first so that it becomes the destination the mask then trims.
            canvas.drawBitmap(toCrop, 0, 0, null);
            canvas.drawBitmap(shape, 0, 0, paint);

            paint.setXfermode(null);
            return output;
        } catch (Exception | OutOfMemoryError e) {
            // Instead of throwing, it shows a toast and returns null, which the caller stores as
            // the layer.
            Toast.makeText(context, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private Bitmap cropFrameShape(Bitmap toCrop) {
        // Same masking as cropImageShape but against frameMask, and with no catch, so errors reach
        // setImageFrame's catch.
        Bitmap output = Bitmap.createBitmap(frameMask.getWidth(), frameMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(toCrop, 0, 0, null);
        canvas.drawBitmap(frameMask, 0, 0, paint);

        paint.setXfermode(null);
        return output;
    }

    public Bitmap getImageBg() {
        return imageBg;
    }

    public void setImageBg(int selectedBg) {
        try {
            imageBg = cropImageShape(BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("background_" + selectedBg, "drawable", context.getPackageName())));
            // Because cropImageShape returns null rather than throwing, the index is saved even
            // when masking fails.
            spfEditor.putInt(context.getString(R.string.SELECTED_BG_KEY), selectedBg);
            spfEditor.commit();
        } catch (Exception e) {

        }

    }

    public Bitmap getImageSticker() {
        return imageSticker;
    }

    public void setImageSticker(int selectedSticker) {
        try {
            // An index of 0 or below selects the unmasked image_empty placeholder; for example, 3
            // loads sticker_3 and masks it.
            if (selectedSticker > 0)
                imageSticker = cropImageShape(BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier("sticker_" + selectedSticker, "drawable", context.getPackageName())));
            else
                imageSticker = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);
            spfEditor.putInt(context.getString(R.string.SELECTED_STICKER_KEY), selectedSticker);
            spfEditor.commit();
        } catch (Exception e) {
        }

    }

    public Bitmap getImageFrame() {
        return imageFrame;
    }

    public void setImageFrame(int selectedFrame) {
        try {
            // Frames are masked with frameMask rather than shape.
            if (selectedFrame > 0)
                imageFrame = cropFrameShape(BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier("frame_" + selectedFrame, "drawable", context.getPackageName())));
            else
                imageFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);
            spfEditor.putInt(context.getString(R.string.SELECTED_FRAME_KEY), selectedFrame);
            spfEditor.commit();
        } catch (Exception e) {
        }

    }

    public Bitmap getImageGlow() {
        return imageGlow;
    }

    public void setImageGlow(int selectedGlow) {
        try {
            if (selectedGlow > 0)
                imageGlow = cropImageShape(BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier("glow_" + selectedGlow, "drawable", context.getPackageName())));
            else
                imageGlow = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);

            spfEditor.putInt(context.getString(R.string.SELECTED_GLOW_KEY), selectedGlow);
            spfEditor.commit();
        } catch (Exception e) {
        }

    }

    public Bitmap getShape() {
        return shape;
    }

    /**
     * Only the masks and the saved index change here; callers must rebuild the layers, for example
     * through refreshShapeImages.
     */
    public void setShape(int shapeNum) throws Exception {
        shape = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("shape_" + shapeNum, "drawable", context.getPackageName()));
        frameMask = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("frame_mask_" + shapeNum, "drawable", context.getPackageName()));
        spfEditor.putInt(context.getString(R.string.SELECTED_SHAPE_KEY), shapeNum);
        spfEditor.commit();
    }

    /**
     * Rebuilds all four layers against the current masks and saves each index; each setter is
     * independent, so their order does not matter.
     */
    public void refreshShapeImages(int bgIndex, int frameIndex, int stickerIndex, int glowIndex) {
        setImageBg(bgIndex);
        setImageFrame(frameIndex);
        setImageSticker(stickerIndex);
        setImageGlow(glowIndex);
    }
}

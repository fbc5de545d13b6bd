/*
 * Exercises the ImageManipulator instance against the app's resources by reading pixels and sizes
 * from the bitmaps it builds and the selections it writes to shared preferences. Before each test
 * it is initialized with the application context.
 */
package com.wellavio.butterfly.lwp.helpers;

import static com.wellavio.butterfly.lwp.TestSupport.hasOpaquePixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.wellavio.butterfly.lwp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cropping as the creator uses it (real pixels: graphicsMode NATIVE). */
@RunWith(RobolectricTestRunner.class)
public class ImageManipulatorTest {

    private Context app;
    private ImageManipulator images;

    @Before
    public void initialize() {
        app = RuntimeEnvironment.getApplication();
        images = ImageManipulator.getInstance();
        images.initialize(app);
    }

    @Test
    public void aLayerKeepsItsPixelsInsideTheShapeAndAFrameIsCutByTheFrameMask() throws Exception {
        images.setShape(2);
        // The shape is set before the refresh, and the assertions below read the rebuilt layers.
        images.refreshShapeImages(1, 1, 1, 1);

        Bitmap background = images.getImageBg();
        // On the 192-pixel layer the diamond is centred at (96,96) with a radius of 96. (6,96) is
        // at distance 90+0=90 and keeps the colour, while (30,30) is at 66+66=132 and falls
        // outside, so it is transparent.
        assertEquals(0xFF1E88E5, background.getPixel(96, 96));
        assertEquals(0xFF1E88E5, background.getPixel(6, 96));
        assertEquals(0, background.getPixel(30, 30));
        // frame_mask_2 is the diamond's rim: the frame shows there and not in the middle
        Bitmap frame = images.getImageFrame();
        assertEquals(0xFFFFD700, frame.getPixel(96, 4));
        assertEquals(0, frame.getPixel(96, 96));
        assertEquals(0, frame.getPixel(30, 30));
    }

    @Test
    public void indexZeroOfStickerFrameAndGlowIsTheEmptyImage() {
        images.setImageSticker(0);
        images.setImageFrame(0);
        images.setImageGlow(0);

        // Index zero still yields a full 192-pixel-wide bitmap for each layer, with no opaque
        // pixel in it.
        for (Bitmap layer : new Bitmap[]{images.getImageSticker(), images.getImageFrame(), images.getImageGlow()}) {
            assertEquals(192, layer.getWidth());
            assertFalse(hasOpaquePixel(layer));
        }
        // The default of -1 makes a key that was never written fail the check instead of reading
        // as 0.
        SharedPreferences saved = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertEquals(0, saved.getInt(app.getString(R.string.SELECTED_STICKER_KEY), -1));
        assertEquals(0, saved.getInt(app.getString(R.string.SELECTED_GLOW_KEY), -1));
    }
}

/*
 * Walks the icon creator's steps in order, background, frame, sticker, glow and shape, then the
 * preview, checking that each pick is marked, saved and drawn into the preview layers. The shape
 * step re-cuts every layer already chosen, and the preview pins a shortcut carrying that cut. It
 * ends by checking that the home button returns to the menu and sets the review flag.
 */
package com.wellavio.butterfly.lwp.create_activities;

import static com.wellavio.butterfly.lwp.TestSupport.hasOpaquePixel;
import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.nameAndSet;
import static com.wellavio.butterfly.lwp.TestSupport.openFromMenu;
import static com.wellavio.butterfly.lwp.TestSupport.pickApp;
import static com.wellavio.butterfly.lwp.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;
import com.wellavio.butterfly.lwp.activities.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconCreatorTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
        TestSupport.installApp("com.example.alpha", "Alpha", false, true);
    }

    /** Taps grid cell `position`; checks it is marked and saved under `key`. */
    private static void pick(Activity step, int grid, int position, int key) {
        RecyclerView recycler = step.findViewById(grid);
        // The click goes to the image inside the cell, not to the cell's own view.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_item_image).performClick();
        idle();
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.grid_item_selector).getVisibility());
        // The saved value is the adapter position itself; -1 shows a missing key.
        assertEquals(position, step.getSharedPreferences(step.getPackageName(), Context.MODE_PRIVATE)
                .getInt(step.getString(key), -1));
    }

    private static int pixel(Activity step, int layer, int x, int y) {
        // Reads the ImageView's bitmap, so coordinates are bitmap pixels, not screen pixels; a
        // layer whose drawable is not a BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) step.findViewById(layer)).getDrawable()).getBitmap().getPixel(x, y);
    }

    private static <T extends Activity> T next(Activity step, Class<T> nextStep) {
        step.findViewById(R.id.next_button).performClick();
        // next_button must record exactly the next step's intent, or startNext fails.
        return startNext(step, nextStep);
    }

    @Test
    public void eachStepUpdatesThePreviewAndTheLastPinsTheIcon() {
        IconBGActivity background = openFromMenu(R.id.customize_button, IconBGActivity.class);
        pick(background, R.id.background_recycler, 3, R.string.SELECTED_BG_KEY);
        assertEquals(0xFFFDD835, pixel(background, R.id.preview_background, 96, 96));

        IconFrameActivity frame = next(background, IconFrameActivity.class);
        pick(frame, R.id.frame_recycler, 2, R.string.SELECTED_FRAME_KEY);
        // on the ring along the circle's edge, and nothing in the middle
        assertEquals(0xFFC0C0C0, pixel(frame, R.id.preview_frame, 96, 4));
        // 0 is a fully transparent pixel.
        assertEquals(0, pixel(frame, R.id.preview_frame, 96, 96));

        IconStickerActivity sticker = next(frame, IconStickerActivity.class);
        pick(sticker, R.id.sticker_recycler, 3, R.string.SELECTED_STICKER_KEY);
        assertEquals(0xFFAED581, pixel(sticker, R.id.preview_sticker, 96, 96));

        IconGlowActivity glow = next(sticker, IconGlowActivity.class);
        pick(glow, R.id.glow_recycler, 2, R.string.SELECTED_GLOW_KEY);
        // glow_2: green, partly transparent
        assertEquals(200, pixel(glow, R.id.preview_glow, 58, 58) >>> 24);
        assertEquals(0xFF, (pixel(glow, R.id.preview_glow, 58, 58) >> 8) & 0xFF);

        IconShapeActivity shape = next(glow, IconShapeActivity.class);
        // (30, 30) lies inside the default circle and outside the diamond: every layer is re-cut
        assertEquals(0xFFFDD835, pixel(shape, R.id.preview_background, 30, 30));
        assertEquals(0xFFC0C0C0, pixel(shape, R.id.preview_frame, 30, 30));
        pick(shape, R.id.shape_recycler, 2, R.string.SELECTED_SHAPE_KEY);
        // After the diamond is picked, (30, 30) is transparent in both layers while the centres
        // keep the background and sticker colours.
        assertEquals(0, pixel(shape, R.id.preview_background, 30, 30));
        assertEquals(0, pixel(shape, R.id.preview_frame, 30, 30));
        assertEquals(0xFFFDD835, pixel(shape, R.id.preview_background, 96, 96));
        assertEquals(0xFFAED581, pixel(shape, R.id.preview_sticker, 96, 96));

        IconPreviewActivity preview = next(shape, IconPreviewActivity.class);
        // The preview opens with the diamond cut already applied.
        assertEquals(0, pixel(preview, R.id.preview_background, 30, 30));
        pickApp(preview, "Alpha");
        List<ShortcutInfo> pinned = nameAndSet(preview, "Mine");
        assertEquals(1, pinned.size());
        assertEquals("com.example.alpha", pinned.get(0).getId());
        Bitmap icon = pinned.get(0).getIcon().getBitmap();
        assertTrue(hasOpaquePixel(icon));
        // A transparent corner shows the shape cut reaches the pinned bitmap, not just the
        // preview.
        assertEquals(0, icon.getPixel(0, 0));

        preview.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home return to the existing menu rather than stack a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The flag is left for the menu, which counts the next return once as MainMenuActivityTest
        // shows.
        assertTrue(MainMenuActivity.IN_APP_REVIEW);
    }
}

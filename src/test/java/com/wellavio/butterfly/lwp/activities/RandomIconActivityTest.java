/*
 * Walks the random icon screen end to end: each preview layer has a drawable, shuffle swaps the
 * background drawable, and a picked app plus a name pins exactly one shortcut whose icon has
 * visible pixels. The Alpha app is installed before each test so pickApp finds it.
 */
package com.wellavio.butterfly.lwp.activities;

import static com.wellavio.butterfly.lwp.TestSupport.drawn;
import static com.wellavio.butterfly.lwp.TestSupport.hasOpaquePixel;
import static com.wellavio.butterfly.lwp.TestSupport.nameAndSet;
import static com.wellavio.butterfly.lwp.TestSupport.openFromMenu;
import static com.wellavio.butterfly.lwp.TestSupport.pickApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RandomIconActivityTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
        TestSupport.installApp("com.example.alpha", "Alpha", false, true);
    }

    @Test
    public void aRandomIconIsDrawnShuffledAndPinned() {
        RandomIconActivity screen = openFromMenu(R.id.random_button, RandomIconActivity.class);
        for (int layer : new int[]{R.id.preview_background, R.id.preview_sticker, R.id.preview_frame, R.id.preview_glow})
            assertNotNull(((ImageView) screen.findViewById(layer)).getDrawable());
        ImageView background = screen.findViewById(R.id.preview_background);
        // An opaque pixel shows the background is filled, not a blank bitmap.
        assertTrue(hasOpaquePixel(((BitmapDrawable) background.getDrawable()).getBitmap()));

        Drawable before = background.getDrawable();
        screen.findViewById(R.id.shuffle_button).performClick();
        // Shuffling replaces the drawable object; it does not redraw the old one in place.
        assertNotSame(before, background.getDrawable());

        pickApp(screen, "Alpha");
        // Once an app is picked, the set button draws opaque content.
        assertTrue(hasOpaquePixel(drawn(screen.findViewById(R.id.app_set_btn))));
        List<ShortcutInfo> pinned = nameAndSet(screen, "Lucky");

        // Exactly one shortcut, so setting pins a single icon under the typed label.
        assertEquals(1, pinned.size());
        assertEquals("Lucky", pinned.get(0).getShortLabel().toString());
        Bitmap icon = pinned.get(0).getIcon().getBitmap();
        assertTrue(hasOpaquePixel(icon));
    }
}

/*
 * Tests the predefined icon grid: how an unlocked icon is picked and pinned, how locked icons
 * unlock only after a rewarding video, and that with no icon picked no app dialog opens. Lock
 * state lives in a preferences file under keys made of a prefix plus the cell position, and a
 * missing key counts as locked, so unlocking means an explicit false. Rewards are off unless a
 * test turns them on.
 */
package com.wellavio.butterfly.lwp.activities;

import static com.wellavio.butterfly.lwp.TestSupport.drawn;
import static com.wellavio.butterfly.lwp.TestSupport.hasOpaquePixel;
import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.launchToMenu;
import static com.wellavio.butterfly.lwp.TestSupport.nameAndSet;
import static com.wellavio.butterfly.lwp.TestSupport.openFromMenu;
import static com.wellavio.butterfly.lwp.TestSupport.pickApp;
import static com.wellavio.butterfly.lwp.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialIconActivityTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
        TestSupport.installApp("com.example.alpha", "Alpha", false, true);
    }

    /**
     * findViewHolderForAdapterPosition is null for a position that is not laid out, so a cell off
     * screen would throw a NullPointerException here.
     */
    private static View cell(SpecialIconActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.predefined_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Key is the prefix followed by the position, e.g. the prefix plus "4" for the fifth cell.
     */
    private static boolean locked(SpecialIconActivity screen, int position) {
        return screen.getSharedPreferences(screen.getString(R.string.shared_pef_lock_name), Context.MODE_PRIVATE)
                .getBoolean(screen.getString(R.string.predefined_prefix_) + position, true);
    }

    @Test
    public void anUnlockedIconPickedWithAnAppAndANameIsPinned() {
        SpecialIconActivity screen = openFromMenu(R.id.predefined_button, SpecialIconActivity.class);
        // Cell 1 is among the three unlocked cells, so a tap selects it at once.
        cell(screen, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, cell(screen, 1).findViewById(R.id.icon_item_select).getVisibility());

        pickApp(screen, "Alpha");
        assertTrue(hasOpaquePixel(drawn(screen.findViewById(R.id.app_set_btn))));
        List<ShortcutInfo> pinned = nameAndSet(screen, "My Alpha");

        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        // The shortcut id is the chosen app's package name, and its intent targets that package.
        assertEquals("com.example.alpha", shortcut.getId());
        assertEquals("My Alpha", shortcut.getShortLabel().toString());
        assertEquals("com.example.alpha", shortcut.getIntent().getComponent().getPackageName());
        Bitmap icon = shortcut.getIcon().getBitmap();
        // The pinned icon is scaled to the launcher mipmap's width.
        int size = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.ic_launcher).getWidth();
        assertEquals(size, icon.getWidth());
        // predefined_2, the second cell's drawable
        Bitmap expected = BitmapFactory.decodeResource(screen.getResources(), R.drawable.predefined_2);
        // The icon centre matches the drawable's pixel at (96, 96), so the picked cell's drawable
        // is what was pinned.
        assertEquals(expected.getPixel(96, 96), icon.getPixel(size / 2, size / 2));
    }

    @Test
    public void lockedIconsAreDimmedAndUnlockOnlyWhenTheVideoRewards() {
        MainMenuActivity menu = launchToMenu();
        menu.findViewById(R.id.predefined_button).performClick();
        ActivityController<SpecialIconActivity> first =
                Robolectric.buildActivity(SpecialIconActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        SpecialIconActivity screen = first.get();
        for (int i = 0; i < 6; i++) {
            boolean lockedCell = i >= 3;
            // Cells 3 to 5 are locked, dimmed to alpha 0.4 and show the reward button; cells 0 to
            // 2 are at full alpha with the button invisible.
            assertEquals(lockedCell ? 0.4f : 1f, cell(screen, i).findViewById(R.id.predefined_icon).getAlpha(), 0.001f);
            assertEquals(lockedCell ? View.VISIBLE : View.INVISIBLE, cell(screen, i).findViewById(R.id.watchRewardBtn).getVisibility());
        }

        // the stand-in's video plays through without a reward, as an unpaid one does
        cell(screen, 4).performClick();
        // A video with no reward leaves the cell locked and shows the failure toast.
        idle();
        assertTrue(locked(screen, 4));
        assertEquals(screen.getString(R.string.videoAdsFailedText), ShadowToast.getTextOfLatestToast());

        RewardedVideoAd.setRewarding(true);
        // With rewards on, the same tap unlocks only cell 4: full alpha, no reward button, and
        // cell 5 still locked.
        cell(screen, 4).performClick();
        idle();
        assertFalse(locked(screen, 4));
        assertEquals(1f, cell(screen, 4).findViewById(R.id.predefined_icon).getAlpha(), 0.001f);
        assertEquals(View.INVISIBLE, cell(screen, 4).findViewById(R.id.watchRewardBtn).getVisibility());
        assertTrue(locked(screen, 5));

        // the screen destroys the controller's one rewarded video; a later visit finds none
        first.pause().stop().destroy();
        // With no rewarded video left, the next visit's tap on a locked cell shows the no-ads
        // toast and unlocks nothing.
        menu.findViewById(R.id.predefined_button).performClick();
        SpecialIconActivity again = startNext(menu, SpecialIconActivity.class);
        cell(again, 5).performClick();
        idle();
        assertEquals(again.getString(R.string.noAdsText), ShadowToast.getTextOfLatestToast());
        assertTrue(locked(again, 5));
    }

    @Test
    public void selectAppWithoutAnIconAsksForOne() {
        SpecialIconActivity screen = openFromMenu(R.id.predefined_button, SpecialIconActivity.class);
        // Select app with no icon chosen only shows a toast.
        screen.findViewById(R.id.select_app_btn).performClick();
        idle();
        assertEquals(screen.getString(R.string.selectIconText), ShadowToast.getTextOfLatestToast());
        // getLatestDialog is still null, so no app dialog was opened.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

package com.wellavio.butterfly.lwp.activities;

import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: also the README's command to run the app in its host. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
    }

    @Test
    public void launchUnlocksFirstIconsShowsStartAdThenOpensMenu() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle();

        assertTrue(((ProgressBar) activity.findViewById(R.id.progressBarLoading)).getProgress() > 0);
        SharedPreferences locks = activity.getSharedPreferences(activity.getString(R.string.shared_pef_lock_name), Context.MODE_PRIVATE);
        // A missing key reads as locked (default true): icons 0 to 2 are unlocked on first launch,
        // 3 to 5 stay locked.
        for (int i = 0; i < 6; i++)
            assertEquals("icon " + i + " locked", i >= 3, locks.getBoolean(activity.getString(R.string.predefined_prefix_) + i, true));
        // the start ad was shown: its close is what ends the wait long before the loading time
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseHoldsTheLoadingAndResumeGoesOnThroughTheSecondTimer() {
        // a controller that already exists is kept, and this one never loads a start ad, so only
        // the timers can open the menu; setup() itself runs 2 s of the 6 s (the fade-in)
        new AppAdsController(RuntimeEnvironment.getApplication(), false);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        controller.pause();
        idleFor(10000);
        // 10 s paused is far more than the 4 s left, so any screen started here would mean the
        // pause did not hold.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.resume();
        idleFor(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // a second pause holds the second timer too, and the next resume goes on with it
        controller.pause();
        idleFor(10000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        idleFor(3500);
        // The 1 s before the second pause and the 3.5 s after it cover the 4 s left after setup's
        // 2 s.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        idleFor(10000);
        // The menu is opened once only; nothing more starts after the time is up.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withoutAStartAdTheMenuOpensWhenTheTimeRunsOut() {
        new AppAdsController(RuntimeEnvironment.getApplication(), false);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 2 s in setup plus 3 s here is 5 s, short of the 6 s.
        idleFor(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        idleFor(1500);
        // Now at 6.5 s, past the loading time.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

package com.wellavio.butterfly.lwp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void reset() {
        AppAdsController.instance = null;
    }

    @Test
    public void launchShowsStartAdThenOpensMenu() {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressBar bar = activity.findViewById(R.id.progressBarLoading);
        assertTrue(bar.getProgress() > 0);
        SharedPreferences locks = activity.getSharedPreferences(activity.getString(R.string.shared_pef_lock_name), Context.MODE_PRIVATE);
        for (int i = 0; i < 6; i++)
            assertEquals("icon " + i, i >= 3, locks.getBoolean(activity.getString(R.string.predefined_prefix_) + i, true));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

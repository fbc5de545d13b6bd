/*
 * Checks how AppAdsController paces interstitials per placement. The ad classes it drives answer
 * loads and shows by posting to the main looper, so each idle() delivers any pending loaded,
 * opened and closed callbacks. The listener records the interstitial callbacks as "loaded", "show"
 * or "close" plus the placement into events, which the tests compare in order. The constructor's
 * boolean picks whether a start ad is prepared. The tests then send showAd signals, which return
 * whether an ad is now due, and call showAdNow to display it.
 */
package com.wellavio.butterfly.lwp.manager;

import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;
import com.wellavio.butterfly.lwp.create_activities.IconShapeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppAdsControllerTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Only the three interstitial callbacks record anything; banner, native and rewarded callbacks
     * are ignored here.
     */
    private final AppAdsController.AdManagerListener listener = new AppAdsController.AdManagerListener() {
        public void onBannerLoaded() {
        }

        public void onBannerFailedToLoad() {
        }

        public void onBannerClicked() {
        }

        public void onInterstitialLoaded(String placement) {
            events.add("loaded " + placement);
        }

        public void onInterstitialShow(String placement) {
            events.add("show " + placement);
        }

        public void onInterstitialClose(String placement) {
            events.add("close " + placement);
        }

        public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        }

        public void onNativeClicked() {
        }

        public void onRewardedVideoEnds(String placement, boolean rewarded) {
        }
    };

    @Before
    public void fresh() {
        TestSupport.freshProcess();
    }

    private AppAdsController controller(boolean starting) {
        // The listener is attached right after construction and before any idle, so no posted
        // callback runs before it is in place.
        AppAdsController controller = new AppAdsController(RuntimeEnvironment.getApplication(), starting);
        controller.setAdManagerListener(listener);
        return controller;
    }

    @Test
    public void theStartAdIsShownOnlyOnceLoadedAndItsCloseIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppAdsController controller = controller(true);
        // The start ad's load has not been answered before the first idle, so it can't be shown
        // yet. After idle it is loaded and shows, and the next idle delivers its show and close.
        assertFalse(controller.showStartAd(activity));

        idle();
        assertTrue(controller.showStartAd(activity));
        idle();
        assertEquals(List.of("loaded start", "show start", "close start"), events);
    }

    @Test
    public void signalsAreCountedPerPlacementAndTheFireRateThShowsTheAd() {
        AppAdsController controller = controller(false);
        idle();
        // Placement 0 fires on its second signal: the first returns false and the second true.
        assertFalse(controller.showAd("0"));
        assertTrue(controller.showAd("0"));
        // while that ad is pending no signal counts, not even one that would fire at once
        assertFalse(controller.showAd("1"));

        controller.showAdNow("0");
        idle();
        // Only show and close are recorded here: the earlier loads passed no loaded event on for
        // these placements.
        assertEquals(List.of("show 0", "close 0"), events);
        // the close reset the count and reloaded the ad; placement 1 fires on every signal
        assertTrue(controller.showAd("1"));
        controller.showAdNow("1");
        idle();
        // Placement 0's count started again at its own close, and placement 1's show did not
        // advance it, so it again needs two signals.
        assertFalse(controller.showAd("0"));
        assertTrue(controller.showAd("0"));
    }

    @Test
    public void aPlacementWhoseLoadFailedIsLoadedAgainAfterAnotherAdReloaded() {
        AppAdsController controller = controller(false);
        idle();
        // placement 1 is shown, and the reload after its close finds no ad
        InterstitialAd.setFilling(false);
        assertTrue(controller.showAd("1"));
        controller.showAdNow("1");
        idle();
        // placement 0 is shown, and its reload succeeds
        InterstitialAd.setFilling(true);
        // Placement 0 keeps its two-signal rate even while placement 1 has no ad.
        assertFalse(controller.showAd("0"));
        assertTrue(controller.showAd("0"));
        controller.showAdNow("0");
        idle();

        // placement 1's next signal finds no ad and asks for one
        assertFalse(controller.showAd("1"));
        idle();
        // The idle answers the load asked for by the false signal, now with filling on, so the
        // next signal finds an ad and fires.
        assertTrue(controller.showAd("1"));
    }

    @Test
    public void aSignalBeforeTheInterstitialsExistOnlySetsThemUp() {
        AppAdsController controller = controller(true);
        idle();
        // With a start ad, the first signal only sets the interstitials up and returns false. Once
        // idle answers their loads, placement 0 takes two more signals, returning false then true.
        assertFalse(controller.showAd("0"));
        idle();
        assertFalse(controller.showAd("0"));
        assertTrue(controller.showAd("0"));
    }

    @Test
    public void backOnACreatorScreenWaitsForTheAdOnlyWhenOneIsDue() {
        controller(false);
        idle();
        IconShapeActivity first = Robolectric.buildActivity(IconShapeActivity.class).setup().get();
        // With no ad due, the first back press finishes the screen at once.
        first.onBackPressed();
        assertTrue(first.isFinishing());

        IconShapeActivity second = Robolectric.buildActivity(IconShapeActivity.class).setup().get();
        second.onBackPressed();
        // The second screen's back press is the one with an ad due, so the screen stays open and
        // shows adHolder, and it finishes only after the 1100 ms idle.
        assertFalse(second.isFinishing());
        assertEquals(View.VISIBLE, second.findViewById(R.id.adHolder).getVisibility());
        idleFor(1100);
        assertTrue(second.isFinishing());
    }
}

/*
 * Checks the main menu reached from a cold launch: what creating it does to the icon creator's
 * saved selections, where each button leads, how the banner and native ads are placed and
 * replaced, and how screen returns drive the in-app review counter. The counter lives in its own
 * preferences file whose name joins the package name and a string resource, and reviewCount reads
 * it with 0 for a missing key. The review flag is a static, so freshProcess resets it before each
 * test.
 */
package com.wellavio.butterfly.lwp.activities;

import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.launchToMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;
import com.wellavio.butterfly.lwp.create_activities.IconBGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
    }

    @Test
    public void creationResetsTheCreatorsSelections() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds values that differ from what the menu resets to, so the asserts prove a reset
        // rather than untouched keys; commit writes them before the launch starts.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.SELECTED_BG_KEY), 4).putInt(app.getString(R.string.SELECTED_FRAME_KEY), 3)
                .putInt(app.getString(R.string.SELECTED_GLOW_KEY), 0).putInt(app.getString(R.string.SELECTED_STICKER_KEY), 5)
                .putInt(app.getString(R.string.SELECTED_SHAPE_KEY), 2).commit();

        MainMenuActivity menu = launchToMenu();

        SharedPreferences spf = menu.getSharedPreferences(menu.getPackageName(), Context.MODE_PRIVATE);
        // The -1 default would show up if creation removed a key instead of writing it: expected
        // are background 0, frame 1, glow 1, sticker 1, shape 0.
        assertEquals(0, spf.getInt(menu.getString(R.string.SELECTED_BG_KEY), -1));
        assertEquals(1, spf.getInt(menu.getString(R.string.SELECTED_FRAME_KEY), -1));
        assertEquals(1, spf.getInt(menu.getString(R.string.SELECTED_GLOW_KEY), -1));
        assertEquals(1, spf.getInt(menu.getString(R.string.SELECTED_STICKER_KEY), -1));
        assertEquals(0, spf.getInt(menu.getString(R.string.SELECTED_SHAPE_KEY), -1));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // One menu serves every click; each click records one intent and assertOpens consumes it,
        // so the next check sees only its own screen.
        MainMenuActivity menu = launchToMenu();
        assertOpens(menu, R.id.predefined_button, SpecialIconActivity.class);
        assertOpens(menu, R.id.customize_button, IconBGActivity.class);
        assertOpens(menu, R.id.random_button, RandomIconActivity.class);
        assertOpens(menu, R.id.privacyPolicy, PrivacyPolicyActivity.class);

        menu.findViewById(R.id.btn_more_apps).performClick();
        Intent more = shadowOf(menu).getNextStartedActivity();
        // More apps is not a screen of the app but a view intent for the channel link.
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(menu.getString(R.string.link_to_channel), more.getDataString());
    }

    /**
     * Fails with a NullPointerException rather than an assertion if the click started nothing.
     */
    private static void assertOpens(MainMenuActivity menu, int button, Class<?> screen) {
        menu.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNativeAdTakesTheBannersPlaceWithItsTextsCut() {
        MainMenuActivity menu = launchToMenu();

        RelativeLayout holder = menu.findViewById(R.id.main_native_ad_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // With a native ad loaded the banner holder is gone and the native holder is shown in its
        // place.
        assertEquals(View.GONE, menu.findViewById(R.id.BannerHolder).getVisibility());
        UnifiedNativeAdView ad = (UnifiedNativeAdView) holder.getChildAt(0);
        assertEquals("Placeholder ad", ((TextView) ad.findViewById(R.id.contentad_headline)).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.contentad_call_to_action)).getText().toString());

        // Text longer than the limit keeps its first 10 characters plus "...": 16 letters become
        // "abcdefghij...". Text of exactly 10 is left whole, and null gives an empty string.
        assertEquals("abcdefghij" + "...", menu.reformatText("abcdefghijklmnop", 10).toString());
        assertEquals("abcdefghij", menu.reformatText("abcdefghij", 10).toString());
        assertEquals("", menu.reformatText(null, 10).toString());
    }

    @Test
    public void tapsOnTheBannerAndTheNativeAdBringNewOnes() {
        MainMenuActivity menu = launchToMenu();

        RelativeLayout banners = menu.findViewById(R.id.BannerHolder);
        View banner = banners.getChildAt(0);
        banner.performClick();
        idle();
        // Clicking the banner leaves a different AdView in the holder; assertNotSame shows it is a
        // new view, not the old one reused.
        assertTrue(banners.getChildAt(0) instanceof AdView);
        assertNotSame(banner, banners.getChildAt(0));

        RelativeLayout natives = menu.findViewById(R.id.main_native_ad_holder);
        View nativeAd = natives.getChildAt(0);
        // The native ad is clicked through its call-to-action view, and once idle it too is
        // replaced by a new UnifiedNativeAdView.
        nativeAd.findViewById(R.id.contentad_call_to_action).performClick();
        idle();
        assertTrue(natives.getChildAt(0) instanceof UnifiedNativeAdView);
        assertNotSame(nativeAd, natives.getChildAt(0));
    }

    @Test
    public void returnsLaunchTheReviewOnEachThresholdMultipleAndCountOtherwise() {
        MainMenuActivity menu = launchToMenu();
        menu.findViewById(R.id.random_button).performClick();
        // Any child screen serves: only the result code matters to the counter.
        Intent child = shadowOf(menu).getNextStartedActivity();

        // 0 is a multiple of 3: the review flow is launched and counts only once it completes
        shadowOf(menu).receiveResult(child, Activity.RESULT_OK, null);
        // Trace: count 0 launches the flow, still 0 until idle, then 1; 1 and 2 each add at once
        // to reach 3; 3 launches the flow again and becomes 4 after idle; a cancel leaves 4.
        assertEquals(0, reviewCount(menu));
        idle();
        assertEquals(1, reviewCount(menu));
        // 1 and 2 are counted at once
        shadowOf(menu).receiveResult(child, Activity.RESULT_OK, null);
        shadowOf(menu).receiveResult(child, Activity.RESULT_OK, null);
        assertEquals(3, reviewCount(menu));
        shadowOf(menu).receiveResult(child, Activity.RESULT_OK, null);
        assertEquals(3, reviewCount(menu));
        idle();
        assertEquals(4, reviewCount(menu));
        // a cancelled return counts nothing
        shadowOf(menu).receiveResult(child, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(4, reviewCount(menu));
    }

    @Test
    public void inAppReviewFlagCountsOnceWithoutResultOk() {
        MainMenuActivity menu = launchToMenu();
        menu.findViewById(R.id.customize_button).performClick();
        Intent child = shadowOf(menu).getNextStartedActivity();

        // The flag makes even a cancelled return count: the count 0 launches the flow and becomes
        // 1, and the flag is cleared so the second cancelled return adds nothing.
        MainMenuActivity.IN_APP_REVIEW = true;
        shadowOf(menu).receiveResult(child, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, reviewCount(menu));
        assertFalse(MainMenuActivity.IN_APP_REVIEW);

        shadowOf(menu).receiveResult(child, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, reviewCount(menu));
    }

    private static int reviewCount(MainMenuActivity menu) {
        return menu.getSharedPreferences(menu.getPackageName() + menu.getString(R.string.inAppReviewAPISpName), Context.MODE_PRIVATE)
                .getInt(menu.getString(R.string.inAppReviewAPICounterKey), 0);
    }
}

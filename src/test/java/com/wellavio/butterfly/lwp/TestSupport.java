/*
 * Helpers the Robolectric tests share so that a test can run the app screen by screen. Each next
 * screen is built from the intent the previous screen recorded, so its extras come along. The main
 * looper moves only when idle or idleFor is called, so the test decides when posted work and
 * delayed timers run. freshProcess belongs in a test's @Before, ahead of any screen. installApp
 * registers apps with the package manager so that pickApp can find their rows by label.
 */
package com.wellavio.butterfly.lwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.wellavio.butterfly.lwp.activities.LoadingActivity;
import com.wellavio.butterfly.lwp.activities.MainMenuActivity;
import com.wellavio.butterfly.lwp.dialogs.PhoneAppsDialog;
import com.wellavio.butterfly.lwp.manager.AppAdsController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app the way a user does: screens are started from the intents the previous screen
 * sent, and the main looper is run by hand.
 */
public final class TestSupport {

    /**
     * Only static helpers; no instances are made.
     */
    private TestSupport() {
    }

    /** Clears what the app keeps in statics, so each test starts as a fresh process would. */
    public static void freshProcess() {
        // With no shared controller set, a test can construct its own AppAdsController before the
        // first screen, as the loading tests do to get one that never loads a start ad.
        AppAdsController.instance = null;
        MainMenuActivity.IN_APP_REVIEW = false;
        // Rewarded videos play through without granting a reward unless a test turns this on.
        RewardedVideoAd.setRewarding(false);
        InterstitialAd.setFilling(true);
        // AsyncTask work runs at once on the calling thread rather than on a background executor,
        // so its results are in place by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock, so
        // delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper's clock forward by millis and runs each task that falls due on the way,
        // in time order; CountDownTimer ticks and postDelayed work fire this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen that `from` asked for, which must be of class `expected`. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // The recorded intent is consumed, so a second call sees the one after it; with none
        // recorded this is null and the next line fails with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the window visible, with the
        // intent becoming the new screen's getIntent().
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        // Lets work the new screen posted while it was created run before the caller looks at it.
        idle();
        return activity;
    }

    /** The launcher activity through its start ad to the main menu. */
    public static MainMenuActivity launchToMenu() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // With the default ads the start ad shows and closes during this idle, and the loading
        // screen then asks for the menu.
        idle();
        return startNext(loading, MainMenuActivity.class);
    }

    public static <T extends Activity> T openFromMenu(int buttonId, Class<T> expected) {
        MainMenuActivity menu = launchToMenu();
        menu.findViewById(buttonId).performClick();
        return startNext(menu, expected);
    }

    /**
     * A launchable app gets a MAIN/LAUNCHER activity named after the package, e.g.
     * "com.example.alpha" gets "com.example.alpha.Main"; system apps carry FLAG_SYSTEM.
     */
    public static void installApp(String packageName, String label, boolean system, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addActivityIfNotPresent(main);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /** "Select app", then in the app list a tap on the row labelled `label` (none: null), then OK. */
    public static PhoneAppsDialog pickApp(Activity screen, String label) {
        screen.findViewById(R.id.select_app_btn).performClick();
        idle();
        // Casts whatever dialog opened last, so a screen that opens a different dialog fails here
        // with a ClassCastException.
        PhoneAppsDialog dialog = (PhoneAppsDialog) ShadowDialog.getLatestDialog();
        // Every row whose label matches is clicked, so two apps with the same label are both
        // tapped.
        if (label != null)
            for (View row : appRows(dialog))
                if (label.contentEquals(((TextView) row.findViewById(R.id.app_item_label)).getText()))
                    row.performClick();
        dialog.findViewById(R.id.app_list_ok).performClick();
        idle();
        return dialog;
    }

    public static List<View> appRows(PhoneAppsDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.app_list_recycler);
        List<View> rows = new ArrayList<>();
        // A RecyclerView holds child views only for rows currently laid out, so rows outside its
        // visible area are not returned.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** Names the shortcut and presses "set"; returns what the launcher has pinned. */
    public static List<ShortcutInfo> nameAndSet(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.app_name_edit)).setText(name);
        screen.findViewById(R.id.app_set_btn).performClick();
        idle();
        return screen.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /** The view drawn alone into a bitmap of its laid-out size. */
    public static Bitmap drawn(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean hasOpaquePixel(Bitmap bitmap) {
        // Samples every 4th pixel in both directions, so a lone opaque pixel off that grid is
        // missed; >>> 24 takes the alpha byte unsigned, e.g. 0xFFFDD835 gives 0xFF.
        for (int y = 0; y < bitmap.getHeight(); y += 4)
            for (int x = 0; x < bitmap.getWidth(); x += 4)
                if ((bitmap.getPixel(x, y) >>> 24) == 0xFF)
                    return true;
        return false;
    }
}

/*
 * Drives the app picker from RandomIconActivity after four packages are installed, of which only
 * Alpha and Beta are expected in the list. The tests read the dialog's rows and the screen's name
 * field and set button, and check the toast shown for an empty name.
 */
package com.wellavio.butterfly.lwp.helpers;

import static com.wellavio.butterfly.lwp.TestSupport.appRows;
import static com.wellavio.butterfly.lwp.TestSupport.nameAndSet;
import static com.wellavio.butterfly.lwp.TestSupport.pickApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;
import com.wellavio.butterfly.lwp.activities.RandomIconActivity;
import com.wellavio.butterfly.lwp.dialogs.PhoneAppsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app picker, as the random screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAndAppListHelperTest {

    private RandomIconActivity screen;

    @Before
    public void fresh() {
        TestSupport.freshProcess();
        // The packages are installed before the activity is built, so its picker sees all four.
        TestSupport.installApp("com.example.alpha", "Alpha", false, true);
        TestSupport.installApp("com.example.beta", "Beta", false, true);
        TestSupport.installApp("com.example.system", "System", true, true);
        TestSupport.installApp("com.example.service", "Service", false, false);
        screen = Robolectric.buildActivity(RandomIconActivity.class).setup().get();
        // Lets work posted during setup run before a test touches the screen.
        TestSupport.idle();
    }

    @Test
    public void onlyUserLaunchableAppsAreListedAndOkWithoutAPickTakesTheFirst() {
        // Passing null confirms the dialog with no row chosen.
        PhoneAppsDialog dialog = pickApp(screen, null);

        List<String> labels = new ArrayList<>();
        for (View row : appRows(dialog))
            labels.add(((TextView) row.findViewById(R.id.app_item_label)).getText().toString());
        assertTrue(labels.contains("Alpha"));
        assertTrue(labels.contains("Beta"));
        assertFalse(labels.contains("System"));
        assertFalse(labels.contains("Service"));

        EditText name = screen.findViewById(R.id.app_name_edit);
        // With no pick, the name field takes whichever label is listed first, and both the field
        // and the set button become visible.
        assertEquals(labels.get(0), name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_set_btn).getVisibility());
    }

    @Test
    public void thePickedLabelFillsTheNameAndAnEmptyNamePinsNothing() {
        pickApp(screen, "Beta");
        assertEquals("Beta", ((EditText) screen.findViewById(R.id.app_name_edit)).getText().toString());

        // A name of only spaces counts as empty, so nothing is pinned and the empty_name toast is
        // the latest one shown.
        assertTrue(nameAndSet(screen, "   ").isEmpty());
        assertEquals(screen.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
    }
}

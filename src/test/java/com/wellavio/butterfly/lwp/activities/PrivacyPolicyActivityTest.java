/*
 * Tests the privacy policy screen: that it shows the policy text with working links, and how back
 * closes it, right away or only after an interstitial. The second test shows that the interstitial
 * decision carries from one screen instance to the next, since its second screen is built directly
 * rather than from the menu.
 */
package com.wellavio.butterfly.lwp.activities;

import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.idleFor;
import static com.wellavio.butterfly.lwp.TestSupport.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Before
    public void fresh() {
        TestSupport.freshProcess();
    }

    @Test
    public void showsThePolicyWithAClickableLinkAndBackClosesIt() {
        PrivacyPolicyActivity policy = openFromMenu(R.id.privacyPolicy, PrivacyPolicyActivity.class);

        TextView body = policy.findViewById(R.id.txtPrivacyPolicyBody);
        TextView link = policy.findViewById(R.id.txtPrivacyPolicyLink);
        assertEquals(policy.getString(R.string.privacy_policy_body), body.getText().toString());
        // The link's URL comes from the URL span in the text view, not from its plain text.
        assertEquals(policy.getString(R.string.privacy_policy_link), link.getUrls()[0].getURL());
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);

        // The first back press has no interstitial due, so the screen finishes at once.
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void whenTheInterstitialIsDueTheScreenClosesOnlyWhenTheAdCloses() {
        PrivacyPolicyActivity first = openFromMenu(R.id.privacyPolicy, PrivacyPolicyActivity.class);
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // the second back signal is the fireRate-th for the back placement
        PrivacyPolicyActivity second = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        idle();
        second.onBackPressed();
        // While the interstitial shows, the ad holder is visible and the screen stays open.
        assertEquals(View.VISIBLE, second.findViewById(R.id.adHolder).getVisibility());
        idleFor(900);
        assertFalse(second.isFinishing());
        // The ad closes between 900 and 1100 ms after the back press; only then is the holder
        // hidden and the screen finished.
        idleFor(200);
        assertEquals(View.GONE, second.findViewById(R.id.adHolder).getVisibility());
        assertTrue(second.isFinishing());
    }
}

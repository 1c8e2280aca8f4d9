/*
 * Drives the discontinued-trial screen under Robolectric. It checks the toolbar title, then clicks
 * the screen's two buttons and reads each started intent from the shadow activity, which hands
 * them back in the order they were started.
 */
package com.synoria.automationcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.synoria.automationcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeadTrialActivityTest {

    @Test
    public void contactCarriesTheSupportCodeAndViewPaidAppOpensItsPage() {
        DeadTrialActivity trial = Robolectric.buildActivity(DeadTrialActivity.class).setup().get();
        // The toolbar title is shorter than the plug-in name that the e-mail subject carries.
        assertEquals("Movement", ((Toolbar) trial.findViewById(R.id.toolbar)).getTitle());

        trial.findViewById(R.id.contact_button).performClick();
        // The contact button starts a chooser, and the e-mail itself is the intent wrapped in its
        // EXTRA_INTENT.
        Intent email = shadowOf(trial).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Discontinued Trial Help for: Movement Detection", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body begins with the header that HelpUtils.getEmailHeader builds, and the test
        // expects "n/a" as the support code in this process.
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT).startsWith("<p><b>Support Code: </b>n/a<br>"));

        trial.findViewById(R.id.view_paid_app_button).performClick();
        Intent paidApp = shadowOf(trial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paidApp.getAction());
        assertEquals(trial.getString(R.string.paid_app_url), paidApp.getDataString());
    }
}

/*
 * Robolectric test that runs the privacy policy screen through setup, checks that its body holds
 * text, and checks that back finishes it.
 */
package com.SolleNor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void opensWithItsTextAndBackClosesIt() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        PrivacyPolicyActivity activity = controller.get();
        TextView body = activity.findViewById(R.id.txtPrivacyPolicyBody);
        // The bound of 100 characters only proves that some long text reached the body view; it
        // does not pin the wording.
        assertTrue(body.getText().length() > 100);
        // Checked before the back press so that the final assertion shows that back, and not
        // setup, finished the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

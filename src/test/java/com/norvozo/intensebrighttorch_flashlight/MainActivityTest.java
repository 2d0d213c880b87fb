/*
 * Checks the start screen's buttons by the intents they record and the support purchase by the
 * toast that follows. The two clicks show that the toast depends on l.answerPaid, which is reset
 * to false after each test so every test begins unpaid.
 */
package com.norvozo.intensebrighttorch_flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvozo.intensebrighttorch.flashlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import d.b.a.a.a.l;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void unpaid() {
        l.answerPaid(false);
    }

    @Test
    public void buttonsOpenTheBlinkingAndLampScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.blinking_button).performClick();
        Intent blinking = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlinkingActivity.class.getName(), blinking.getComponent().getClassName());

        activity.findViewById(R.id.lamp_button).performClick();
        Intent lamp = shadowOf(activity).getNextStartedActivity();
        assertEquals(LampActivity.class.getName(), lamp.getComponent().getClassName());
    }

    @Test
    public void supportPurchaseThanksOnlyWhenPaid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Both clicks use the same billing object, so the second sees the answer changed in
        // between.
        activity.findViewById(R.id.support_button).performClick();
        assertEquals("Purchase error", ShadowToast.getTextOfLatestToast());

        l.answerPaid(true);
        activity.findViewById(R.id.support_button).performClick();
        assertEquals("Thank you for your support", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises the lamp screen, opened from the start screen's button, through its seek bars and
 * start button. Results are read off the window attributes, the colour layout's background and the
 * colour animator. drag replays a user's touch so listeners that act only on user changes or on
 * release still run, and BlinkingActivityTest reuses it. lampOn is static on LampActivity, so the
 * tests read it directly.
 */
package com.norvozo.intensebrighttorch_flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.norvozo.intensebrighttorch.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LampActivityTest {
    private ActivityController<LampActivity> controller;
    private LampActivity lamp;

    /** Opens the lamp screen the way a user does: from the start screen's lamp button. */
    @Before
    public void openFromStartScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lamp_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(LampActivity.class, intent).setup();
        lamp = controller.get();
    }

    /** A user's drag: touch, move to the position, let go. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress moves the bar and fires its own callback with fromUser false; the explicit
        // call then reports the move as the user's, between the start and stop of tracking.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    private int screenColor() {
        // The cast holds only while the background is a plain colour; any other drawable would
        // throw ClassCastException.
        return ((ColorDrawable) lamp.findViewById(R.id.color_layout).getBackground()).getColor();
    }

    @Test
    public void colorBarDragColoursTheScreenByBand() {
        SeekBar colorBar = lamp.findViewById(R.id.color_seek_bar);
        // The three positions fall in different bands, so each assert checks a different band's
        // mapping; manual mode keeps the gradient colour view hidden.
        drag(colorBar, 100);
        assertEquals(Color.rgb(0, 0, 100), screenColor());
        drag(colorBar, 300);
        assertEquals(Color.rgb(0, 44, 212), screenColor());
        drag(colorBar, 1300);
        assertEquals(Color.rgb(255, 20, 236), screenColor());
        assertEquals(View.GONE, lamp.findViewById(R.id.gradient_start_color).getVisibility());
    }

    @Test
    public void startCyclesColoursAtTheSpeedBarsPaceAndSecondTapReturnsToManual() {
        View start = lamp.findViewById(R.id.start_animation);
        start.performClick();
        assertTrue(LampActivity.lampOn);
        assertTrue(lamp.colorAnimator.isRunning());
        // An INFINITE repeat means the cycle runs until it is stopped, and the screen is kept on
        // while it runs.
        assertEquals(ValueAnimator.INFINITE, shadowOf(lamp.colorAnimator).getActualRepeatCount());
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.speed_seek_bar).getVisibility());
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.gradient_start_color).getVisibility());
        assertEquals(View.GONE, lamp.findViewById(R.id.color_seek_bar).getVisibility());
        assertTrue((lamp.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        drag((SeekBar) lamp.findViewById(R.id.speed_seek_bar), 50);
        // The speed bar sets the animator's duration directly: at 50 it is 3300 ms, read right
        // after the drag with no idle.
        assertEquals(3300, lamp.colorAnimator.getDuration());

        // The cycle runs on while the screen is paused, and a tap after resuming still stops it.
        controller.pause().resume();
        start.performClick();
        assertFalse(LampActivity.lampOn);
        assertFalse(lamp.colorAnimator.isRunning());
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.color_seek_bar).getVisibility());
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.manual_color_text).getVisibility());
        assertEquals(View.GONE, lamp.findViewById(R.id.speed_seek_bar).getVisibility());
        // The second tap restores the manual controls and clears keep-screen-on.
        assertEquals(0, lamp.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void brightnessBarSetsTheWindowBrightness() {
        drag((SeekBar) lamp.findViewById(R.id.seek1bar), 20);
        // At 20 the brightness is 0.25 and at 0 it is still 0.15, so the bottom of the bar never
        // sets the window fully dark.
        assertEquals(0.25f, lamp.getWindow().getAttributes().screenBrightness, 0.001f);
        drag((SeekBar) lamp.findViewById(R.id.seek1bar), 0);
        assertEquals(0.15f, lamp.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void backOpensTheStartScreenInAClearedTask() {
        lamp.findViewById(R.id.start_animation).performClick();
        lamp.onBackPressed();
        assertFalse(LampActivity.lampOn);
        // The intent is recorded on the application, not the activity, because TorchController
        // starts it from the application context that MainActivity stored.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}

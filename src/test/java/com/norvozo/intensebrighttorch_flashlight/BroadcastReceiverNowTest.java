/*
 * Checks the boot path: a BOOT_COMPLETED broadcast leads, after a delay, to notification 129954,
 * whose on and off buttons switch the torch of camera "0". Each test registers that camera first
 * and drives the main looper by hand, so delays pass only through idleFor.
 */
package com.norvozo.intensebrighttorch_flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.norvozo.intensebrighttorch.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverNowTest {
    private Application app;
    private NotificationManager notifications;
    private CameraManager cameras;

    @Before
    public void registerCamera() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the receiver and anything it posts with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Notification notification, int id) {
        // Inflates the notification's RemoteViews into a throwaway parent so its buttons can be
        // clicked; the idle then runs what the click sends.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootPostsTheTorchNotificationWhoseButtonsSwitchTheTorch() {
        boot();
        // Right after boot nothing is posted yet; 3 s of fake time is enough for the notification
        // to appear.
        assertNull(shadowOf(notifications).getNotification(129954));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Notification notification = shadowOf(notifications).getNotification(129954);
        assertEquals("exampleChannel", notification.getChannelId());
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());

        click(notification, R.id.on_notification);
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        click(notification, R.id.off_notification);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // Off also removes the notification.
        assertNull(shadowOf(notifications).getNotification(129954));
    }

    @Test
    public void noNotificationWhenItIsSwitchedOff() {
        // commit writes synchronously, so the stored "false" is in place before the boot
        // broadcast; 5 s is past the delay after which the first test saw the notification.
        app.getSharedPreferences("Flashlight_Notification", Context.MODE_PRIVATE).edit()
                .putString("true_code_1", "false").commit();
        boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, shadowOf(notifications).size());
    }
}

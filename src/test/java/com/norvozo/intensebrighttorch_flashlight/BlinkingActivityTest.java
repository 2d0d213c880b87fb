/*
 * Drives the blinking screen under Robolectric the way a user reaches it, either from the start
 * screen's button or from a row of the media list. The app switches the torch and tracks playback
 * on its own threads, while the test moves only the main looper. So the helpers pair a fake-clock
 * advance with real sleeps or polling, and a camera callback records each torch switch into a
 * thread-safe list. Static state on BlinkingActivity, the pattern and the player, is set before
 * each test and cleared after it so it does not carry over.
 */
package com.norvozo.intensebrighttorch_flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvozo.intensebrighttorch.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BlinkingActivityTest {
    private Application app;
    /**
     * Filled by the torch callback from whichever thread switches the torch and read by the test
     * thread, hence the copy-on-write list.
     */
    private final List<Boolean> torch = new CopyOnWriteArrayList<>();
    /**
     * Stays true once any switch happens on the main looper; it is volatile because the callback
     * may write it from another thread.
     */
    private volatile boolean torchSwitchedOnMainThread;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pattern is static, so a value left by an earlier test, such as the "0011" that a
        // speed drag of 95 produces, would otherwise carry into the next one.
        BlinkingActivity.blinkPattern = "01";
        // Every track the player opens lasts a minute, as a device would tell it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void endPlayback() {
        // Ends the playback-position threads, which run while a player exists.
        BlinkingActivity.mediaPlayer = null;
    }

    /**
     * Registers camera "0" so the app finds a torch; tests that skip this reach the no-camera
     * error path.
     */
    private void registerCamera() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Registered with a null handler; the callback records each torch state the app sets and
        // whether it arrived on the main looper.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
                torchSwitchedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            }
        }, null);
    }

    /** Opens the blinking screen with the intent the app opens it with. */
    private ActivityController<BlinkingActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        return Robolectric.buildActivity(BlinkingActivity.class, intent).setup();
    }

    private ActivityController<BlinkingActivity> openFromStartScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicks the real button and opens the intent MainActivity recorded, so the screen gets
        // exactly the extras the app sends.
        main.findViewById(R.id.blinking_button).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Picks the first row of the media list, which opens this screen with that track. */
    private BlinkingActivity openWithFirstTrack() throws IOException {
        ListMediaActivityTest.putAudioFiles();
        ListMediaActivity list = ListMediaActivityTest.openList(true);
        // Clicking row 0 records a BlinkingActivity intent carrying that index; the idle
        // afterwards lets posted work run before the checks.
        list.listView.performItemClick(null, 0, 0);
        BlinkingActivity activity = open(shadowOf(list).getNextStartedActivity()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets a second of the app's time pass, and blinkThread act on it. */
    private static void passASecond() throws InterruptedException {
        idle(1000);
        // The sleep is real time: the fake clock does not move the background thread, which needs
        // a moment to switch the torch or leave it alone.
        Thread.sleep(300);
    }

    /** Waits up to 5 s for what the app does on its own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 polls of 25 ms give the 5 s; it returns quietly on timeout, so the assertion that
        // follows is what fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }

    /** Waits until the torch has switched that many times and the cycle has posted the next one. */
    private void awaitCycle(BlinkingActivity activity, int switches) throws InterruptedException {
        // Requiring the next blinkRunnable to be posted ensures the cycle has finished its
        // switches, so a later clear or idle starts from a known point.
        await(() -> torch.size() >= switches && activity.handler.hasCallbacks(activity.blinkRunnable));
    }

    /** The playback-position threads that are still running. */
    private static long progressThreads() {
        // Counts live threads with any stack frame in a nested or anonymous class of
        // BlinkingActivity, whose class names start with the outer name plus "$".
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(BlinkingActivity.class.getName() + "$"))).count();
    }

    /**
     * The next screen that the activity opens, past the system's permission requests; it opens some
     * from a background task, so this waits for them.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Intents without a component are the implicit permission requests and are skipped at
        // once, while an empty queue waits 25 ms for the background task; after 200 rounds it
        // fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            } else if (intent == null) {
                Thread.sleep(25);
            }
        }
        throw new AssertionError("no activity started");
    }

    private static int icon(ImageView view) {
        // Compares by the resource id the drawable was created from, so icons are checked against
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sosStartBlinksTheTorchByTheSpeedBarsPatternUntilStopped() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        registerCamera();
        ActivityController<BlinkingActivity> controller = openFromStartScreen();
        BlinkingActivity activity = controller.get();

        activity.findViewById(R.id.sos_start).performClick();
        // Two switches make one cycle of the "01" pattern, on and then off, and the next assert
        // shows that none of them ran on the main thread.
        awaitCycle(activity, 2);
        assertEquals(Arrays.asList(true, false), torch);
        assertFalse(torchSwitchedOnMainThread);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sos_stop).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek4bar).getVisibility());

        // At a speed of 10 each cycle switches four times (on, on, off, off), and a speed of 95
        // leaves the static pattern "0011".
        LampActivityTest.drag((SeekBar) activity.findViewById(R.id.seek4bar), 10);
        torch.clear();
        // Moves the main clock 100 ms so the pending cycle can run before the count restarts.
        idle(100);
        awaitCycle(activity, 4);
        assertEquals(Arrays.asList(true, true, false, false), torch);
        LampActivityTest.drag((SeekBar) activity.findViewById(R.id.seek4bar), 95);
        assertEquals("0011", BlinkingActivity.blinkPattern);

        activity.findViewById(R.id.sos_stop).performClick();
        torch.clear();
        // A full second with no switch shows that stop ended the cycle.
        passASecond();
        assertTrue(torch.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sos_start).getVisibility());

        activity.findViewById(R.id.sos_start).performClick();
        awaitCycle(activity, 4);
        // Pausing and stopping the screen ends blinking just as the stop button does.
        controller.pause().stop();
        torch.clear();
        passASecond();
        assertTrue(torch.isEmpty());
    }

    @Test
    public void sosStartAsksForTheCameraFirst() throws InterruptedException {
        registerCamera();
        BlinkingActivity activity = openFromStartScreen().get();
        activity.findViewById(R.id.sos_start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is the camera request, and no switch happens while it is pending.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        assertTrue(torch.isEmpty());

        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera Permission Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the test waits for one on-off cycle with no further click.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Camera Permission Granted, Click Again", ShadowToast.getTextOfLatestToast());
        await(() -> torch.size() >= 2);
        assertEquals(Arrays.asList(true, false), torch);
    }

    @Test
    public void noCameraShowsAnError() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BlinkingActivity activity = openFromStartScreen().get();
        activity.findViewById(R.id.sos_start).performClick();
        // The camera permission is granted but no camera is registered, so starting reaches the
        // error toast, which the test waits for.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error!"));
        // Stop ends whatever cycle the failed attempt left behind.
        activity.findViewById(R.id.sos_stop).performClick();
    }

    @Test
    public void mediaSelectionOpensTheListOnceStorageMayBeRead() throws InterruptedException {
        BlinkingActivity activity = openFromStartScreen().get();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;

        activity.findViewById(R.id.media_selection).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the storage request.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(storage), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        // Asked before and refused: the rationale dialog comes first; Cancel closes it, Allow asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        activity.findViewById(R.id.media_selection).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The same request object shows that Cancel asked for nothing.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.media_selection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new request with code 1 shows that Allow asked again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(storage);
        // The grant is set on the app first, so a later permission check agrees with the delivered
        // result.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ListMediaActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());

        // Once storage is granted, a click opens the list with no request in between.
        activity.findViewById(R.id.media_selection).performClick();
        assertEquals(ListMediaActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void pickedTrackPlaysPausesSeeksAndMovesWithinTheList() throws IOException, InterruptedException {
        BlinkingActivity activity = openWithFirstTrack();

        TextView songName = activity.findViewById(R.id.songName);
        ImageView play = activity.findViewById(R.id.play1);
        assertEquals(View.VISIBLE, songName.getVisibility());
        // The first row's track is loaded and playing right after the screen opens.
        assertEquals(ListMediaActivity.mediaFiles.get(0).getName(), songName.getText().toString());
        assertTrue(BlinkingActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(play));

        play.performClick();
        assertFalse(BlinkingActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(play));
        play.performClick();
        assertTrue(BlinkingActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(play));

        SeekBar time = activity.findViewById(R.id.mSeekBarTime);
        // The max comes from the 60000 ms duration that setUp's media info reports.
        assertEquals(60000, time.getMax());
        LampActivityTest.drag(time, 30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, BlinkingActivity.mediaPlayer.getCurrentPosition());
        // Advancing 2 s moves the player's position; the loop then waits up to 2.5 s for the
        // playback thread to post a progress past 30000.
        idle(2000);
        for (int i = 0; i < 100 && time.getProgress() <= 30000; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(time.getProgress() > 30000);

        MediaPlayer first = BlinkingActivity.mediaPlayer;
        // At index 0, Previous shows a toast and keeps the index, and the old player still ends in
        // state END.
        activity.findViewById(R.id.previous).performClick();
        assertEquals("No previous item", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(0, activity.currentTrackIndex);
        activity.findViewById(R.id.next).performClick();
        // Two Nexts from 0 reach index 2, the third of the three listed files, so a further Next
        // is refused.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListMediaActivity.mediaFiles.get(2).getName(), songName.getText().toString());
        assertTrue(BlinkingActivity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.next).performClick();
        assertEquals("This is last item", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.currentTrackIndex);
        // Each replaced player's thread ends; only the playing track's stays.
        await(() -> progressThreads() == 1);
        assertEquals(1, progressThreads());
    }

    @Test
    public void backStopsBlinkingAndPlaybackAndOpensTheStartScreenInAClearedTask() throws IOException, InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        registerCamera();
        BlinkingActivity activity = openWithFirstTrack();
        activity.findViewById(R.id.sos_start).performClick();
        awaitCycle(activity, 2);

        // Back stops blinking and playback and reopens the start screen; the intent may come from
        // a background task, hence awaitStarted.
        activity.onBackPressed();
        Intent intent = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertNull(BlinkingActivity.mediaPlayer);
        torch.clear();
        passASecond();
        assertTrue(torch.isEmpty());
    }
}

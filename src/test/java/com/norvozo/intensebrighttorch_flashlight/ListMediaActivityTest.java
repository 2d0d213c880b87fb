/*
 * Tests the media list and gives BlinkingActivityTest two helpers: putAudioFiles lays out audio
 * files in external storage, and openList walks the storage permission through Dexter's own
 * activity. The list shows file names and keeps the files in the static
 * ListMediaActivity.mediaFiles in the same order, so a row index picks the track passed to the
 * blinking screen.
 */
package com.norvozo.intensebrighttorch_flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.karumi.dexter.DexterActivity;
import com.norvozo.intensebrighttorch.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListMediaActivityTest {

    /** Audio files in nested folders, one in a hidden folder and one of another kind. */
    static void putAudioFiles() throws IOException {
        // Of the five files, three are expected in the list, while .cache/d.mp3 in a hidden folder
        // and e.ogg are left out.
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"Music/a.mp3", "Music/rock/b.wav", "c.m4a", ".cache/d.mp3", "Music/e.ogg"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            // createNewFile returns false for a file that already exists, so a second call against
            // the same storage fails here.
            assertTrue(file.createNewFile());
        }
    }

    /** Opens the list; Dexter's activity asks for the permission, which the test grants or denies as the user. */
    static ListMediaActivity openList(boolean grant) {
        ListMediaActivity list = Robolectric.setupActivity(ListMediaActivity.class);
        // The list's first start goes to Dexter's activity, which makes the actual permission
        // request; its request code is read rather than assumed.
        Intent dexterIntent = shadowOf(list).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int requestCode = shadowOf(dexter).getLastRequestedPermission().requestCode;
        if (grant) {
            // Granting on the app before delivering the result keeps later permission checks
            // consistent with it, and the idle lets Dexter's callback reach the list.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        dexter.onRequestPermissionsResult(requestCode, permissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static List<String> rows(ListMediaActivity list) {
        ListView view = list.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String, the file name shown in the row.
            rows.add((String) view.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void listsTheAudioFilesAndARowOpensItsTrack() throws IOException {
        putAudioFiles();
        ListMediaActivity list = openList(true);
        List<String> rows = rows(list);
        // The rows are sorted because only the set of names is checked, not their order.
        List<String> sorted = new ArrayList<>(rows);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.m4a"), sorted);

        ListView view = list.findViewById(R.id.listView);
        int row = rows.indexOf("b.wav");
        view.performItemClick(null, row, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BlinkingActivity.class.getName(), intent.getComponent().getClassName());
        // The extra position1 carries the row index, and mediaFiles.get(row) names the same file.
        assertEquals(row, intent.getIntExtra("position1", -1));
        assertEquals("b.wav", ListMediaActivity.mediaFiles.get(row).getName());
    }

    @Test
    public void noAudioFilesSaysSo() {
        ListMediaActivity list = openList(true);
        assertEquals(0, rows(list).size());
        // With no files the adapter is empty and a toast says so.
        assertEquals("No audio available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionSaysSo() {
        openList(false);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonFinishesTheScreen() {
        ListMediaActivity list = openList(true);
        list.findViewById(R.id.close_activity_list).performClick();
        assertTrue(list.isFinishing());
    }
}

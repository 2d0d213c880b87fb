/*
 * Dialog button handler that asks the system for READ_EXTERNAL_STORAGE on behalf of a
 * BlinkingActivity, passing the activity's storagePermissionRequestCode so the activity's
 * permission-result callback receives that code.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.norvozo.intensebrighttorch_flashlight.BlinkingActivity;

public class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final BlinkingActivity activity;

    public StoragePermissionListener(BlinkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.activity.storagePermissionRequestCode);
    }
}

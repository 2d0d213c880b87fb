/*
 * Handles the result of a Dexter single-permission request for a ListMediaActivity. When the
 * permission is granted, a progress dialog is shown while the activity scans external storage. The
 * activity then fills its name array and adapter and binds them to its static list view, along
 * with a TrackClickListener. Denial only shows a toast, and when a rationale is due the request
 * continues without showing one.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.norvozo.intensebrighttorch_flashlight.ListMediaActivity;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class AudioPermissionListener implements PermissionListener {
    public final ListMediaActivity activity;

    public AudioPermissionListener(ListMediaActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {

        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        try {
            progressDialog.setTitle("Loading Music");
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            // mediaFiles is static and shared. Row i of mediaNames must name mediaFiles entry i,
            // because the clicked row index is later passed on as the track position.
            ListMediaActivity.mediaFiles = this.activity.findMediaFiles(Environment.getExternalStorageDirectory());
            // The array is sized from the list just assigned, so each file gets exactly one row;
            // three files give names at indexes 0 to 2.
            this.activity.mediaNames = new String[ListMediaActivity.mediaFiles.size()];
            for (int i = 0; i < ListMediaActivity.mediaFiles.size(); i++) {
                 this.activity.mediaNames[i] = ListMediaActivity.mediaFiles.get(i).getName();
            }
            // An empty result still falls through after the toast, so the list gets an empty
            // adapter and a click listener.
            if( ListMediaActivity.mediaFiles.size() == 0){
                Toast.makeText(this.activity, "No audio available.", Toast.LENGTH_LONG).show();
            }
             this.activity.adapter = new ArrayAdapter(this.activity, android.R.layout.simple_list_item_1, this.activity.mediaNames);
            ListMediaActivity.listView.setAdapter(this.activity.adapter);
            progressDialog.cancel();
            ListMediaActivity.listView.setOnItemClickListener(new TrackClickListener(this.activity));
        } catch (Exception e) {
            progressDialog.cancel();
            Toast.makeText(this.activity, "Storage Not Available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        Toast.makeText(this.activity, "Permission Denied" , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }
}

/*
 * Shows a list of audio files in portrait mode, with a black status bar and a close button that
 * finishes the activity. onCreate asks for storage read permission through Dexter and passes the
 * result to an AudioPermissionListener bound to this activity. findMediaFiles walks a directory
 * tree and returns matching audio files; the static mediaFiles and listView can be reached without
 * an instance of this activity.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import app.listeners.AudioPermissionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.norvozo.intensebrighttorch.flashlight.R;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.util.ArrayList;

public class ListMediaActivity extends AppCompatActivity  {

    public ImageButton closeButton;
    public String[] mediaNames;
    /**
     * Nothing in this class fills this static list.
     */
    public static ArrayList<File> mediaFiles;
    public ArrayAdapter<String> adapter;
    public static ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_media);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        listView = findViewById(R.id.listView);
        closeButton = findViewById(R.id.close_activity_list);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             finish();
            }
        });

        // check() starts the permission request; the grant or denial is delivered to the listener
        // rather than to this method.
        Dexter.withActivity(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener
                (new AudioPermissionListener(ListMediaActivity.this)).check();

    }

    // Recursively collects audio files below the given directory, skipping hidden folders
    public final ArrayList<File> findMediaFiles(File file) {

        ArrayList<File> arrayList = new ArrayList<>();

        File[] files = file.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, and an
        // empty list is then returned.
        if (files == null) {
            return arrayList;
        }

        for (File singleFile : files) {

            // A hidden directory falls to the else branch, where only its name is tested, so its
            // contents are never searched.
            if (singleFile.isDirectory() && !singleFile.isHidden()) {

                arrayList.addAll(findMediaFiles(singleFile));
            }

            else {
                // The suffix test is case-sensitive, so a name such as "song.MP3" is not matched.
                if (singleFile.getName().endsWith(".mp3") || singleFile.getName().endsWith(".mp4a") ||
                        singleFile.getName().endsWith(".m4a") || singleFile.getName().endsWith(".wav")) {

                        arrayList.add(singleFile);

                }
            }
        }

        return arrayList;

    }

}

/*
 * Runs a torch-blinking screen that can also play a music file from a list. Blinking runs on a
 * dedicated HandlerThread: the start button sets blinking and posts blinkRunnable, which plays the
 * shared static blinkPattern and reposts itself; the stop button, back and onStop clear the flag
 * and remove the repost. The speed slider swaps blinkPattern between fixed strings, and a running
 * loop picks up the change on its next cycle. Playback uses one static MediaPlayer, replaced by
 * playTrack, while a polling thread per player feeds progressHandler on the main thread to move
 * the time seek bar. Camera and storage permissions are requested on demand, with request codes 2
 * and storagePermissionRequestCode.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvozo.intensebrighttorch.flashlight.R;

import app.listeners.DismissDialogListener;
import app.listeners.StoragePermissionListener;

import java.io.File;
import java.util.ArrayList;

public class BlinkingActivity extends AppCompatActivity {
    /**
     * Index into mediaFiles. The next and previous buttons keep it between 0 and mediaFiles.size()
     * - 1 and never move it past either end.
     */
    public int currentTrackIndex;
    public TextView songNameText;
    public SeekBar timeSeekBar;
    /**
     * Taken from ListMediaActivity.mediaFiles in onCreate, and only when the launching intent
     * carries extras. Otherwise it stays null.
     */
    public ArrayList<File> mediaFiles;
    public Bundle extras;
    public SeekBar speedSeekBar;
    public TextView speedText;
    public ImageView previousButton;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView sosStartButton;
    public ImageButton mediaSelectionButton;
    public ImageView sosStopButton;
    /**
     * Bound to blinkThread's looper in onCreate, so blinkRunnable and all its reposts sleep there
     * and not on the main thread.
     */
    public Handler handler;
    /**
     * Started in onCreate and quit in onDestroy. Its looper runs every blink cycle, so the 100 ms
     * sleeps in runBlinkPattern never block the UI thread.
     */
    public HandlerThread blinkThread = new HandlerThread("blink");
    /**
     * Cleared by the stop paths, so a cycle that is running when they remove the repost does not
     * post itself again.
     */
    public volatile boolean blinking;
    /**
     * Storage requests use code 1 and camera requests use the literal 2, which lets
     * onRequestPermissionsResult tell the two apart.
     */
    public int storagePermissionRequestCode = 1;
    /**
     * Static, so one player outlives an activity instance. onCreate stops a leftover player,
     * playTrack releases and replaces it, and onBackPressed releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Written by the speed slider on the main thread and read once per cycle on blinkThread. Each
     * character is a 100 ms slot, so "0011" gives 200 ms of one state followed by 200 ms of the
     * other.
     */
    public static String blinkPattern = "01";
    /**
     * One cycle runs the whole pattern inside run(), at 100 ms per character, then, while
     * blinking, reposts itself to run 100 ms later, in place of any other pending cycle. With "01"
     * that is 100 ms on, 100 ms off, then a 100 ms pause before the next cycle.
     */
    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            runBlinkPattern();
            handler.removeCallbacks(this);
            if (blinking) {
                handler.postDelayed(this, 100);
            }
        }
    };

    // '0' switches the torch on, any other character switches it off, 100 ms per character
    public final void runBlinkPattern() {
        // Copies the static reference into a local, so a slider change during a cycle does not
        // alter the string being walked. The new pattern starts on the next cycle.
        String blinkPattern = BlinkingActivity.blinkPattern;
        for (int i = 0; i < blinkPattern.length(); i++) {
            if (blinkPattern.charAt(i) == '0') {
                // Below API 26 neither branch touches the torch, but the loop still sleeps, so a
                // cycle takes the same time.
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    turnTorchOn();
                }
            } else {
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    turnTorchOff();
                }
            }
            try {
                // Sleeps on the calling thread, which is blinkThread when the call comes through
                // handler. An interrupt is only printed, and the loop carries on with the next
                // character.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always uses the first id from getCameraIdList. CameraAccessException is ignored. Any other
     * exception, such as an index error when the camera list is empty, reaches the outer catch and
     * is shown as a Toast.
     */
    public final void turnTorchOff() {
        try {
            CameraManager cm = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                String cameraId = cm.getCameraIdList()[0];
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cm.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException cae) {
            }
        } catch (Exception error) {
            Toast.makeText(this, "Error!" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like turnTorchOff with the torch set to true. The LOLLIPOP guards only fill cm and
     * cameraId, and setTorchMode is called only on API 26 and up.
     */
    public final void turnTorchOn() {
        try {
            CameraManager cm = null;
            if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cm = (CameraManager) getSystemService(CAMERA_SERVICE);
            }
            String cameraId = null;
            try {
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraId = cm.getCameraIdList()[0];
                }
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cm.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException cae) {
            }

        } catch (Exception error) {
            Toast.makeText(this, "Error!" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position must be a valid index into mediaFiles. Shows the file name, releases the old player,
     * creates a new player for that file and starts playback from the prepared callback.
     */
    public final void playTrack(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        File currentTrack = mediaFiles.get(position);
        String trackName = currentTrack.getName();
        songNameText.setText(trackName);
        mediaPlayer = MediaPlayer.create(BlinkingActivity.this, Uri.parse(currentTrack.toString()));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The seek bar's maximum is the duration in milliseconds, so its progress values
                // can be passed straight to seekTo.
                timeSeekBar.setMax(mediaPlayer.getDuration());
                playButton.setImageResource(R.drawable.pause);
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.drawable.play);
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags made by the user seek. The progress that progressHandler sets has
                // fromUser false, so updating the bar does not feed back into seekTo.
                if (b) {
                    timeSeekBar.setProgress(i);
                    mediaPlayer.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // posts the playback position to the time seek bar once a second, until this player is
        // replaced or cleared
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compares references once per wake-up. After playTrack or onBackPressed swaps or
                // clears the static field, this thread ends within about a second. An
                // IllegalStateException from a released player is caught, and the condition is
                // checked again.
                while (mediaPlayer == player) {
                    try {
                        if (player.isPlaying()) {
                            Message msg = new Message();
                            // Carries the position in milliseconds in the int field what, which
                            // handleMessage writes straight into the seek bar.
                            msg.what = player.getCurrentPosition();
                            progressHandler.sendMessage(msg);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException | IllegalStateException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeSeekBar.setProgress(msg.what);
        }
    };

    /**
     * Stops blinking, releases the player, then opens MainActivity in a cleared task so this screen
     * is not kept behind it.
     */
    @Override
    public void onBackPressed() {
        blinking = false;
        handler.removeCallbacks(blinkRunnable);
        sosStopButton.setVisibility(View.GONE);
        sosStartButton.setVisibility(View.VISIBLE);
        // Runs the player release and the MainActivity launch on an AsyncTask pool thread. Both
        // branches start MainActivity the same way. The first one also nulls the player, which
        // ends its polling thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Intent intent = new Intent(BlinkingActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BlinkingActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blinking);
        // The thread must be started before getLooper, which waits until the looper exists.
        // Without the start, the Handler could not be built.
        blinkThread.start();
        handler = new Handler(blinkThread.getLooper());
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        sosStartButton = findViewById(R.id.sos_start);
        sosStopButton = findViewById(R.id.sos_stop);
        mediaSelectionButton = findViewById(R.id.media_selection);
        speedSeekBar = findViewById(R.id.seek4bar);
        speedText = findViewById(R.id.text_speed_blinking);

        previousButton = findViewById(R.id.previous);
        playButton = findViewById(R.id.play1);
        nextButton = findViewById(R.id.next);
        timeSeekBar = findViewById(R.id.mSeekBarTime);
        songNameText = findViewById(R.id.songName);


        SharedPreferences pref1 = getSharedPreferences("com.example.intenseBrightTorch_flashlight", Context.MODE_PRIVATE);
        String title_purchased_premium = pref1.getString("purchased",null);

        // Stops a player left by an earlier instance. With extras, playTrack then releases it and
        // makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        extras = getIntent().getExtras();
       // Extras mean the screen was opened with a chosen track. Without them the player controls
       // stay hidden and no track is loaded.
       if (extras != null){
            mediaFiles = ListMediaActivity. mediaFiles;
            // Defaults to the first track when the key is missing.
            currentTrackIndex = extras.getInt("position1", 0);
            playTrack(currentTrackIndex);
            previousButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            timeSeekBar.setVisibility(View.VISIBLE);
            songNameText.setVisibility(View.VISIBLE);
 }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlinkingActivity.this.pauseMedia();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last index a Toast is shown and the current track is played again from
                // the start, because playTrack always builds a new player.
                if (currentTrackIndex >= mediaFiles.size() - 1) {
                    Toast.makeText(BlinkingActivity.this, "This is last item", Toast.LENGTH_SHORT).show();
                } else {
                    currentTrackIndex++;
                }
                playTrack(currentTrackIndex);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the next button: at index 0 the first track restarts after the Toast.
                if (currentTrackIndex <= 0) {
                    Toast.makeText(BlinkingActivity.this, "No previous item", Toast.LENGTH_SHORT).show();
                } else {
                    currentTrackIndex--;
                }
                playTrack(currentTrackIndex);
            }
        });


        mediaSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BlinkingActivity.this, "Please Wait", Toast.LENGTH_LONG).show();

                // When permission is granted, ListMediaActivity is opened directly. Otherwise
                // askStoragePermissionMedia either shows a rationale dialog or asks the system.
                int permissionCheck = ContextCompat.checkSelfPermission(BlinkingActivity.this, permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BlinkingActivity.this, ListMediaActivity.class);
                            startActivity(intent);

                        }
                    });
                } else {
                    askStoragePermissionMedia();
                }
            }
        });
        sosStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Asks with code 2 and does not start blinking. After granting, the user has to
                // tap again to start the loop.
                if (ContextCompat.checkSelfPermission(BlinkingActivity.this, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    {
                        ActivityCompat.requestPermissions(BlinkingActivity.this,
                                new String[]{android.Manifest.permission.CAMERA},
                                2);
                    }
                } else {
                    sosStartButton.setVisibility(View.GONE);
                    sosStopButton.setVisibility(View.VISIBLE);
                    speedSeekBar.setVisibility(View.VISIBLE);
                    speedText.setVisibility(View.VISIBLE);
                    mediaSelectionButton.setVisibility(View.GONE);
                    // Runs the first cycle at once on blinkThread; after that it keeps reposting
                    // itself until blinking is cleared.
                    blinking = true;
                    handler.post(blinkRunnable);
                }
            }
        });

        sosStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pending repost, and a running cycle ends without one. Every pattern
                // ends in '1', so the torch is left off.
                blinking = false;
                handler.removeCallbacks(blinkRunnable);
                sosStopButton.setVisibility(View.GONE);
                sosStartButton.setVisibility(View.VISIBLE);
                speedSeekBar.setVisibility(View.GONE);
                mediaSelectionButton.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.GONE);
            }
        });


        // Maps progress in steps of ten to longer runs of each state, so a higher value gives
        // slower blinking. For example, progress 25 selects "000011111": 400 ms in one state, 500
        // ms in the other, plus the 100 ms repost delay, giving a 1 s cycle. Values above 90
        // return and keep the previous pattern.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= 0) {
                    blinkPattern = "01";
                } else if (progress <= 10) {
                    blinkPattern = "0011";
                } else if (progress <= 20) {
                    blinkPattern = "0001111";
                } else if (progress <= 30) {
                    blinkPattern = "000011111";
                } else if (progress <= 40) {
                    blinkPattern = "0000011111";
                } else if (progress <= 50) {
                    blinkPattern = "000000111111";
                } else if (progress <= 60) {
                    blinkPattern = "00000001111111";
                } else if (progress <= 70) {
                    blinkPattern = "0000000011111111";
                } else if (progress <= 80) {
                    blinkPattern = "00000000001111111111";
                } else if (progress <= 90) {
                    blinkPattern = "00000000000000001111111111111111";
                } else {
                    return;
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Toggles between pause and resume and sets the button icon to the action now available. With
     * no player, it only shows a Toast.
     */
    private void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play);
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.pause);
        } else {
            Toast.makeText(this, "Media Player is null", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Camera code 2, when granted, posts a single runBlinkPattern pass to blinkThread. It does not
     * set blinking, so the pattern runs once and does not repeat. Storage code 1, when granted,
     * opens the media list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                }
                Toast.makeText(BlinkingActivity.this, "Camera Permission Granted, Click Again", Toast.LENGTH_LONG).show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runBlinkPattern();
                    }
                });
            } else {
                Toast.makeText(BlinkingActivity.this, "Camera Permission Denied", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(BlinkingActivity.this, ListMediaActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(BlinkingActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Below API 23 showRationale stays false, so the permission is requested directly. When a
     * rationale is due, the dialog's buttons hand off to StoragePermissionListener and
     * DismissDialogListener.
     */
    private void askStoragePermissionMedia() {

        boolean showRationale = false;
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            showRationale = shouldShowRequestPermissionRationale(permission.READ_EXTERNAL_STORAGE);
        }

        if (showRationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BlinkingActivity.this);
            builder.setTitle("Storage Permissions").setMessage("To read music files this permission is necessary.")
                    .setPositiveButton("Allow", new StoragePermissionListener(BlinkingActivity.this))
                    .setNegativeButton("Cancel", new DismissDialogListener(BlinkingActivity.this)).create().show();

        } else {

            ActivityCompat.requestPermissions(BlinkingActivity.this, new String[]{permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops blinking once the screen is no longer visible. A running cycle ends without a
        // repost, with the torch off.
        blinking = false;
        handler.removeCallbacks(blinkRunnable);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages that are already due finish and drops any later ones. Posts to
        // handler after this point never run.
        blinkThread.quitSafely();
        super.onDestroy();
    }


}

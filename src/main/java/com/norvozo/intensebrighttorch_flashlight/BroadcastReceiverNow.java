/*
 * Listens for boot, reboot and unlock broadcasts and for its own CONFIRM and CANCEL actions, and
 * controls the torch from an ongoing notification. Each boot-type action checks the "true_code_1"
 * preference in "Flashlight_Notification". If it reads "true", showNotification builds the
 * notification after a 3 s delay, with on and off buttons that broadcast CONFIRM and CANCEL back
 * to this receiver. CONFIRM turns the first camera's torch on. CANCEL turns it off and removes the
 * notification, using the same id 129954 that was passed to notify.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norvozo.intensebrighttorch.flashlight.R;

public class BroadcastReceiverNow extends BroadcastReceiver {
    public static final int baseFlags = 0;

    public final void showNotification(final Context context) {
        // The no-argument Handler uses the looper of the thread running onReceive, which is the
        // main thread for a manifest receiver. The notification is therefore built there 3 s
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // From API 26 a notification needs its channel to exist before notify. The id
                // "exampleChannel" matches the one passed to the builder below.
                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "exampleChannel";
                    CharSequence name = "My Notification";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription("My notification description");
                    NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager1.createNotificationChannel(mChannel);
                }


                RemoteViews collapsedView = new RemoteViews(
                        context.getPackageName(),
                        R.layout.notification_collapsed);

                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The request code 129954 matches the notification id. FLAG_UPDATE_CURRENT
                // refreshes the extras of an existing PendingIntent with that code.
                PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 129954, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent intent2 = new Intent(context, BroadcastReceiverNow.class);
                intent2.setAction("CONFIRM");
                // Both button PendingIntents use request code 1, but their actions differ, so the
                // system keeps them as separate intents and each button sends its own action.
                PendingIntent confirmPendingIntent = PendingIntent.getBroadcast(context, 1, intent2, 0);
                collapsedView.setOnClickPendingIntent(R.id.on_notification, confirmPendingIntent);
                Intent intent3 = new Intent(context, BroadcastReceiverNow.class);
                intent3.setAction("CANCEL");
                PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 1, intent3, 0);
                collapsedView.setOnClickPendingIntent(R.id.off_notification, cancelPendingIntent);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "exampleChannel");
                notificationBuilder.setSmallIcon(R.drawable.torch_off);
                // VISIBILITY_SECRET keeps the notification off the lock screen.
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setSilent(true);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                notificationBuilder.setContentIntent(mainPendingIntent);
                notificationBuilder.setCustomContentView(collapsedView);
                // An ongoing notification cannot be swiped away, so the CANCEL branch below is the
                // only path here that removes it.
                notificationBuilder.setOngoing(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(129954, notificationBuilder.build());

            }
                },3000);

    }
        /**
         * The four system actions below repeat the same preference check. Only CONFIRM and CANCEL
         * touch the torch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

                SharedPreferences pref_notification = context.getSharedPreferences("Flashlight_Notification", Context.MODE_PRIVATE);
                // A missing key reads as "true", so the notification appears until some other
                // value is stored.
                String notification_code_1 = pref_notification.getString("true_code_1", "true");
                if (notification_code_1.equals("true")) {
                    showNotification(context);
                } else {
                    return;
                }
            } else if ("android.intent.action.USER_UNLOCKED".equals(intent.getAction())) {

                SharedPreferences pref_notification = context.getSharedPreferences("Flashlight_Notification", Context.MODE_PRIVATE);
                String notification_code_1 = pref_notification.getString("true_code_1", "true");
                if (notification_code_1.equals("true")) {
                    showNotification(context);
                } else {
                    return;
                }

            } else if ("android.intent.action.REBOOT".equals(intent.getAction())) {

                SharedPreferences pref_notification = context.getSharedPreferences("Flashlight_Notification", Context.MODE_PRIVATE);
                String notification_code_1 = pref_notification.getString("true_code_1", "true");
                if (notification_code_1.equals("true")) {
                    showNotification(context);
                } else {
                    return;
                }

            }
            else if ("android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction())) {

                SharedPreferences pref_notification = context.getSharedPreferences("Flashlight_Notification", Context.MODE_PRIVATE);
                String notification_code_1 = pref_notification.getString("true_code_1", "true");
                if (notification_code_1.equals("true")) {
                    showNotification(context);
                } else {
                    return;
                }

            }
            else if (intent.getAction().equals("CONFIRM")) {

                // Uses the first camera id and turns the torch on only on API 26 and up. Errors
                // are printed to the stack trace and not shown.
                try {

                    CameraManager cm = null;
                    if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    }
                    String cameraId = null;
                    try {
                        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cameraId = cm.getCameraIdList()[0];
                        }
                        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            cm.setTorchMode(cameraId, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception error) {
                    Toast.makeText(context, "Error!" + error, Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals("CANCEL")) {

                // Turns the torch off, then cancels notification 129954. Both calls share one try,
                // so if getting the id or setting the torch throws, the notification stays in
                // place.
                try {

                    CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    try {
                        String cameraId = cm.getCameraIdList()[0];
                        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            cm.setTorchMode(cameraId, false);
                        }

                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(129954);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception error) {
                    Toast.makeText(context, "Error!" + error, Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception exception) {
                Toast.makeText(context, "Error: " + exception, Toast.LENGTH_SHORT).show();
            }
        }
    }

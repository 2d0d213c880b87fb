// Stand-in for an obfuscated androidx.core class, the notification builder: hands on to the served
// androidx.core NotificationCompat.Builder.
package c.i.c;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class j {
    private final Context context;
    private final String channelId;
    /** The notification under construction: its icon and flags. */
    public Notification q = new Notification();
    public PendingIntent g;
    public RemoteViews n_2;
    public l j;
    public int h;
    public int m;
    public boolean r;

    public j(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void d(int flag, boolean on) {
        if (on) {
            q.flags |= flag;
        } else {
            q.flags &= ~flag;
        }
    }

    public Notification a() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(q.icon)
                .setContentIntent(g)
                .setCustomContentView(n_2)
                .setPriority(h)
                .setVisibility(m)
                .setSilent(r);
        if (j != null) {
            builder.setStyle(j.style);
        }
        Notification notification = builder.build();
        notification.flags |= q.flags;
        return notification;
    }
}

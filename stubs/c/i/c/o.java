// Stand-in for an obfuscated androidx.core class, NotificationManagerCompat: hands on to the served
// androidx.core.
package c.i.c;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class o {
    private final NotificationManagerCompat manager;

    public o(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    public void b(int id, Notification notification) {
        manager.notify(id, notification);
    }
}

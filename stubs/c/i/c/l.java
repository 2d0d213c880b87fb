// Stand-in for an obfuscated androidx.core class, the notification style base: holds the served
// androidx.core NotificationCompat.Style it stands for.
package c.i.c;

import androidx.core.app.NotificationCompat;

public abstract class l {
    final NotificationCompat.Style style;

    protected l(NotificationCompat.Style style) {
        this.style = style;
    }

    public void j(j builder) {
        builder.j = this;
    }
}

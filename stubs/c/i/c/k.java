// Stand-in for an obfuscated androidx.core class, the style that frames a custom content view:
// NotificationCompat.DecoratedCustomViewStyle of the served androidx.core.
package c.i.c;

import androidx.core.app.NotificationCompat;

public class k extends l {
    public k() {
        super(new NotificationCompat.DecoratedCustomViewStyle());
    }
}

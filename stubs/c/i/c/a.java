// Stand-in for an obfuscated androidx.core class, ActivityCompat: hands on to the served androidx.core.
package c.i.c;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class a {
    public static void d(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

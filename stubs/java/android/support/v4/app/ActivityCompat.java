/*
 * Stand-in for the Android support library's ActivityCompat: asks for permissions at run time
 * on API 23 and up; below that permissions are granted at install, so the activity hears the
 * current grant states at once.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = packageManager.checkPermission(permissions[i], activity.getPackageName());
        }
        // Delivered synchronously here; the library posts it later.
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

// Stand-in for the maker's shared library (not served): runs an action when read access to the
// device's photos is held (READ_MEDIA_IMAGES or READ_MEDIA_VISUAL_USER_SELECTED on Android 13 and
// up, READ_EXTERNAL_STORAGE below).
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static void runWithPermission(Activity activity, Runnable action) {
        boolean held = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? granted(activity, Manifest.permission.READ_MEDIA_IMAGES)
                        || granted(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                : granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (held) {
            action.run();
        }
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}

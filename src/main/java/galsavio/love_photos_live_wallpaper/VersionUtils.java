/*
 * Gives callers one check of whether the running platform is at or above the level that uses the
 * newer image permission.
 */
package galsavio.love_photos_live_wallpaper;

import android.os.Build;

public class VersionUtils {

    /** Photos need READ_MEDIA_IMAGES from Android 13 (API 33) on. */
    public static boolean requiresMediaPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}

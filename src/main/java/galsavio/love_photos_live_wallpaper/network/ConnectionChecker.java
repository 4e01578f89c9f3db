/*
 * Asks the system connectivity service for the active network and reports whether it is connected.
 */
package galsavio.love_photos_live_wallpaper.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device's active network is connected.
 */
public class ConnectionChecker {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the lookup returns null, which counts as not connected.
        return info != null && info.isConnected();
    }
}

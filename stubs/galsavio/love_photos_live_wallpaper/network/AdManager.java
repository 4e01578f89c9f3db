// Stand-in for the app's interstitial ad service: no ad network can be reached here, so the
// interstitial never loads and show() reports the ad closed at once.
package galsavio.love_photos_live_wallpaper.network;

import android.app.Activity;
import android.content.Context;

public class AdManager {

    public interface AdCloseListener {
        void onAdClosed();
    }

    public static class Interstitial {
        public boolean isLoaded() {
            return false;
        }
    }

    public static Interstitial interstitial = new Interstitial();

    public static void load(Context context) {
    }

    public static void show(Activity activity, AdCloseListener listener, int placement) {
        listener.onAdClosed();
    }
}

// Stand-in for the app's native ad service: no ad network can be reached here, so nativeAds
// stays empty and no ad is ever shown.
package galsavio.love_photos_live_wallpaper.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;

public class NativeAdManager {

    private static NativeAdManager instance = new NativeAdManager();

    public static ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

    public static void init() {
    }

    public static NativeAdManager getInstance() {
        return instance;
    }

    public void loadAd(Context context, int slot) {
    }

    /** Starts loading an ad into the placeholder; returns the ad if one is ready, here never. */
    public NativeAd loadAd(Context context, FrameLayout placeholder, TextView loading) {
        return null;
    }

    public void populateAd(Context context, FrameLayout placeholder, TextView loading, NativeAd ad) {
    }
}

// Stand-in for the app's ad service (app-open, interstitial and banner ads): no ad network can be
// reached here, so no ad ever loads and each "show then" action runs at once.
package galsavio.love_photos_live_wallpaper.ads;

import android.app.Application;

public class AdsManager {

    public AdsManager(Application application) {
    }

    public void loadAds() {
    }

    public boolean isAdsEnabled() {
        return false;
    }

    public void showAppOpen() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    /** Shows an interstitial, then runs the action; with no ad, the action runs at once. */
    public void showInterstitialThen(Runnable action, int placement) {
        action.run();
    }
}

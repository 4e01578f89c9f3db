/*
 * Keeps a process-wide instance and creates the consent and ads managers once in onCreate,
 * exposing them through getters. getInstance returns null until onCreate has run. isGdprApplies
 * reads the IABTCF_gdprApplies integer from preferences; only 1 counts as true, and a missing key
 * reads as 0.
 */
package galsavio.love_photos_live_wallpaper;

import galsavio.love_photos_live_wallpaper.ads.AdsManager;

import base.BaseApplication;
import consent.ConsentManager;
import prefs.PrefsHelper;

public class LovePhotoLiveWallpaperApplication extends BaseApplication {
    private static LovePhotoLiveWallpaperApplication instance;

    private ConsentManager consentManager;
    private AdsManager   adsManager;

    // Singleton accessor
    public static LovePhotoLiveWallpaperApplication getInstance() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        consentManager = ConsentManager.create(this);
        adsManager   = new AdsManager(this);
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public ConsentManager getConsentManager() { return consentManager; }
    public AdsManager   getAdsManager()   { return adsManager; }

    // ── GDPR helper ──────────────────────────────────────────────────────────

    public boolean isGdprApplies() {
        return PrefsHelper.getPreferences(getApplicationContext()).getInt("IABTCF_gdprApplies", 0) == 1;
    }
}

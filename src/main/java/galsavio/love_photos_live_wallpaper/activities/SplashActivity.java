package galsavio.love_photos_live_wallpaper.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import galsavio.love_photos_live_wallpaper.LovePhotoLiveWallpaperApplication;
import galsavio.love_photos_live_wallpaper.GravityPreferenceActivity;
import galsavio.love_photos_live_wallpaper.R;
import galsavio.love_photos_live_wallpaper.ads.AdsManager;
import galsavio.love_photos_live_wallpaper.network.ConnectionChecker;

import consent.ConsentManager;
import startup.AppInitializer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The splash waits for consent, network and an ad, then opens GravityPreferenceActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private boolean paused;
    /**
     * Incremented on the timer thread and read on the UI thread.
     */
    private int     pollTicks = 0;
    private Timer   timer     = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── Prevent duplicate launches ──────────────────────────────────────
        if (!isTaskRoot()) {
            try {
                Intent i = getIntent();
                String action = i.getAction();
                if (i.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && action != null
                        && action.equals(Intent.ACTION_MAIN)) {
                    timer.cancel();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppInitializer.init(getApplicationContext());
        setContentView(R.layout.activity_splash);

        // Load ads if consent was previously obtained
        if (LovePhotoLiveWallpaperApplication.getInstance().getConsentManager().isConsentReady()) {
            LovePhotoLiveWallpaperApplication.getInstance().getAdsManager().loadAds();
            if (LovePhotoLiveWallpaperApplication.getInstance().getAdsManager().isAdsEnabled()) {
                LovePhotoLiveWallpaperApplication.getInstance().getAdsManager().showAppOpen();
            }
        }

        // ── Poll every second: wait for consent, then for ad load ───────────
        try {
            // The first tick runs immediately and later ticks every 1000 ms, so tick 2 lands about
            // 1 s in.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Advance tick counter (used for time-out fallback logic)
                    SplashActivity.this.onTimerTick();
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Timer tick — called on background thread ─────────────────────────────
    private void onTimerTick() {
        try {

            pollTicks++;
            runOnUiThread(this::checkLaunchConditions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkLaunchConditions() {
        // A launch decision nulls the timer; checks that were queued before it do nothing.
        if (timer == null) return;
        ConsentManager consentManager =
                LovePhotoLiveWallpaperApplication.getInstance().getConsentManager();

        // 1. Gate: wait for consent dialog to be resolved
        if (!consentManager.isConsentReady()) {
            try {
                // Without consent, the launcher opens on the second tick. The timer is nulled so
                // later code knows it is stopped.
                if (pollTicks >= 2) {
                    if (timer != null) { timer.cancel(); timer = null; }
                    openLauncher();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // 2. Gate: no internet → skip

        if (!ConnectionChecker.isConnected(getApplicationContext())) {
            try {
                if (pollTicks >= 2) {
                    if (timer != null) { timer.cancel(); timer = null; }
                    openLauncher();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // 3. Ad is ready — show it and proceed
        AdsManager adsManager =
                LovePhotoLiveWallpaperApplication.getInstance().getAdsManager();

        // This branch stops polling but never calls openLauncher itself.
        if (adsManager.isAdLoaded()) {

            adsManager.showAd();
            try {
                if (timer != null) { timer.cancel(); timer = null; }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // 4. Nothing loaded yet: from the sixth tick on (a busy UI thread may see a later count)
        //    show an interstitial, then open the launcher.

        if (pollTicks < 6) return;

        try {
            // Cancelled before the interstitial so no later tick can show it again.
            if (timer != null) { timer.cancel(); timer = null; }
            adsManager.showInterstitialThen(SplashActivity.this::openLauncher, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLauncher() {
        startActivity(new Intent(getApplicationContext(), GravityPreferenceActivity.class));
        // The splash stays in the back stack for 2000 ms after GravityPreferenceActivity starts.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
    }

    // ── Lifecycle — pause/resume the timer ───────────────────────────────────

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // onResume reschedules only when this flag is set, so the first resume does not start
            // a second timer.
            paused = true;
            if (timer != null) timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!paused) return;
        try {
            // A cancelled Timer cannot be scheduled again, so a fresh one is made. It is only made
            // while timer is non-null, so nothing restarts after a launch decision has nulled it.
            if (timer != null) timer = new Timer();
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SplashActivity.this.onTimerTick();
                    }
                }, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

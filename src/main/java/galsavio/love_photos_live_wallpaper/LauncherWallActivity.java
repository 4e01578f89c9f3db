package galsavio.love_photos_live_wallpaper;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import galsavio.love_photos_live_wallpaper.ads.NativeAdManager;
import galsavio.love_photos_live_wallpaper.network.AdManager;
import galsavio.love_photos_live_wallpaper.network.ConnectionChecker;

/**
 * Splash screen that waits for an interstitial ad, then opens GravityPreferenceActivity and finishes itself,
 * so Back from settings does not return here.
 */
public class LauncherWallActivity extends AppCompatActivity {

    Timer timer = new Timer();
    int tickCount = 0;
    boolean paused;

    private void launchSettings() {
        Intent intent = new Intent(this, GravityPreferenceActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs once per second on the timer thread and moves the checks to the UI thread. Online, the
     * ad is shown as soon as it has loaded, or from the sixth tick (about five seconds) on.
     * Offline, settings open on the second tick, about one second after start.
     */
    public void tick() {

        tickCount++;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A launch decision nulls the timer; checks that were queued before it do nothing.
                if (timer == null) return;
                if (ConnectionChecker.isConnected(LauncherWallActivity.this)) {
                    if (AdManager.interstitial.isLoaded() || tickCount >= 6) {
                        System.out.println("SSSSSSSSSSSSSS "+tickCount);
                        // Stops further ticks before the ad is shown. Settings open only from the
                        // ad's close callback.
                        timer.cancel();
                        timer = null;
                        AdManager.show(LauncherWallActivity.this, new AdManager.AdCloseListener() {
                            @Override
                            public void onAdClosed() {

                                LauncherWallActivity.this.launchSettings();
                            }
                        }, 0);

                    }
                } else {
                    if (tickCount >= 2) {
                        timer.cancel();
                        timer = null;
                        LauncherWallActivity.this.launchSettings();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAdManager.init();
        setContentView(R.layout.launcher);

        AdManager.load(getApplicationContext());

        if (ConnectionChecker.isConnected(getApplicationContext())) {
            NativeAdManager.getInstance().loadAd(getApplicationContext(), 1);
            NativeAdManager.getInstance().loadAd(getApplicationContext(), 2);
        }

        // The first tick runs immediately, then one runs every 1000 ms.
        timer.schedule(new TimerTask() {
                                 @Override
                                 public void run() {
                                     tick();
                                 }
                             }
                , 0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.paused = true;
            if (this.timer != null) {
                this.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.paused) {
            try {
                if (this.timer != null) {
                    this.timer = new Timer();
                }
                // tickCount is not reset here, so ticks before the pause still count toward the
                // six-tick limit.
                this.timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            tick();

                                        }
                                    }
                        , 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}

/*
 * Checks the app's start-up screens with Robolectric under the real clock. Each test sets the
 * stored GDPR flag or the connection state, starts an activity through startController, and then
 * polls the main looper with waitTicks until a GravityPreferenceActivity start shows up.
 * startController records the first-tick time in the static started field, which every later wait
 * measures from. If a test re-times the run by hand, as the pause test does, it must update
 * started first. assertOpensSettingsAfter turns a tick count into two windows: one in which
 * nothing may start, then one in which settings must start. Because of the real sleeps, each test
 * runs for several seconds.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import galsavio.love_photos_live_wallpaper.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up jobs: the Application, SplashActivity and LauncherWallActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The activities are built with the same action and category a home-screen tap gives, so code
     * that checks for a launcher start takes that path.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void launcherActivityOpensSettings() throws Exception {
        // launch follows the package's own launch intent to the first activity that activity
        // starts, so this expects the launcher entry to lead straight to settings.
        assertTrue(StartApp.launch() instanceof GravityPreferenceActivity);
    }

    @Test
    public void applicationReadsGdprApplies() {
        LovePhotoLiveWallpaperApplication app =
                (LovePhotoLiveWallpaperApplication) RuntimeEnvironment.getApplication();
        // With nothing stored, IABTCF_gdprApplies is absent and the app is expected to report
        // false.
        assertFalse(app.isGdprApplies());
        gdprApplies();
        // The same application object now reports true, so the test expects the flag to be read on
        // each call rather than once at start-up.
        assertTrue(app.isGdprApplies());
    }

    @Test
    public void splashWithoutConsentOpensSettingsAtSecondTick() throws Exception {
        // With IABTCF_gdprApplies at 1, ConsentManager.isConsentReady returns false, which is the
        // no-consent path under test.
        gdprApplies();
        assertOpensSettingsAfter(start(SplashActivity.class), 1);
    }

    @Test
    public void splashOfflineOpensSettingsAtSecondTick() throws Exception {
        offline();
        assertOpensSettingsAfter(start(SplashActivity.class), 1);
    }

    @Test
    public void splashOnlineShowsInterstitialAtSixthTickThenFinishes() throws Exception {
        Activity splash = start(SplashActivity.class);
        // The online splash must start nothing during the first 4.5 s and must open settings by
        // 5.8 s.
        assertOpensSettingsAfter(splash, 5);
        assertFalse(splash.isFinishing());
        // idleFor runs everything the looper has due across two seconds of its own clock; only
        // then is the splash expected to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOnlineOpensSettingsOnceWhenTheUiThreadFallsBehind() throws Exception {
        Activity splash = start(SplashActivity.class);
        // Sleeps until 6.5 s after the first tick without running the looper, so every tick due in
        // that span piles up. started + 6500 must still lie ahead here, or Thread.sleep throws
        // IllegalArgumentException on the negative wait.
        Thread.sleep(started + 6500 - System.currentTimeMillis());
        // One idle runs all the queued ticks at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GravityPreferenceActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes each start off the queue, so a null here means settings was
        // started exactly once despite the backlog.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondLaunchFromLauncherFinishesAtOnce() {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, LAUNCHER);
        // Marking the activity as not the task root before create mimics a tap on the launcher
        // while the app is already running; create alone is expected to finish it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
    }

    @Test
    public void launcherWallOfflineOpensSettingsAtSecondTickAndFinishes() throws Exception {
        offline();
        // The variable is named splash but holds the LauncherWallActivity.
        Activity splash = start(LauncherWallActivity.class);
        assertOpensSettingsAfter(splash, 1);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherWallOnlineOpensSettingsWhenTheAdCloses() throws Exception {
        // Online, LauncherWallActivity is expected to open settings about five seconds after its
        // first tick.
        assertOpensSettingsAfter(start(LauncherWallActivity.class), 5);
    }

    @Test
    public void launcherWallKeepsTicksAcrossPause() throws Exception {
        ActivityController<LauncherWallActivity> controller =
                startController(LauncherWallActivity.class);
        // Waits until 2.5 s after the first tick; anything started in that time is taken from the
        // queue and dropped.
        waitTicks(controller.get(), started + 2500);
        controller.pause();
        // No looper work runs during this real 1.5 s pause.
        Thread.sleep(1500);
        // started is reset to the resume time, so the following check counts only time after
        // resume: settings must open within two more ticks.
        started = System.currentTimeMillis();
        controller.resume();
        assertOpensSettingsAfter(controller.get(), 2);
    }

    private static void gdprApplies() {
        // commit writes synchronously, so the value is there before the next read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).commit();
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shadow reports the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** When the activity under test made its timer: the first tick. */
    private static long started;

    private static <T extends Activity> ActivityController<T> startController(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, LAUNCHER).create();
        // The first tick is timed right after create(), before start and resume run.
        started = System.currentTimeMillis();
        return controller.start().postCreate(null).resume().visible();
    }

    private static Activity start(Class<? extends Activity> type) {
        return startController(type).get();
    }

    /** Runs the timer's real seconds until the given time; returns the activity started, or null. */
    private static Intent waitTicks(Activity activity, long end) throws InterruptedException {
        while (System.currentTimeMillis() < end) {
            // The real sleep lets the timer's wall-clock seconds pass; idle() then runs whatever
            // the looper has due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Each start is returned once and then removed from the shadow's queue, so a later
            // poll cannot see it again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Settings open between seconds - 0.5 and seconds + 0.8 after the first tick. */
    private static void assertOpensSettingsAfter(Activity activity, int seconds) throws Exception {
        // For seconds 1: nothing may start before started + 500 ms. If something does, assertNull
        // fails with that intent.
        assertNull(waitTicks(activity, started + seconds * 1000L - 500));
        // For seconds 1 the second window ends at started + 1800 ms. If nothing started by then,
        // next is null and the next line throws NullPointerException instead of failing an
        // assertion.
        Intent next = waitTicks(activity, started + seconds * 1000L + 800);
        assertEquals(GravityPreferenceActivity.class.getName(), next.getComponent().getClassName());
    }
}

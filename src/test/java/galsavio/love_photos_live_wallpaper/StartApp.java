/*
 * Starts the app the way Android would, from the package's launch intent. launch builds the
 * launcher activity and polls the looper in real time until that activity starts another one. It
 * then builds and sets up that second activity and returns it; SplashTest also uses this. The
 * start test prints the returned screen's class and, for a preference screen, walks its preference
 * tree depth-first.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a member of the test suite: starts the launcher activity as
 * Android would, lets the splash run its real seconds, then starts the screen it opened and prints
 * that screen's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the launcher activity and returns the screen that it opened, started too. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry, so no activity class
        // is named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(intent);
        Intent next = null;
        // Tries for at most 200 rounds of 50 ms, about ten real seconds. If nothing is started in
        // that time, next stays null and start(next) throws NullPointerException.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return start(next);
    }

    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component. asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        if (screen instanceof PreferenceActivity) {
            print(((PreferenceActivity) screen).getPreferenceScreen(), "");
        }
    }

    /**
     * Prints each preference's title, followed by " | summary" when there is one. Each nested
     * group is indented two more spaces.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() == null ? "" : " | " + preference.getSummary()));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}

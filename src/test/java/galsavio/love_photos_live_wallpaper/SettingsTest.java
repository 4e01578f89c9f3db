/*
 * Drives GravityPreferenceActivity under Robolectric through the default shared preferences and
 * its preference list. Helpers find a preference's row in the root adapter and click it, pick
 * items in the resulting AlertDialog, and hand started-activity results back, including running
 * CropImage for real. The activity's static bitmaps are cleared before each test so that images
 * from earlier tests don't count as chosen. Native graphics mode makes decode, crop and compress
 * real, so stored picture sizes can be checked.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, GravityPreferenceActivity, from its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * The same preferences the screen reads; values written before start() are what it shows on
     * opening.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void noImagesYet() {
        GravityPreferenceActivity.firstBitmap = null;
        GravityPreferenceActivity.secondBitmap = null;
    }

    @Test
    public void summariesShowTheStoredValuesAndFollowChanges() {
        // List preferences store index strings, and each summary shows the label at that index
        // after a prefix; for example, background "2" gives "Background: Background 3".
        prefs.edit().putString("background", "2").putString("symbols", "1")
                .putString("quantity", "0").putString("shapes", "4").commit();
        GravityPreferenceActivity screen = start();
        assertEquals("Background: Background 3", summary(screen, "background"));
        assertEquals("Love symbol: Symbol 2", summary(screen, "symbols"));
        assertEquals("Quantity: Few", summary(screen, "quantity"));
        // Choosing dialog item 7 stores "7", and the summary updates immediately.
        chooseItem(screen, "background", 7);
        assertEquals("7", prefs.getString("background", null));
        assertEquals("Background: Background 8", summary(screen, "background"));
        chooseItem(screen, "quantity", 2);
        assertEquals("Quantity: Large", summary(screen, "quantity"));
    }

    @Test
    public void theThreeModesActAsOneChoice() {
        // Fresh preferences have the love mode on, so symbols is the only mode-dependent entry
        // listed.
        GravityPreferenceActivity screen = start();
        assertShown(screen, "symbols");
        assertHidden(screen, "Image1", "Image2", "color", "color1", "shapes");

        // Switching to one image shows a prompt and unchecks love; Image1 and color appear, and
        // symbols goes away.
        click(screen, "i1");
        assertEquals("Please select image from gallery", latestMessage());
        assertFalse(checked(screen, "love"));
        assertShown(screen, "Image1", "color");
        assertHidden(screen, "symbols", "Image2", "color1");

        click(screen, "i2");
        assertEquals("Please select two images from gallery", latestMessage());
        assertFalse(checked(screen, "i1"));
        assertShown(screen, "Image1", "Image2", "color", "color1");

        // Clicking the checked mode again leaves it checked, so the three modes behave like radio
        // buttons.
        click(screen, "i2");
        assertTrue(checked(screen, "i2"));

        click(screen, "love");
        assertFalse(checked(screen, "i2"));
        assertShown(screen, "symbols");
        assertHidden(screen, "Image1", "Image2", "color", "color1", "shapes");
    }

    @Test
    public void backIsHeldWhileTheChosenModeLacksItsImage() {
        GravityPreferenceActivity screen = start();
        click(screen, "i1");
        // Clears the dialog record so that the message checked next comes from the back press, not
        // from the earlier click.
        ShadowAlertDialog.reset();
        // Back is refused while mode i1 has no image: the prompt shows again and the screen stays
        // open.
        screen.onBackPressed();
        assertEquals("Please select image from gallery", latestMessage());
        assertFalse(screen.isFinishing());

        // Love needs no image, so back then finishes the screen.
        click(screen, "love");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharingSendsTheShareText() {
        GravityPreferenceActivity screen = start();
        click(screen, "sharing");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(screen.getString(R.string.share_text_prefix)
                + screen.getString(R.string.share_text_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndStored() throws Exception {
        // Mode i2 is set before start with no second image yet, so shapes stays hidden.
        prefs.edit().putBoolean("love", false).putBoolean("i2", true).commit();
        GravityPreferenceActivity screen = start();
        assertHidden(screen, "shapes");

        // Dialog item 1 is the gallery pick; item 0, used below, is the camera.
        Intent pick = choose(screen, "Image2", 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = picture(640, 480, Color.BLUE);
        // A 640x480 blue picture comes back from the pick, and the screen sends it on to the crop
        // screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(screen);

        String path = prefs.getString("img_path1", null);
        assertNotNull(path);
        Bitmap stored = BitmapFactory.decodeFile(path);
        // CropImage cut the centred 480 square and scaled it to 320, so the stored file is a 320
        // square.
        assertEquals(320, stored.getWidth());
        assertEquals(320, stored.getHeight());
        // Image2 fills img_path1 and secondBitmap, and once that image exists, shapes is listed.
        assertEquals(320, GravityPreferenceActivity.secondBitmap.getWidth());
        assertShown(screen, "shapes");
    }

    @Test
    public void aCancelledPickLeavesTheImageUnchanged() {
        prefs.edit().putBoolean("love", false).putBoolean("i1", true)
                .putString("img_path", "/kept.jpg").commit();
        GravityPreferenceActivity screen = start();
        Intent pick = choose(screen, "Image1", 1);
        // A cancelled pick starts no crop and keeps the stored path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("/kept.jpg", prefs.getString("img_path", null));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedAndStored() throws Exception {
        // With external storage mounted, the camera is pointed at the app's own authority from
        // R.string.provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.edit().putBoolean("love", false).putBoolean("i1", true).commit();
        Intent capture = choose(start(), "Image1", 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.provider), output.getAuthority());

        // no external storage: the camera app writes through InternalStorageContentProvider
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GravityPreferenceActivity screen = start();
        capture = choose(screen, "Image1", 0);
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        // Stands in for the camera app by writing a 400x600 JPEG into the file that
        // InternalStorageContentProvider serves.
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            BitmapFactory.decodeFile(picture(400, 600, Color.RED).getPath())
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        crop(screen);
        // The 400x600 photo crops to its centred 400 square and then scales to 320 high.
        assertEquals(320, BitmapFactory.decodeFile(prefs.getString("img_path", null)).getHeight());
    }

    @Test
    public void cropImageCancelsAnUnreadablePicture() {
        // A path that doesn't exist decodes to null, so CropImage cancels and finishes at once.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", "/no/such/picture.jpg");
        Activity crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aPickedFrameColourIsStoredAsAnInt() {
        prefs.edit().putBoolean("love", false).putBoolean("i2", true).commit();
        GravityPreferenceActivity screen = start();
        // Item 2 of the colour list is Color.RED in ColorPickerPreference.COLORS, and it is stored
        // as an int.
        chooseItem(screen, "color1", 2);
        assertEquals(Color.RED, prefs.getInt("color1", 0));
    }

    private static GravityPreferenceActivity start() {
        // setup() runs create, start and resume, so the preference list exists before the helpers
        // search it.
        return Robolectric.buildActivity(GravityPreferenceActivity.class).setup().get();
    }

    /** Taps the entry, then the dialog item; returns the request that the screen started. */
    private static Intent choose(GravityPreferenceActivity screen, String key, int item) {
        chooseItem(screen, key, item);
        // If the click started nothing for a result, the null request makes this line throw.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void chooseItem(GravityPreferenceActivity screen, String key, int item) {
        click(screen, key);
        // The latest dialog is the one the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // a list entry's dialog posts its dismiss to a window that Robolectric never attaches
        dialog.dismiss();
        // Runs posted work so that the choice's effects are in place before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the crop screen that the settings screen started and hands its result back. */
    private static void crop(GravityPreferenceActivity screen) {
        // The crop request must target CropImage with outputX 320. It then runs as a real
        // activity, and its OK result and intent are handed back to the settings screen.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        assertEquals(320, request.getIntExtra("outputX", 0));
        Activity crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    private static void click(GravityPreferenceActivity screen, String key) {
        // Only listed preferences appear in the root adapter, so a hidden key fails the test
        // instead of being clicked. The adapter index is used as the list position.
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison: the row's item must be the very preference object found for the
            // key.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                screen.getListView().performItemClick(null, i, i);
                return;
            }
        }
        fail(key + " is not shown");
    }

    private static String summary(GravityPreferenceActivity screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    private static boolean checked(GravityPreferenceActivity screen, String key) {
        return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void assertShown(GravityPreferenceActivity screen, String... keys) {
        for (String key : keys) {
            // findPreference returns null for a key taken off the screen, which is how shown and
            // hidden entries are told apart.
            assertNotNull(key, screen.findPreference(key));
        }
    }

    private static void assertHidden(GravityPreferenceActivity screen, String... keys) {
        for (String key : keys) {
            assertNull(key, screen.findPreference(key));
        }
    }

    private static File picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Temp files written as lossless PNG, so colour and size reach the screen exactly.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Runs the gallery screen under Robolectric against a fake MediaStore provider registered under
 * the media authority. The setup writes fresh rows and PNG files for that provider before each
 * test. Tests read the two RecyclerViews the controller adds to the gallery container, click
 * albums and buttons, and hand permission and settings results back by hand. Thumbnails decode on
 * background threads, so thumbnail() alternates between idling the main looper and sleeping until
 * a drawable appears. Native graphics mode makes bitmap compress and decode real.
 */
package galsavio.love_photos_live_wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery screen, with a media store that serves photos the test made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The exact pair of permissions, in this order, that the screen is expected to request
     * together.
     */
    private static final String[] ACCESS = {
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_MEDIA_IMAGES};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's media store: two albums, "Camera" with two photos and "Holiday" with three. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the rows the setup added;
         * it is cleared before each test.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String order) {
            // This is the column order of every stored row. Each projection entry is looked up
            // here, so the controller may ask for the columns in any order; any other column name
            // would fail the lookup.
            List<String> columns = Arrays.asList(MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            // Selection and sort order are ignored, so rows come back in insertion order, ids 1 to
            // 5.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[columns.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Photo id n maps to n.png in the cache folder, the file the setup wrote. A
                // missing file surfaces as an IllegalStateException.
                return ParcelFileDescriptor.open(new File(getContext().getCacheDir(),
                        ContentUris.parseId(uri) + ".png"), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void photos() throws Exception {
        Media.rows.clear();
        for (long id = 1; id <= 5; id++) {
            // The bucket id decides the grouping: ids 1 and 2 share bucket "1", and ids 3 to 5
            // share bucket "2".
            Media.rows.add(id <= 2 ? new Object[]{id, "1", "Camera"} : new Object[]{id, "2", "Holiday"});
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // An opaque fill that varies with the id, so that each file holds a distinct picture.
            bitmap.eraseColor(0xff000000 | (int) (id * 0x330000));
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), id + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Registering under MediaStore.AUTHORITY routes the controller's media queries and file
        // opens to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void withAccessAlbumsAndPhotosShowAndSurviveRecreation() throws Exception {
        // Granting access before setup lets the screen show the gallery straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout).getVisibility());
        // Index 0 is the album strip and index 1 the grid, the order in which the controller adds
        // them.
        RecyclerView albums = list(activity, 0), photos = list(activity, 1);
        assertEquals(2, albums.getAdapter().getItemCount());
        // Camera's rows come first, so it is the first album and the grid starts with its two
        // photos.
        assertEquals(2, photos.getAdapter().getItemCount());
        assertNotNull(thumbnail(photos));

        // Clicking the second album switches the grid to Holiday's three photos.
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(3, photos.getAdapter().getItemCount());

        // After recreation the grid must still show the chosen album rather than falling back to
        // the first.
        controller.recreate();
        photos = list(controller.get(), 1);
        assertEquals(3, photos.getAdapter().getItemCount());
        assertNotNull(thumbnail(photos));
    }

    @Test
    public void withoutAccessTheCardsAskForItOrOpenSettings() {
        // No permission is granted here, so the permission cards show and the gallery container
        // stays empty.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View permissionLayout = activity.findViewById(R.id.permission_layout);
        assertEquals(View.VISIBLE, permissionLayout.getVisibility());
        assertEquals(0, container(activity).getChildCount());

        activity.findViewById(R.id.request_permission_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is checked so that the result handed back below matches it.
        assertEquals(2456, request.requestCode);
        assertArrayEquals(ACCESS, request.requestedPermissions);
        shadowOf(app).grantPermissions(ACCESS);
        // Robolectric shows no system dialog, so the result is delivered by hand; with both
        // entries granted, the gallery appears.
        activity.onRequestPermissionsResult(2456, ACCESS, new int[]{0, 0});
        assertEquals(View.GONE, permissionLayout.getVisibility());
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());

        // Android 13 knows no partial access: it answers denied for the first entry.
        shadowOf(app).denyPermissions(ACCESS);
        // A new screen starts without access. READ_MEDIA_IMAGES is then granted while the result
        // array says denied for the first entry, and the screen is expected to load both albums
        // anyway.
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(2456, ACCESS, new int[]{-1, 0});
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());

        shadowOf(app).denyPermissions(ACCESS);
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The settings button must open this app's details page, started for a result.
        activity.findViewById(R.id.open_settings_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(34, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        shadowOf(app).grantPermissions(ACCESS);
        // After access is granted in settings, coming back, even with a cancelled result, must
        // hide the cards and load the albums.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void theBackButtonClosesTheScreen() {
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class).setup();
        controller.get().findViewById(R.id.back_button).performClick();
        // Idles the main looper for a short span so that any posted or delayed finish runs before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(controller.get().isFinishing());
        // Carries the finished screen through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    private static ViewGroup container(Activity activity) {
        return activity.findViewById(R.id.gallery_container);
    }

    private static RecyclerView list(Activity activity, int index) {
        return (RecyclerView) container(activity).getChildAt(index);
    }

    /** Waits for the grid's first thumbnail, decoded off the UI thread. */
    private static Object thumbnail(RecyclerView photos) throws InterruptedException {
        // Makes up to 100 tries, about four seconds in all: idling runs results posted to the main
        // thread, and sleeping gives the decoding threads time to work.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder cell = photos.findViewHolderForAdapterPosition(0);
            if (cell != null && ((ImageView) cell.itemView).getDrawable() != null) {
                return ((ImageView) cell.itemView).getDrawable();
            }
            Thread.sleep(20);
        }
        // Null means no thumbnail arrived in time, which the callers' assertNotNull then reports.
        return null;
    }
}

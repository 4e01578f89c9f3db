/*
 * Runs the wallpaper engine through WallpaperHost on a 1080x1920 bitmap and judges it by exact
 * pixel counts and by SpriteList's static lists. Preferences are committed before a host is made,
 * except in the test that changes a setting while the engine runs. count matches whole ARGB values
 * exactly, so blended edge pixels never count. Two tests skip the engine: one drives
 * SpriteList.update directly, and one calls GravityPreferenceActivity.applyShape.
 */
package galsavio.love_photos_live_wallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import galsavio.love_photos_live_wallpaper.physics.ScreenInfo;
import galsavio.love_photos_live_wallpaper.physics.SpriteList;
import galsavio.love_photos_live_wallpaper.sprites.FallingSprite;
import galsavio.love_photos_live_wallpaper.sprites.LeafSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live wallpaper, run through its engine as the wallpaper host runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WallpaperTest {

    /**
     * Opaque ARGB values compared exactly, with alpha 0xff.
     */
    private static final int NAVY = 0xff000080, PURPLE = 0xff800080, RED = 0xffff0000;

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void drawsTheChosenBackgroundWithLoveSymbols() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(20);
        // Default settings are expected to give 70 sprites.
        assertEquals(70, SpriteList.sprites.size());
        // More than half the frame, 1,036,800 of its 2,073,600 pixels, must be navy.
        assertTrue(count(host.frame, NAVY) > 1080 * 1920 / 2);
        // More than 7,000 red pixels, so on average over 100 per sprite for the 70 sprites.
        assertTrue(count(host.frame, RED) > 70 * 100);
    }

    @Test
    public void aSettingsChangeReachesTheRunningEngine() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(5);
        // Changed while the engine runs; "3" is expected to give a purple background.
        prefs.edit().putString("background", "3").commit();
        host.frames(5);
        // Not one navy pixel may be left, so the whole frame must have been repainted after the
        // change.
        assertEquals(0, count(host.frame, NAVY));
        assertTrue(count(host.frame, PURPLE) > 1080 * 1920 / 2);
    }

    @Test
    public void quantityAndModeDecideTheSprites() throws Exception {
        prefs.edit().putString("quantity", "0").commit();
        new WallpaperHost(1080, 1920).frames(2);
        // quantity "0" is expected to give 40 sprites, against 70 with the defaults.
        assertEquals(40, SpriteList.sprites.size());

        // love off is expected to remove all red; i2 on with two photo paths puts the photos on
        // the sprites, and the colour is blue.
        prefs.edit().putBoolean("love", false).putBoolean("i2", true).putString("quantity", "2")
                .putInt("color", Color.BLUE)
                .putString("img_path", photo("one", Color.GREEN))
                .putString("img_path1", photo("two", Color.YELLOW)).commit();
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(2);
        // quantity "2" is expected to give 100 sprites.
        assertEquals(100, SpriteList.sprites.size());
        assertEquals(0, count(host.frame, RED));
        // The first photo, in green, is expected to cover more pixels than the second, in yellow,
        // though both must show.
        assertTrue(count(host.frame, Color.GREEN) > count(host.frame, Color.YELLOW));
        assertTrue(count(host.frame, Color.YELLOW) > 0);
        // the first photo's frame colour
        assertTrue(count(host.frame, Color.BLUE) > 0);
    }

    @Test
    public void aTouchPushesSpritesAwayFromTheFinger() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(2);
        LeafSprite sprite = SpriteList.sprites.get(0);
        // The sprite is placed 20 px up and to the left of the finger at 320,520.
        sprite.x = 300;
        sprite.y = 500;
        host.touch(MotionEvent.ACTION_DOWN, 320, 520);
        for (int i = 0; i < 5; i++) {
            // Real 20 ms sleeps let wall-clock time pass between the five one-millisecond frames.
            Thread.sleep(20);
            host.frames(1);
        }
        // The sprite must have moved at least 5 px further up and further left, which is away from
        // the finger.
        assertTrue(sprite.x < 295 && sprite.y < 495);
        host.touch(MotionEvent.ACTION_UP, 320, 520);
        // After the release, SpriteList must not be paused.
        assertTrue(!SpriteList.paused);
    }

    @Test
    public void eachMassHandsOverToOneNewMass() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(120);
        // the finger's mass, the central mass and one new mass for each 50 frames
        assertTrue(SpriteList.masses.size() <= 2 + 120 / 50 + 1);
        int shown = 0;
        for (FallingSprite mass : SpriteList.masses) {
            shown += mass.hidden ? 0 : 1;
        }
        // Of all the masses, exactly two may be visible.
        assertEquals(2, shown);
    }

    @Test
    public void theFirstUpdateOnlyRecordsTheTime() throws Exception {
        // lastTime is private and static. Setting it to 0 makes the next update the first one.
        Field lastTime = SpriteList.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        lastTime.set(null, 0L);
        // No engine runs here, so the screen size is set by hand.
        ScreenInfo.screenWidth = 1080;
        ScreenInfo.screenHeight = 1920;
        SpriteList.reset();
        FallingSprite mass = new FallingSprite();
        mass.mass = 10;
        mass.x = 540;
        mass.y = 960;
        SpriteList.addMass(mass);
        LeafSprite leaf = new LeafSprite(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        leaf.x = 100;
        leaf.y = 100;
        SpriteList.addSprite(leaf);
        // This first update is expected only to record the time.
        SpriteList.update();
        Thread.sleep(20);
        // Only this second update, 20 ms later, can move the leaf toward the mass of 10 at
        // 540,960.
        SpriteList.update();
        // After one 20 ms step the leaf must stay within 5 px of where it started, at 100,100.
        assertEquals(100, leaf.x, 5);
        assertEquals(100, leaf.y, 5);
    }

    @Test
    public void applyShapeFramesThePhotoInThePaintsColour() {
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
        // shape, a pixel on the frame, a pixel of the photo
        int[][] cases = {
                {0, 160, 5, 160, 160}, {1, 160, 5, 160, 140}, {2, 140, 25, 140, 160},
                {3, 160, 295, 160, 160}, {4, 160, 8, 160, 160}, {5, 5, 160, 160, 160}};
        // Row {1, 160, 5, 160, 140} for example: shape "1" must paint (160,5) blue and leave
        // (160,140) green.
        for (int[] c : cases) {
            // The shape is passed as the string form of its number.
            Bitmap framed = GravityPreferenceActivity.applyShape(String.valueOf(c[0]), photo, paint);
            assertEquals("shape " + c[0], Color.BLUE, framed.getPixel(c[1], c[2]));
            assertEquals("shape " + c[0], Color.GREEN, framed.getPixel(c[3], c[4]));
        }
    }

    /**
     * Writes a 320x320 square of one colour as a PNG in the app's files directory and returns its
     * path for the img_path preferences.
     */
    private static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride is the bitmap's width, so the array holds every row in order; 1080x1920 gives
        // 2,073,600 entries.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            // Only exact ARGB matches count; alpha must match too.
            n += pixel == color ? 1 : 0;
        }
        return n;
    }
}

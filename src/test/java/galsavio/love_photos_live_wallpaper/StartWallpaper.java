/*
 * Runs the live wallpaper through WallpaperHost: 300 ms of frames, then a press, a move and a
 * release with 100 ms of frames after each. It then saves the last drawn frame as a PNG and prints
 * the counts from SpriteList's static lists. The qualifiers give 360x640 dp at xxhdpi, which is
 * three times larger, 1080x1920 px, matching the host's size. NATIVE graphics mode draws real
 * pixels into the Bitmap.
 */
package galsavio.love_photos_live_wallpaper;

import android.view.MotionEvent;

import galsavio.love_photos_live_wallpaper.physics.SpriteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The wallpaper's start command (README), not a member of the test suite: runs
 * LeafFallingService as the wallpaper host does on a 1080x1920 screen, with a touch, writes the
 * last frame to target/wallpaper-frame.png and prints the sprite and mass counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartWallpaper {

    @Test
    public void start() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.frames(300);
        host.touch(MotionEvent.ACTION_DOWN, 540, 960);
        host.frames(100);
        host.touch(MotionEvent.ACTION_MOVE, 600, 1000);
        host.frames(100);
        host.touch(MotionEvent.ACTION_UP, 600, 1000);
        host.frames(100);
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/wallpaper-frame.png")) {
            host.frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // sprites and masses are static, so they report the state left by the engine that just
        // ran.
        System.out.println("Sprites: " + SpriteList.sprites.size()
                + ", masses: " + SpriteList.masses.size());
    }
}

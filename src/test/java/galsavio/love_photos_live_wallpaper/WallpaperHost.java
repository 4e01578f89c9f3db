/*
 * Plays the wallpaper host's part. The constructor creates LeafFallingService, asks it for an
 * engine, plants a Holder whose canvases draw into frame, and then calls the host's lifecycle
 * callbacks in the host's order: create, surface created, surface changed with the size, visible.
 * frames then advances the main looper so the engine's posted drawing runs, and touch delivers
 * motion events. Every lock wraps the same frame bitmap, so after any frame it holds the last
 * picture drawn.
 */
package galsavio.love_photos_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper host's part, which Robolectric does not play: makes LeafFallingService's engine,
 * gives it a surface that draws into a Bitmap, shows it, and runs its frames and touches.
 */
class WallpaperHost {

    final WallpaperService.Engine engine;
    final Bitmap frame;

    WallpaperHost(int width, int height) throws Exception {
        // setupService creates and initialises the service, so the engine gets a service with a
        // context.
        engine = Robolectric.setupService(LeafFallingService.class).onCreateEngine();
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Holder holder = new Holder();
        // The holder field is private to WallpaperService.Engine. Reflection swaps in this Holder
        // so the engine's getSurfaceHolder() returns it; the field name must match the platform
        // classes in use, or NoSuchFieldException is thrown.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // The size given here is the bitmap's size, so the engine lays itself out to what frame
        // can hold.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        // Becoming visible is the last step; frames runs the drawing after this.
        engine.onVisibilityChanged(true);
    }

    /** Runs the main looper for the given time: about one frame a millisecond. */
    void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(int action, float x, float y) {
        // Down time and event time are both 0, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        engine.onTouchEvent(event);
        // The event goes back to the pool right after dispatch, so it must not be used after this
        // call.
        event.recycle();
    }

    private class Holder extends BaseSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            // Each lock gets a new Canvas over the same bitmap. Nothing is cleared, so pixels the
            // engine does not repaint stay from earlier frames.
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored and the whole bitmap can be drawn.
            return lockCanvas();
        }

        /**
         * Nothing to post: the drawing is already in frame.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}

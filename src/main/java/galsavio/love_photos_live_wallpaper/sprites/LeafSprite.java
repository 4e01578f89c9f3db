/*
 * Draws one bitmap-based falling item at its x, y position. Each constructor fits the image to a
 * base square sized by screen class, larger when the physical diagonal is at least 4 inches on
 * Honeycomb or later, makes a mutable copy, and then scales it by scale into scaledBitmap, which
 * is the only bitmap draw uses.
 */
package galsavio.love_photos_live_wallpaper.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import galsavio.love_photos_live_wallpaper.GravityPreferenceActivity;
import galsavio.love_photos_live_wallpaper.LeafFallingService;

import java.util.Random;

public class LeafSprite extends BaseSprite{



    Bitmap bitmap;

    /**
     * The bitmap that draw paints, sized width × height.
     */
    Bitmap scaledBitmap;

    /**
     * Physical screen size in inches, measured by the second constructor.
     */
    double diagonalInches;
    float widthInches, heightInches;

    int width, height;

    float scale;

    /**
     * Fits the given bitmap to 100 or 70 pixels square. A width or height that comes out 0 after
     * scaling, for example with a scale of 0, falls back to the bitmap's own size.
     */
    public LeafSprite(Context context, Bitmap bitmap) {



        this.bitmap = bitmap;






        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && diagonalInches >= 4.0) {

            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 100, 100, true);
        }
        else {

            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 70, 70, true);

        }


        this.bitmap = this.bitmap.copy(this.bitmap.getConfig(), true);


        width = (int) (this.bitmap.getWidth() * scale);
        height = (int) (this.bitmap.getHeight() * scale);

        if (width == 0 || height == 0) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }


        scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, width, height, true);
        mode = 1;
    }


    /**
     * A non-null bitmap gets the shape applied and is sized to 170 or 150 pixels square; a null
     * bitmap is replaced by the shared loveImage at 100 or 70.
     */
    public LeafSprite(Context context, String shape, Bitmap bitmap, Paint paint) {


        Random random = new Random();
        // nextFloat() × 0.9 gives 0 up to just under 0.9, and values at or below 0.3 become 0.5,
        // so a 170-pixel image ends up between about 51 and 153 pixels; for example, 0.6 gives
        // 102.
        this.scale = random.nextFloat() * 0.9f;


        if (this.scale <= 0.3)
            this.scale = 0.5f;


        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);



        // Pixels divided by dots per inch gives inches, e.g. 1920 / 480 = 4.
        heightInches= metrics.heightPixels/metrics.ydpi;
        widthInches= metrics.widthPixels/metrics.xdpi;
        diagonalInches = Math.sqrt((widthInches*widthInches)+(heightInches*heightInches));



        if (bitmap != null) {



            this.bitmap = GravityPreferenceActivity.applyShape(shape,bitmap,paint);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && diagonalInches >= 4.0) {

                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 170, 170, true);
            }
            else {

                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 150, 150, true);
            }
        }
        else {

            this.bitmap = LeafFallingService.loveImage;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && diagonalInches >= 4.0) {

                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 100, 100, true);
            }
            else {

                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 70, 70, true);
            }
        }

        // Passing true to copy makes the bitmap mutable.
        this.bitmap = this.bitmap.copy(this.bitmap.getConfig(), true);



        width = (int) (this.bitmap.getWidth() * this.scale);
        height = (int) (this.bitmap.getHeight() * this.scale);

        if (width == 0 || height == 0) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }


        scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, width, height, true);
        mode = 1;
    }



    /**
     * Mode 1, which both constructors set, draws scaledBitmap with its top-left corner at x, y;
     * any other mode draws nothing.
     */
    public void draw(Canvas canvas) {

        switch (mode)
        {
            case 1: canvas.drawBitmap(scaledBitmap,x,y,paint);
                break;
            default:
                break;
        }
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }


}

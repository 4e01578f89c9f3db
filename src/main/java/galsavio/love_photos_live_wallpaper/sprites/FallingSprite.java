package galsavio.love_photos_live_wallpaper.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import galsavio.love_photos_live_wallpaper.physics.ScreenInfo;
import galsavio.love_photos_live_wallpaper.physics.SpriteList;

public class FallingSprite extends BaseSprite {


    public float mass;

    int frameCount = 0;
    public FallingSprite() {
        // create painter for masses
        paint = new Paint();
        // set red color
        paint.setColor(Color.RED);
        // set drawing style
        paint.setStyle(Paint.Style.STROKE);
        // draw circumference 3 pixels wide
        paint.setStrokeWidth(3);


    }



    /**
     * The first draw after the 50th hides this mass, marks it inactive and queues one fresh mass
     * of 10 at a random spot on screen.
     */
    public void draw(Canvas canvas) {

        frameCount++;
        if (frameCount > 50) {
            inactive = true;
            hidden = true;

            FallingSprite mass = new FallingSprite();

            // set mass weight
            mass.mass = 10;
            // set mass horizontal position
            mass.x = (int)(Math.random() * ScreenInfo.screenWidth);
            // set mass vertical position
            mass.y = (int)(Math.random() * ScreenInfo.screenHeight);
            // set mass circumference
            mass.radius = 5;
            // set mass horizontal speed
            mass.velocityX = 0;
            // set mass vertical speed
            mass.velocityY=0;

            // This goes to the pending list, so the new mass joins SpriteList.masses only at the
            // next SpriteList.update().
            SpriteList.addMass(mass);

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

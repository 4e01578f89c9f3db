package galsavio.love_photos_live_wallpaper.sprites;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Position, velocity and radius shared by every sprite; the physics update skips sprites and
 * masses flagged inactive.
 */
public abstract class BaseSprite extends Drawable {



    public float x;
    public float y;

    public float velocityX;
    public float velocityY;

    public float radius;

    public float angle = 0;

    public boolean inactive = false;

    // drawFrame skips hidden sprites
    public boolean hidden = false;

    // set by spawnLeaves
    public float size;


    // painter used when drawing the sprite
    protected Paint paint;

    protected int mode ;


}

/*
 * Extends FallingSprite and overrides only draw, so it takes part in motion like the other masses.
 */
package galsavio.love_photos_live_wallpaper.sprites;

import android.graphics.Canvas;

/**
 * The finger's mass in SpriteList: SpriteList turns its pull into a push. It has no picture and,
 * unlike the other masses, never hands over to a new mass.
 */
public class RepellerSprite extends FallingSprite {

    /**
     * Drawing does nothing, so the sprite never appears on screen.
     */
    @Override
    public void draw(Canvas canvas) {
    }
}

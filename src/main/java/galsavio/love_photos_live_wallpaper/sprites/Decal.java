package galsavio.love_photos_live_wallpaper.sprites;

/**
 * A mark left on the wallpaper; SpriteList keeps a list of them.
 */
public class Decal {
}

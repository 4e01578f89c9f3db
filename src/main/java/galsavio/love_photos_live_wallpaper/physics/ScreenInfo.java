package galsavio.love_photos_live_wallpaper.physics;

// class containing myLiveWallpaper dimensions
public class ScreenInfo {

    // myLiveWallpaper height
    public static int screenHeight;

    // myLiveWallpaper width
    public static int screenWidth;
}

/*
 * Empty stand-in for an API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names and
 * android-all 15 lacks; without it WallpaperManager fails with NoClassDefFoundError under test.
 */
package android.app.wallpaper;

public class WallpaperDescription
{
}

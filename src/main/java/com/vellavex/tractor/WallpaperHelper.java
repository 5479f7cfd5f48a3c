package com.vellavex.tractor;

import android.app.Activity;
import android.content.Intent;

/**
 * This app's wallpaper settings.
 */
public class WallpaperHelper
{
    public static boolean prefersChooser() {
        return false;
    }

    /**
     * False: the app ships no wallpaper screen of its own.
     */
    public static boolean hasAlternative() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showAlternative(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

package com.vellavex.tractor;

import android.os.Build;

public class DeviceSupport
{
    /**
     * True on devices whose system lets no app set the wallpaper (Amazon's Fire devices).
     */
    public static boolean isWallpaperBlocked() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

/*
 * Starts the given intent from the given activity and adds nothing of its own.
 */
package com.vellavex.tractor;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher
{
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

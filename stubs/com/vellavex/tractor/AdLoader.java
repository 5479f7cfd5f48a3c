/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and hides the container.
 */
package com.vellavex.tractor;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdLoader
{
    public static void loadContentAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}

package com.vellavex.tractor;

import android.content.Context;

public class GridStyleResolver
{
    /**
     * The grid style that the app's resources set.
     */
    public static int resolve(Context context) {
        return context.getResources().getInteger(R.integer.grid_style);
    }
}

package com.vellavex.tractor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each names its layout, title and permission check.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    protected abstract boolean isAdsEnabled();

    protected abstract boolean checkPermissions();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract void setContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    protected void setupLayout() {
        setContentLayout();
        setTitle(getActivityTitle());
    }

    public static class PermissionHelper
    {
        /**
         * True for "none" or a permission that is held; otherwise asks for it and gives false.
         */
        public boolean check(Activity activity, String permission) {
            if ("none".equals(permission) || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            return false;
        }
    }
}

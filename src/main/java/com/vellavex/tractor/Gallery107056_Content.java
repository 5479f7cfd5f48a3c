/*
 * Pages through the gallery's full-size photos with one ImageView per page, and opens at the
 * position in the intent's "index_position" extra. The adapter builds each page on demand. It
 * takes a file name from a string-array resource, puts the asset folder in front of it and asks
 * the shared ImageCache for the drawable. On a miss the cache starts a background ImageLoadTask
 * that fills the view later. The path stays as the view's tag until a drawable is shown, so a late
 * load can tell whether the view still wants it.
 */
package com.vellavex.tractor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the full-size photos, one a page, opened at the tapped one
 */
public class Gallery107056_Content extends AndromoActivity
{
    private static AndromoActivity.PermissionHelper permissionHelper = new AndromoActivity.PermissionHelper();

    public final class PhotoPagerAdapter extends PagerAdapter
    {
        // the full-size photo file names.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery107056_photo_files);

        @Override
        public int getCount() {
            return photoFiles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView photo = new ImageView(Gallery107056_Content.this);
            // The same asset path is both the cache key and the tag that ImageLoadTask compares
            // before it sets the drawable.
            String path = "Gallery107056/gallery_681193_675698_107056/" + photoFiles[position];
            photo.setTag(path);
            BitmapDrawable result = ImageCache.getInstance(Gallery107056_Content.this).loadDrawable(path, new ImageLoadTask(photo, path));
            if (result != null) {
                photo.setImageDrawable(result);
                photo.setTag(null);
            }
            container.addView(photo);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected final boolean isAdsEnabled()
    {
        return false;
    }

    @Override
    protected final boolean checkPermissions()
    {
        // "none" makes the helper return true without checking or requesting any permission.
        return permissionHelper.check(this, "none");
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery107056_activity_title);
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter());
        // The adapter is set first so the pager has pages to move to. With no extra, the first
        // photo is shown.
        pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
    }
}

package com.vellavex.tractor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset in the background into the ImageCache, then shows it in an ImageView whose tag
 * still holds the asset's path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Context context = imageView.getContext();
        try (InputStream in = context.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            ImageCache.getInstance(context).put(path, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable result) {
        // A view re-bound to another photo meanwhile holds another tag and is left alone.
        if (result != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(result);
            imageView.setTag(null);
        }
    }
}

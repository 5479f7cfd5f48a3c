/*
 * Lets other apps read the app's bundled assets through content Uris whose path, minus its leading
 * slash, names the asset. Every file is reported as JPEG, and the table calls only return null or
 * zero.
 */
package com.vellavex.tractor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets read-only to other apps: the Uri's path names the asset.
 */
public class FileAssetProvider extends ContentProvider
{
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // For example, Uri path "/Gallery107056/x.jpg" opens asset "Gallery107056/x.jpg".
            // openFd fails on a missing asset or one stored compressed, and either failure
            // surfaces as FileNotFoundException, which content resolvers expect.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(uri.getPath());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Shows a set of bundled photo assets as a grid of thumbnails, opens a viewer activity when a cell
 * is tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * the thumbnails from the display and attaches a RecyclerView backed by PhotoAdapter, which loads
 * thumbnails through ImageCache. Each context menu item carries the adapter position as its item
 * id and the action as its group id, and onContextItemSelected routes on both. Setting a wallpaper
 * may first need the external storage write permission; a granted request resumes in
 * onRequestPermissionsResult using the stored selectedPosition. A receiver registered in onCreate
 * and unregistered in onDestroy shows a toast after a wallpaper change that this activity started.
 */
package com.vellavex.tractor;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Displays a grid of photos
 */
public class Gallery107056 extends AndromoActivity
{
    /**
     * Stays null if the layout has no recycler view, in which case onCreate skips the layout
     * manager and adapter setup.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Binds each thumbnail name from the index string array to one grid cell and routes taps and
     * long presses back to the activity.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        // the thumbnail file names.
        int indexArrayId = R.array.Gallery107056_photo_index_files;
        /**
         * Shared cache instance obtained once per adapter and reused for every bind.
         */
        private ImageCache imageCache = null;

        /**
         * Reads the names through the enclosing activity's resources rather than the passed
         * context, so the adapter can only be built inside this activity.
         */
        public PhotoAdapter(Context context) {
            Resources resources = getResources();
            photoFiles = resources.getStringArray(indexArrayId);
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        private Context context;
        /**
         * Its length is the item count, so an empty array gives an empty grid.
         */
        String[] photoFiles;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent; the RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A holder whose layout lacks the thumbnail view is left unbound.
            PhotoHolder photoHolder = (PhotoHolder)holder;
            if (photoHolder == null || photoHolder.thumbnail == null) {
                return;
            }


            // Uses the same asset directory as getPhotoAssetPath, but with the thumbnail file name
            // for this position.
            String path = "Gallery107056/gallery_681193_675698_107056/" + photoFiles[position];
            // The task and the path go to the cache together; when loadDrawable returns null, the
            // view keeps the path as its tag and its image is left to the task.
            ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, path);
            photoHolder.thumbnail.setTag(path);
            BitmapDrawable result = imageCache.loadDrawable(path, task);
            if (result != null) {
                photoHolder.thumbnail.setImageDrawable(result);
                photoHolder.thumbnail.setTag(null);  // signals the image is cached.
            }
        }



        @Override
        public final int getItemCount() {
            // Item count comes only from the thumbnail index array.
            return photoFiles.length;
        }

        /**
         * Holds one grid cell and acts as its own click and context menu listener.
         */
        public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                // The context menu is registered only when at least one action can appear, so a
                // long press never opens a menu with no entries.
                if (wallpaperSupported || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of thumbnailSize, which onCreate computes before it
                    // creates the adapter.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // May be RecyclerView.NO_POSITION; that value travels as the item id and
                // onContextItemSelected passes it to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    // Group 1 means wallpaper and group 3 means share; onContextItemSelected
                    // switches on these same ids.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                Class<?> viewerClass = null;

                // The viewer is looked up by name at run time; if the class cannot be loaded, the
                // tap does nothing.
                try{
                    viewerClass = Class.forName("com.vellavex.tractor.Gallery107056_Content");
                }catch(ClassNotFoundException exception){}

                if(viewerClass == null){
                    return;
                }
                Intent intent= new Intent(Gallery107056.this, viewerClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The viewer receives the tapped position under "index_position", the same index
                // used by both photo name arrays.
                intent.putExtra("index_position", position);
                ActivityLauncher.start(Gallery107056.this, intent);
            }
        }
    }

    @Override
    protected final boolean isAdsEnabled()
    {
        return false;
    }

    /**
     * Static, so a single helper is shared by every instance of this activity.
     */
    private static AndromoActivity.PermissionHelper permissionHelper = new AndromoActivity.PermissionHelper();

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int gridStyle = -1;
    private int pendingPosition = -1;
    /**
     * Evaluated once when the activity is constructed; it gates the menu entry, the menu handler
     * and setAsWallpaper.
     */
    private boolean wallpaperSupported = !DeviceSupport.isWallpaperBlocked();
    private boolean shareEnabled = true;

    /**
     * Toasts only when wallpaperSetPending is set, so wallpaper changes made elsewhere stay
     * silent. The flag is then cleared, giving one toast per request.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

    }

    private static String uniqueFileUri(String dir, String name, String extension) {
        String fileName = name + extension;
        File file = new File(dir, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; an IOException is logged and rethrown so the
     * caller can report the failure.
     */
    private static void copyStream(AssetFileDescriptor fd, File out) throws IOException {
        InputStream in = null;
        BufferedOutputStream bos = null;
        byte[] buffer = new byte[8192];
        try {
            in = new BufferedInputStream(fd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(out));
            int length;
            while ((length = in.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyPhotoToStorage(int selectedPosition, boolean isWallpaper) {
        File file = null;
        Uri uri = null;

        String path = getPhotoAssetPath(selectedPosition);
        if (path != "") {
            uri = Uri.parse(path);
            if (uri == null) {
                return null;
            }

            String fileName = uri.getLastPathSegment();

            // The extension keeps its dot, so "photo.png" gives ".png".
            String extension = fileName.substring(fileName.lastIndexOf("."));
            if (isWallpaper) {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
            }
            File dest = null;
            // The public pictures directory API is used from API 8 on; older versions build the
            // same folder path under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "John Deere Wallaper");
            } else {
                dest = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "John Deere Wallaper");
            }
            if (!dest.exists()) {
                // The destination folder is created if missing so that the uniqueness check and
                // the copy have a directory to work in.
                dest.mkdirs();
            }
            String destPath = dest.getAbsolutePath();
            if (destPath != null) {
                // Makes sure an earlier copy is never overwritten, for example "wallpaper.png"
                // becomes "wallpaper1.png".
                destPath = uniqueFileUri(destPath, fileName, extension);
            }
            if (destPath != null) {
                uri = Uri.parse(destPath);
                if (uri != null) {
                    file = new File(uri.getPath());
                }
            } else {
                uri = null;
            }
            if (file != null) {
                try {
                    copyStream(getResources().getAssets().openFd(path), file);
                    // Asks the media scanner to index the new file so the copy shows up in
                    // MediaStore, which setAsWallpaper then queries for a content Uri.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
        return uri;
    }

    /**
     * Returns the asset path of the full-size photo at a position, or "" when its entry in the
     * array is empty, which callers treat as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery107056_photo_files);

        String imagePath = photoFileArray[position];
        String source = "";
        if (!"".equals(imagePath)) {
            source = "Gallery107056/gallery_681193_675698_107056/" + imagePath;
        }
        return source;
    }

    /**
     * Holds the chosen position across a permission request, because the permission callback does
     * not carry it.
     */
    private int selectedPosition;

    /**
     * Set just before this activity changes the wallpaper and read by WallpaperReceiver to decide
     * whether to show the success toast.
     */
    private boolean wallpaperSetPending = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();

    /**
     * Set to 2 before any request; onRequestPermissionsResult treats code 2 as the wallpaper
     * request.
     */
    int permissionRequestCode;



    /**
     * Computed in onCreate before any holder exists; PhotoHolder reads it for the cell size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with item decoration; 0 and any other value select a vertical
     * list.
     */
    private int layoutType = 1;

    @Override
    protected final boolean checkPermissions()
    {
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
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Takes one of two routes. Before Gingerbread, unless WallpaperHelper prefers a chooser, the
     * asset is streamed straight to WallpaperManager. Otherwise the photo is copied to storage,
     * matched to a MediaStore row, and offered to the system "set as" chooser; if no activity
     * handles that, the helper's alternative or a direct stream is used.
     */
    private void setAsWallpaper(int position) {
        Uri uri = null;
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String path = getPhotoAssetPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast it triggers
                        // finds the flag and shows the toast; reset on failure so a later
                        // unrelated change stays silent.
                        wallpaperSetPending = true;
                        try (InputStream is = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperSupported) {
                String path = getPhotoAssetPath(position);
                if (path != "") {
                    // wallpaperSupported is true in this branch, so the copy is stored under the
                    // "wallpaper" name.
                    Uri destUri = copyPhotoToStorage(position, wallpaperSupported);
                    if (destUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(destUri.getPath());
                    String fullPath = file.getAbsolutePath();
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // absolute path, so the file is not inserted a second time.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{fullPath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, fullPath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ATTACH_DATA with a MediaStore content Uri lets the user pick which app
                        // sets the image; the "mimeType" extra repeats the type for receivers that
                        // read it.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooserIntent);
                            return;
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperHelper.hasAlternative()) {
                                WallpaperHelper.showAlternative(this);
                                return;
                            }
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        try (InputStream is = getResources().getAssets().open(path)) {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        }
                                    } catch (IOException e3) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e4) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity; onDestroy unregisters it.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        if (gridStyle == -1) {
            gridStyle = GridStyleResolver.resolve(this);
        }

        setupLayout();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            WindowManager  wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Example: a 1000x1800 display gives min(333, 600) = 333, then 1000/333 = 3 columns,
            // rounded to 4 because 3 < 3.003.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;

            // round the column count up when the width does not divide evenly
            if (columnCount < (double) display.getWidth()/thumbnailSize) {
                columnCount++;
            }

            // Recomputes the size so the columns span the width; in the example, 1000/4 = 250
            // pixels per cell.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }

                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created only after thumbnailSize is final, because each holder sizes its cell from
            // it on creation.
            adapter = new PhotoAdapter(this);

            // Grid spacing is added only for the grid layout.
            if (layoutType == 1) {
                GridItemDecoration itemDecoration = new GridItemDecoration(this);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Code 2 is the wallpaper request. An empty result means the request was cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the wallpaper action with the position stored before the request; a
                    // denied request does nothing.
                    setAsWallpaper(selectedPosition);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // PhotoHolder stores the adapter position as the item id, so it is read back here.
        int position = item.getItemId();
        // NO_POSITION arrives when the holder was unbound as the menu opened, so the event is
        // passed to super.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperSupported) {
                    // The code and position are stored before the permission check so that the
                    // dialog button and the permission callback can reuse them.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    // Without the storage permission, copyPhotoToStorage cannot write the copy.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When Android suggests explaining the request, a dialog is shown first
                        // and the request is made only if the user confirms.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // The same listener serves both buttons, and only the
                                        // positive one requests the permission.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery107056.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            // Ends handling here; any wallpaper change now waits for
                            // onRequestPermissionsResult.
                            break;
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        break;
                    }
                    // The permission is already granted, so the wallpaper is set at once.
                    setAsWallpaper(selectedPosition);
                    break;
                }
                break;
            }
            // Group 2 is never added by PhotoHolder; it is still reported as handled.
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String path = getPhotoAssetPath(position);
                        if (path != "") {
                            // Points the share at the asset path through this app's
                            // FileAssetProvider authority, so the full-size photo is not copied to
                            // storage first.
                            String streamUri = "content://com.vellavex.tractor.provider.FileAssetProvider/" + path;
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(streamUri));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled in the switch consumes the event; only unknown groups go to the
        // superclass.
        return true;
    }
}

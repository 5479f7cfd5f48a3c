/*
 * Drives the photo gallery under Robolectric on a 1080x1920 phone (360dp by 640dp at three pixels
 * per dp). Each test builds a fresh Gallery107056 and then clicks or long-presses its grid cells.
 * It checks the grid, the context menu, background thumbnail loading, the wallpaper and share
 * flows and the full-size viewer. The main looper is idled by hand after UI steps, because
 * dialogs, broadcasts and AsyncTask results are delivered on it. The helpers use the activity and
 * RecyclerView that launch stores, so they work only after it has run.
 */
package com.vellavex.tractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest
{
    /**
     * Storage permission that the wallpaper flow needs before it copies the photo into the public
     * Pictures folder.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Asset folder of the three photos, the same prefix Gallery107056_Content loads from.
     */
    static final String FOLDER = "Gallery107056/gallery_681193_675698_107056/";
    Application app;
    Gallery107056 gallery;
    RecyclerView recycler;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid already has laid-out children.
        gallery = Robolectric.buildActivity(Gallery107056.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 seconds), idling the main looper each time so
     * background results can land. It fails the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The child index equals the adapter position only while the unscrolled grid shows every cell.
     */
    ImageView thumbnail(int position) {
        return recycler.getChildAt(position).findViewById(R.id.thumbnail);
    }

    // a long press on a cell; gives the context menu's dialog
    AlertDialog longPress(int position) {
        assertTrue(recycler.getChildAt(position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the context menu as an AlertDialog, fetched here as the latest one
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Writes each item as "title group/id;" so one string checks order, titles and ids together.
     * For example, "Share 3/1;" is Share with group 3 and id 1.
     */
    static String items(AlertDialog menu) {
        String items = "";
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(i);
            items += item.getTitle() + " " + item.getGroupId() + "/" + item.getItemId() + ";";
        }
        return items;
    }

    // a long press on a cell, then a click on the menu's item i
    void choose(int position, int i) {
        // The index counts the items actually shown, so when the wallpaper item is absent, index 0
        // is Share.
        shadowOf(longPress(position)).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensGridOfThumbnails() {
        assertEquals("Photo Gallery", gallery.getTitle().toString());
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // 360 pixels is a third of the 1080-pixel width, one cell for each of the three spans.
        assertEquals(360, thumbnail(0).getLayoutParams().width);
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void photoMenu() {
        AlertDialog menu = longPress(1);
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        assertEquals("Set as wallpaper 1/1;Share 3/1;", items(menu));
    }

    @Test
    public void thumbnailsLoadInBackgroundThenFromCache() throws Exception {
        // AsyncTask runs its tasks one at a time in start order, so once the first and third cells
        // show, the second photo is cached too.
        waitFor(() -> thumbnail(0).getDrawable() != null && thumbnail(2).getDrawable() != null);
        ImageView view = thumbnail(1);
        view.setImageDrawable(null);
        // Re-binding a cached photo must show it straight away and clear the tag.
        recycler.getAdapter().bindViewHolder(recycler.getChildViewHolder(recycler.getChildAt(1)), 1);
        assertNotNull(view.getDrawable());
        assertNull(view.getTag());
        // a view re-bound to another photo meanwhile keeps its own
        ImageView rebound = new ImageView(gallery);
        rebound.setTag("another photo");
        // get() blocks until the decode ends, and onPostExecute runs on the idle that follows.
        new ImageLoadTask(rebound, FOLDER + "photo_3.jpg").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rebound.getDrawable());
    }

    /**
     * The copy sits inside the first entry of the public Pictures folder, and name picks the file
     * within it.
     */
    File copy(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures.listFiles()[0], name);
    }

    // the "set as" chooser was started for the copy of the second photo
    void assertSetAsChooser() throws Exception {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Byte equality shows the copy is the asset itself rather than a re-encoded bitmap.
        try (InputStream in = app.getAssets().open(FOLDER + "photo_2.jpg")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        }
    }

    @Test
    public void setAsWallpaperWithPermissionHeld() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        choose(1, 0);
        assertSetAsChooser();
        // A second set-as on the same photo writes wallpaper1.jpg instead of reusing the name
        // wallpaper.jpg.
        choose(1, 0);
        assertTrue(copy("wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        choose(1, 0);
        // Without the permission, the choice only requests storage, with request code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        // The queue is cleared so that only activities started by the results can show up below.
        shadowOf(app).clearNextStartedActivities();
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        // The shadow's grant matches the granted result delivered next.
        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser();
    }

    @Test
    public void rationaleDialogRequestsOnItsPositiveButton() {
        // When a rationale is due, a dialog with the save-permission text comes first, and no
        // request is made until its positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(1, 0);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(app).grantPermissions(WRITE);
        // a change made elsewhere gives no toast
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // With checkActivities on, an intent that no installed app resolves fails to start, so
        // there is no set-as app and the gallery sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        choose(1, 0);
        // 900 pixels is the second photo's height, so the wallpaper is that photo.
        assertEquals(900, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        // Two change broadcasts after one set still give a single toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedDeviceOffersNoWallpaperItem() {
        ShadowBuild.setManufacturer("Amazon");
        // The manufacturer is read when the activity is built, so a new one replaces the one from
        // launch.
        gallery = Robolectric.buildActivity(Gallery107056.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
        assertEquals("Share 3/0;", items(longPress(0)));
    }

    @Test
    public void tapOpensViewerAtThatPhoto() throws Exception {
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A tap starts the viewer at the tapped position.
        assertEquals(Gallery107056_Content.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a new viewer, which reads its index_position extra.
        ViewPager pager = Robolectric.buildActivity(Gallery107056_Content.class, intent).setup().get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // ViewPager also keeps neighbouring pages as children, so the page on screen is the child
        // whose left edge equals the current scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ImageView photo = (ImageView) pager.getChildAt(i);
                waitFor(() -> photo.getDrawable() != null);
                // the second photo is the one 900 pixels high
                assertEquals(900, photo.getDrawable().getIntrinsicHeight());
                return;
            }
        }
        fail("no page shown");
    }

    @Test
    public void shareStreamsThePhotoFromTheProvider() throws Exception {
        // Item 1 is Share, and its chooser wraps an ACTION_SEND whose stream is a content Uri that
        // the provider serves.
        choose(1, 1);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        try (InputStream shared = app.getContentResolver().openInputStream(stream);
             InputStream asset = app.getAssets().open(FOLDER + "photo_2.jpg")) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
        // A path with no such asset must reach the caller as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "none.jpg")));
    }
}

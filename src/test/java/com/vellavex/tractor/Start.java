/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent limited to this package, and
 * builds it with that same intent. It then polls the main looper until every ImageView in the
 * window has a drawable. Finally it draws the decor view into an ARGB bitmap and writes it out as
 * a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.vellavex.tractor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's start (README): launches the manifest's MAIN/LAUNCHER activity on a 1080x1920
 * portrait phone under Robolectric, waits for its thumbnails and saves a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Loading the class by the resolved name starts whichever activity the manifest marks as
        // launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        View window = activity.getWindow().getDecorView();
        // Up to 100 polls of 50 ms, about 5 seconds. The screenshot is taken even if some images
        // never load.
        for (int i = 0; i < 100 && !thumbnailsShown(window); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    // true when every ImageView of the window shows a picture
    private static boolean thumbnailsShown(View view) {
        // An ImageView counts by its own drawable. Any other view counts as shown unless a
        // descendant ImageView lacks one, so a window with no ImageView at all counts as shown.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        boolean shown = true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown &= thumbnailsShown(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}

/*
 * Boots the app under Robolectric at a 360×640dp size and lets background work settle for a fixed
 * two seconds. It then prints every row title of the main menu's android.R.id.list ListView to
 * standard output. Last, it renders the whole window into a 1080×1920 PNG, whose path comes from
 * the screenshot system property and defaults to main-menu.png.
 */
package com.evnenex.skinstudio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does (FSApplication, then the launcher activity), prints the main
 * menu's rows and saves a screenshot. Run it through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainMenuFragmentActivity activity = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup().get();
        // The supplier never returns true, so this always idles the main looper for the full two
        // seconds, giving answers posted by background work time to land before the menu is read.
        StandIns.idleUntil(() -> false, 2000);
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("menu: " + ((com.evnenex.skinstudio.util.MenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly the bitmap's size, so the
        // drawn tree fills the 1080×1920 bitmap with nothing cropped or left blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "main-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A final idle runs anything the drawing posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screenshot: " + file);
    }
}

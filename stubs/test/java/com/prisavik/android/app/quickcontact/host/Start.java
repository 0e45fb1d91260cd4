/*
 * Launches the entry activity with an action and an optional tel: number taken from system
 * properties, idles the looper for one second, prints the current page's label and saves the
 * screen as a PNG.
 */
package com.prisavik.android.app.quickcontact.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.view.PagedContentView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program the way the host does (README: the start). With -Dstart.action=ACTION (and
 * -Dstart.number=N for DIAL) the launcher gets that launch intent. Prints the page it shows and
 * writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.setUp();
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String number = System.getProperty("start.number");
        if (number != null) {
            intent.setData(Uri.parse("tel:" + number));
        }
        EntryPointActivity activity = Robolectric.buildActivity(EntryPointActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        PagedContentView pages = (PagedContentView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int page = pages.getCurrentPage();
        System.out.println("Showing page " + page + ": "
                + EntryPointActivity.getScreenActivities(activity).get(page).loadLabel(activity.getPackageManager()));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}

/*
 * Walks the app from its launcher screen through at most four screens and writes a PNG of each
 * one. start builds SplashActivity, lets the main looper and worker threads run through
 * Screens.idle, draws the current screen with shot, then takes the intent that screen started and
 * opens it through Screens.follow. shot renders the window's decor view into a bitmap and writes
 * it under the activity's simple class name, so a screen reached twice overwrites its earlier
 * picture.
 */
package com.dalladex.passportphotomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalladex.passportphotomaker.activities.SplashActivity;
import com.dalladex.server.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the promo server stand-in, runs the launcher
 * SplashActivity in Robolectric, lets its timer pass, follows each screen it starts and saves a screenshot of
 * each one in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PromoServer.start(8089);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The walk ends after four screens, when a screen starts nothing, or when it starts an
        // intent with no component, which Screens.follow could not resolve to a class.
        for (int screen = 0; activity != null && screen < 4; screen++) {
            // Two seconds pass before the shot so the first drawing and worker results are on
            // screen; five more follow so a timer-driven startActivity is recorded before it is
            // read.
            Screens.idle(2000);
            shot(activity);
            Screens.idle(5000);
            Intent next = Screens.started(activity);
            activity = next == null || next.getComponent() == null ? null : Screens.follow(next);
        }
    }

    public static File shot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out reports 0, and Bitmap.createBitmap rejects a zero
        // size, so 1080x1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // FileOutputStream does not create folders, so target/screens is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file);
        return file;
    }
}

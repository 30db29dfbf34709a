/*
 * Launches the app from the manifest's launcher intent after AppHost.setUp, which must come first
 * so the app reads the backend's address. It grants the two permissions the splash screen asks
 * for, then pumps the main looper and sleeps until the splash activity starts its successor,
 * giving up after fifteen seconds. That screen is built, its decor view is drawn into an ARGB_8888
 * bitmap and the bitmap is written out as a PNG.
 */
package com.alnonor.fox.engtt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) against the backend stand-in, from the
 * manifest's launcher intent to the main screen, printing each screen that opens and saving a PNG
 * of the main screen as target/main-screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // the user's "allow" for what SplashFoxActivity asks
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        Intent next = null;
        long end = System.currentTimeMillis() + 15_000;
        // Each round drains the looper, lets real time pass for background threads, then moves the
        // clock 100 ms so timers can fire before checking for a started screen.
        while (next == null && System.currentTimeMillis() < end) {
            AppHost.waitFor(() -> true);
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash screen did not move on");
        }
        Activity main = open(next);

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from setup(); native graphics mode makes
        // the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved: " + png.getAbsolutePath());
    }

    /**
     * Also prints each screen's simple name as it opens.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }
}

/*
 * Runs the app's launcher activity under Robolectric against a StandInServer, whose url is set as
 * the BaseApi.SERVER_SETTING system property. It then lets the main looper handle replies before
 * saving a PNG of the screen. save draws every window root at its screen position onto a white
 * bitmap the size of the activity's decor view.
 */
package com.galretec.ttskompas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.galretec.ttskompas.api.BaseApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The program's start: runs the stand-in server, points the app at it, opens the launcher activity
 * of the manifest and saves a picture of the screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before the activity is built, so its first requests go to the local server.
        System.setProperty(BaseApi.SERVER_SETTING, server.url());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launch intent, so the test opens whichever
            // activity is declared as the launcher.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // About 2 s in all: 40 rounds that run queued main-looper work and then sleep 50 ms,
            // so replies from other threads can arrive and be handled.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull(activity.getWindow().getDecorView());
            save(activity, new File("target/screens/start.png"));
        } finally {
            // In finally, so a failed run does not leave the property set or the server running
            // for later tests.
            System.clearProperty(BaseApi.SERVER_SETTING);
            server.stop();
        }
    }

    /** Draws every window of the app, popups included, into one picture. */
    static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Sized by the decor view, so any part of a window beyond it is cut off.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Draws each root in the order WindowManagerGlobal lists them, so later windows paint over
        // earlier ones.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        // Creates the target/screens folder when it is missing, before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

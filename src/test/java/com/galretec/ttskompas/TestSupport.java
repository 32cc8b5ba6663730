package com.galretec.ttskompas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.galretec.ttskompas.api.BaseApi;
import com.galretec.ttskompas.screen.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in server, a fresh GameManager, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a stand-in server, points the app at it and forgets the GameManager of an earlier test. */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        System.setProperty(BaseApi.SERVER_SETTING, server.url());
        // GameManager keeps one instance, so without this a login from an earlier test would carry
        // over.
        restartGameManager();
        return server;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty(BaseApi.SERVER_SETTING);
        server.stop();
    }

    /** As after a restart of the process: the next GameManager.getInstance reads the preferences again. */
    public static void restartGameManager() {
        try {
            // "instance" must match GameManager's static field. If that field is renamed, this
            // throws AssertionError.
            Field instance = GameManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a login as the app keeps it, then restarts GameManager so that it reads it. */
    public static void storedLogin(Context context, String email) {
        // commit rather than apply, so the values are written before the next
        // GameManager.getInstance reads them.
        context.getSharedPreferences(GameManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(GameManager.PREFS_USERNAME, email).putString(GameManager.PREFS_TOKEN, "token")
                .putString(GameManager.PREFS_PREMIUM, "0").commit();
        restartGameManager();
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from) {
        // Null when nothing was started. The next line then throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the start: Home, then its start button, MainActivity with its lists loaded. */
    public static <T extends Activity> T openMain() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.button_start).performClick();
        T main = follow(home);
        // Gives MainActivity's list requests 300 ms to be answered.
        idleFor(300);
        return main;
    }

    /** The content of the popup window shown last. */
    public static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), failing after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall time. The condition is checked after every idle, so the method
        // returns as soon as it holds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not reached in 10 s");
            try {
                // Gives the server and the request threads time to post their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for a reply that is to change nothing. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while, so the looper runs at least once even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}

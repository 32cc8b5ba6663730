/*
 * Tests for the gift detail screen opened from a notification, plus login helpers that the
 * points-redemption notification test reuses. openLoggedOut reads the login intent that the screen
 * started, then pauses and stops the screen as if the login activity covered it. It runs logIn,
 * then restarts and resumes the screen, which matches returning from login. One test takes a
 * logged-out user through login to the loaded gift and back to MainActivity. The other checks
 * that, with every request failing, the send button leaves the detail screen open.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.utility.gcm.MyGcmListenerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HadiahDetailActivityFromNotificationBarTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** On the login screen the intent opens: Budi signs in, and the screen closes as the system closes it. */
    public static void logIn(Intent loginIntent) {
        // This fails early if the notification's screen started anything other than the login
        // activity.
        assertEquals(LoginActivity2.class.getName(), loginIntent.getComponent().getClassName());
        ActivityController<LoginActivity2> login = Robolectric.buildActivity(LoginActivity2.class, loginIntent).setup();
        ((EditText) login.get().findViewById(R.id.login_email)).setText("budi@example.com");
        ((EditText) login.get().findViewById(R.id.login_password)).setText("rahasia123");
        login.get().findViewById(R.id.login_submit).performClick();
        // Login submits asynchronously, so the test waits for the login activity to finish before
        // running its lifecycle down.
        idleUntil(() -> login.get().isFinishing());
        // Pausing, stopping and destroying the login activity matches what the system does after
        // it finishes.
        login.pause().stop().destroy();
        // Checks that the login took effect in the shared GameManager before control goes back to
        // the covered screen.
        assertTrue(GameManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }

    /** The screen a logged-out user's notification opens: the login screen comes over it first. */
    static <T extends android.app.Activity> ActivityController<T> openLoggedOut(ActivityController<T> screen) {
        // The screen's first started activity must be read before its lifecycle changes, while it
        // is still the next one in the queue.
        Intent login = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop();
        logIn(login);
        return screen.restart().resume();
    }

    @Test
    public void aLoggedOutUserLogsInAndSeesTheGiftThenBackLeadsToMain() {
        // The gift is claimed first so that the id 1001 in the push points to a gift the account
        // owns.
        HadiahActivity2Test.claimGift("budi@example.com");
        ActivityController<HadiahDetailActivityFromNotificationBar> screen = MyGcmListenerServiceTest.open(
                MyGcmListenerServiceTest.push("Hadiah", "Anda menerima hadiah", "tts_user_gift_item", "1001"),
                HadiahDetailActivityFromNotificationBar.class);
        HadiahDetailActivityFromNotificationBar detail = openLoggedOut(screen).get();

        View root = detail.findViewById(R.id.home_root);
        // The detail loads asynchronously after the screen resumes, so the filled kode field shows
        // that loading has finished.
        idleUntil(() -> !text(root, R.id.txt_kode).isEmpty());
        assertEquals("Voucher Belanja Rp100.000", text(root, R.id.txt_gift_name));
        assertEquals("MRDK-102-1001", text(root, R.id.txt_kode));
        assertEquals("26 May 2025 - 31 December 2026", text(root, R.id.txt_masa_berlaku));

        detail.findViewById(R.id.button_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void sendWithoutTheGiftLoadedStaysOnIt() {
        // A stored login lets the notification open the detail screen directly, without the login
        // screen.
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        Notification shown = MyGcmListenerServiceTest.push("Hadiah", "Anda menerima hadiah", "tts_user_gift_item", "1001");
        // Every request fails from before the activity opens, so the gift never loads.
        server.failAll(true);
        HadiahDetailActivityFromNotificationBar detail = MyGcmListenerServiceTest.open(shown, HadiahDetailActivityFromNotificationBar.class).get();
        // No view changes when the requests fail, so the test idles for a fixed time instead of
        // waiting for a condition.
        idleFor(300);
        detail.findViewById(R.id.btn_send_gift).performClick();
        // On a loaded gift, send finishes the detail screen. Without a loaded gift it must stay
        // open.
        assertFalse(detail.isFinishing());
    }
}

package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.list;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.page;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.snackbar;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.row;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.fragment.TukarPoinFragmentFromNotification;
import com.galretec.ttskompas.utility.gcm.MyGcmListenerService;
import com.galretec.ttskompas.utility.gcm.MyGcmListenerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HadiahActivityFromNotificationBarTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void tukarInTheScreenAPushOpensAsksWithTheItemsCostAndRedeems() {
        // The stored login comes before the push, so the screen opens logged in and skips the
        // login step that the second test has to go through.
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        Bundle push = new Bundle();
        push.putString("msg_title", "Tukar Poin");
        push.putString("msg_body", "Tukarkan poin anda");
        // The second test passes this same goto_page value through MyGcmListenerServiceTest.push
        // to reach this screen.
        push.putString("goto_page", "tts_user_redeem_list");
        // The message is delivered by calling onMessageReceived directly on the created service,
        // not through real cloud messaging.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("gcm", push);
        // Index 0 assumes that this push posted the first notification in this test.
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so
        // building the activity from it stands in for the user's tap.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        HadiahActivityFromNotificationBar hadiah =
                Robolectric.buildActivity(HadiahActivityFromNotificationBar.class, tapped).setup().get();

        // Tapping the first row's tukar button only opens a confirmation popup; nothing is
        // redeemed until the popup is confirmed.
        row(list(hadiah, TukarPoinFragmentFromNotification.class, 3), 0).findViewById(R.id.btn_tukar_poin).performClick();
        assertEquals("Apakah Anda yakin menukar Voucher Pulsa 10 Ribu dengan 50 Poin Anda?",
                text(latestPopup(), R.id.textContent));
        // popup_button_kiri is the confirming button on this popup.
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        // Redemption is asynchronous, so the test idles until the snackbar appears instead of
        // reading it at once.
        idleUntil(() -> snackbar(hadiah) != null);
        // The remaining balance follows from the starting balance seen in the next test: 150 minus
        // the item's cost of 50 gives 100.
        assertEquals("Penukaran Voucher Pulsa 10 Ribu berhasil. Sisa poin anda 100.", snackbar(hadiah));
        // The balance is refreshed after the snackbar, so the test waits until the page exists and
        // shows 100.
        idleUntil(() -> page(hadiah, TukarPoinFragmentFromNotification.class) != null
                && "100".equals(text(page(hadiah, TukarPoinFragmentFromNotification.class), R.id.txt_poin)));
    }

    @Test
    public void aLoggedOutUserLogsInAndSeesTheBalanceThenBackLeadsToMain() {
        // The empty last push argument means no item id is sent; openLoggedOut handles the login
        // screen that the notification opens first.
        HadiahActivityFromNotificationBar hadiah = HadiahDetailActivityFromNotificationBarTest.openLoggedOut(
                MyGcmListenerServiceTest.open(MyGcmListenerServiceTest.push("Tukar Poin", "Tukarkan poin anda",
                        "tts_user_redeem_list", ""), HadiahActivityFromNotificationBar.class)).get();

        assertEquals("Voucher Pulsa 10 Ribu", text(row(list(hadiah, TukarPoinFragmentFromNotification.class, 3), 0), R.id.txt_gift_name));
        // 150 is the starting balance. The list row above can be read at once, but the balance
        // arrives later and needs a wait.
        idleUntil(() -> "150".equals(text(page(hadiah, TukarPoinFragmentFromNotification.class), R.id.txt_poin)));

        hadiah.findViewById(R.id.button_back).performClick();
        // Back explicitly starts MainActivity and also finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(hadiah).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hadiah.isFinishing());
    }
}

package com.galretec.ttskompas.utility.gcm;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.screen.ByPassActivity;
import com.galretec.ttskompas.screen.HadiahActivityFromNotificationBar;
import com.galretec.ttskompas.screen.HadiahDetailActivityFromNotificationBar;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.screen.NotificationActivityFromNotificationBar;
import com.galretec.ttskompas.utility.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Drives the listener the way GCM would and checks three things: the notification it posts, the
 * unread count kept in GlobalVariable, and the screen that tapping the notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts its own server and stops it in tearDown, so messages pushed in one test
        // are gone in the next.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Hands the listener a message as GCM would and returns the notification it posted. */
    public static Notification push(String title, String body, String gotoPage, String detailId) {
        Bundle data = new Bundle();
        data.putString("msg_title", title);
        data.putString("msg_body", body);
        data.putString("goto_page", gotoPage);
        data.putString("goto_page_detailid", detailId);
        // A fresh service instance is built for every push, so any count that carries over between
        // messages must come from GlobalVariable.
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("from", data);
        // Only the notification with id 0 is read, so these tests rely on every push being posted
        // under that same id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    public static Intent tapped(Notification notification) {
        // This is the intent the PendingIntent was made from; reading it does not fire the intent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Taps the notification: the screen its intent names opens. */
    public static <T extends Activity> ActivityController<T> open(Notification notification, Class<T> screen) {
        Intent intent = tapped(notification);
        // Checks the target first, so a wrong screen fails here rather than inside the activity's
        // setup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String title(Notification n) {
        // Gives "title / text / number", e.g. "Hadiah / Anda menerima hadiah / 1", where number is
        // the unread count at posting time.
        return shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() + " / " + n.number;
    }

    @Test
    public void aMessageIsCountedAndShownAndItsTapOpensTheListWhoseBackLeadsToMain() {
        // The server keeps the message under this device id, so the list opened below has a row to
        // show.
        GlobalVariable.saveDeviceId(app, "device-1");
        server.pushMessage("device-1", "Teka-teki baru", "TTS edisi Senin sudah terbit", "tts_dash_msg", "");
        Notification shown = push("Teka-teki baru", "TTS edisi Senin sudah terbit", "tts_dash_msg", "");

        assertEquals(1, GlobalVariable.getUnreadMessage(app));
        assertEquals("Teka-teki baru / TTS edisi Senin sudah terbit / 1", title(shown));
        NotificationActivityFromNotificationBar list = open(shown, NotificationActivityFromNotificationBar.class).get();
        // Opening the list resets the unread count to zero.
        assertEquals(0, GlobalVariable.getUnreadMessage(app));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // The adapter fills in after the screen opens, so wait until row 0 is both counted and
        // bound.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Teka-teki baru", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_notification_name)).getText().toString());

        list.findViewById(R.id.button_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFirstUnreadMessageOpensTheScreenOfItsGotoPage() {
        // Each row is goto_page, goto_page_detailid and the expected screen. A null, empty or
        // unknown page opens the list.
        Object[][] table = {
                {null, null, NotificationActivityFromNotificationBar.class},
                {"", null, NotificationActivityFromNotificationBar.class},
                {"tts_dash_msg", "", NotificationActivityFromNotificationBar.class},
                {"tts_soal_gift", "102", ByPassActivity.class},
                {"tts_user_gift_item", "1001", HadiahDetailActivityFromNotificationBar.class},
                {"tts_user_redeem_list", "", HadiahActivityFromNotificationBar.class},
                {"tts_lain", "7", NotificationActivityFromNotificationBar.class},
        };
        for (Object[] row : table) {
            // Reset before every row so each push counts as the first unread message; from the
            // second message on, the tap leads to the list.
            GlobalVariable.saveUnreadMessage(app, 0);
            Intent intent = tapped(push("Judul", "Isi", (String) row[0], (String) row[1]));
            assertEquals(String.valueOf(row[0]), ((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
            // Only the "102" row carries TTSID and only the "1001" row carries giftId; -1 stands
            // for an absent extra.
            assertEquals("102".equals(row[1]) ? "102" : null, intent.getStringExtra("TTSID"));
            assertEquals("1001".equals(row[1]) ? 1001L : -1L, intent.getLongExtra("giftId", -1));
        }
    }

    @Test
    public void fromTheSecondUnreadMessageOnTheNotificationSendsToTheList() {
        GlobalVariable.saveUnreadMessage(app, 0);
        assertEquals("Tukar poin / Poin anda cukup / 1", title(push("Tukar poin", "Poin anda cukup", "tts_user_redeem_list", "")));
        Notification second = push("Hadiah", "Anda menerima hadiah", "tts_user_gift_item", "1001");
        // With two unread messages, a fixed summary replaces the message's own title and text, and
        // number shows the count.
        assertEquals("See Notifications / Kompas TTS / 2", title(second));
        assertEquals(NotificationActivityFromNotificationBar.class.getName(), tapped(second).getComponent().getClassName());

        // The gift's screen lowers the count once, not again when the phone turns, and never
        // below zero; the next message shows its own text.
        GlobalVariable.saveUnreadMessage(app, 0);
        // recreate() turns the screen as a rotation would; the count must stay at 0, not drop to
        // -1.
        open(push("Hadiah", "Anda menerima hadiah", "tts_user_gift_item", "1001"), HadiahDetailActivityFromNotificationBar.class).recreate();
        assertEquals(0, GlobalVariable.getUnreadMessage(app));
        // The count is 0 again, so this push gets its own text and its own screen.
        Notification next = push("TTS Kompetisi", "Ayo ikut", "tts_soal_gift", "102");
        assertEquals("TTS Kompetisi / Ayo ikut / 1", title(next));
        assertEquals(ByPassActivity.class.getName(), tapped(next).getComponent().getClassName());
    }
}

/*
 * Checks the notification list end to end. openList registers the device from HomeActivity, queues
 * messages for that device id on the server, waits for MainActivity's badge to show the count, and
 * opens the list. The list is newest first, so the last message queued sits in row 0. tap clicks a
 * row and returns the next started activity, or null when a message only shows a popup. Unread
 * counts are read from GlobalVariable to check that each message lowers the count only once. The
 * server clock is fixed so that displayed times can be asserted.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.row;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.galretec.ttskompas.utility.gcm.RegistrationIntentServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private StandInServer server;
    /**
     * The application context, used for the device id and the stored unread count.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private NotificationActivity list;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The clock is fixed in Asia/Jakarta (UTC+7), so the instant's 02:30 UTC is shown as 09:30
        // in the row date.
        server.setClock(Clock.fixed(Instant.parse("2025-08-17T02:30:00Z"), ZoneId.of("Asia/Jakarta")));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start: the device registers, the stand-in holds its messages (title, body, goto_page,
     *  detail id; the last is newest), then MainActivity's notification button opens the list. */
    private RecyclerView openList(String[]... messages) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Registration must come first because messages are keyed by the device id it stores.
        RegistrationIntentServiceTest.register(home);
        for (String[] m : messages)
            server.pushMessage(GlobalVariable.getDeviceId(app), m[0], m[1], m[2], m[3]);
        home.findViewById(R.id.button_start).performClick();
        // Builds MainActivity from the intent HomeActivity started, so it runs with the extras the
        // start button gives it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The badge shows the count of unread messages, for example "2" for two messages queued.
        idleUntil(() -> badge().equals(String.valueOf(messages.length)));
        main.get().findViewById(R.id.button_notification).performClick();
        // Pausing here lets a later resume refresh the badge after messages are read.
        main.pause();
        list = TestSupport.follow(main.get());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // Rows arrive asynchronously, so this waits until the adapter holds one row per queued
        // message.
        idleUntil(() -> rows.getAdapter().getItemCount() == messages.length);
        return rows;
    }

    /**
     * Returns an empty string when the badge container is hidden, so a hidden badge never matches
     * a number.
     */
    private String badge() {
        return main.get().findViewById(R.id.container_notification_badges).getVisibility() != View.VISIBLE ? ""
                : ((TextView) main.get().findViewById(R.id.txt_notification_count)).getText().toString();
    }

    /**
     * getNextStartedActivity hands back and clears the last started intent. A null result
     * therefore means this tap opened no screen.
     */
    private Intent tap(RecyclerView rows, int position) {
        row(rows, position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void theListShowsTheMessagesAndAPlainOneShowsItsBodyAndIsMarkedRead() {
        RecyclerView rows = openList(
                new String[] {"Selamat datang", "Terima kasih telah bermain TTS Kompas", "tts_dash_msg", ""},
                new String[] {"TTS Kompetisi", "Ayo ikut kompetisi", "tts_soal_gift", "102"});

        // The second message queued is shown first, because the list is newest first.
        assertEquals("TTS Kompetisi", text(row(rows, 0), R.id.txt_notification_name));
        assertEquals("Selamat datang", text(row(rows, 1), R.id.txt_notification_name));
        assertEquals("17-August-2025 09:30", text(row(rows, 1), R.id.txt_notification_date)); // the time sent
        // The row image loads asynchronously, so the test waits until it becomes a bitmap.
        idleUntil(() -> ((ImageView) row(rows, 1).findViewById(R.id.img_notification)).getDrawable() instanceof BitmapDrawable);

        // A plain message opens no screen. Its popup splits the title into the first letter and
        // the rest, and shows the body as content.
        assertNull(tap(rows, 1));
        assertEquals("S", text(latestPopup(), R.id.textTitle1));
        assertEquals("elamat datang", text(latestPopup(), R.id.textTitle2));
        assertEquals("Terima kasih telah bermain TTS Kompas", text(latestPopup(), R.id.textContent));
        // Reading one of the two messages drops the stored unread count from 2 to 1.
        assertEquals(1, GlobalVariable.getUnreadMessage(app));
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();

        list.findViewById(R.id.button_back).performClick();
        assertTrue(list.isFinishing());
        // After the list finishes, resuming MainActivity must show the reduced count of 1 on the
        // badge.
        main.resume();
        idleUntil(() -> badge().equals("1"));
    }

    @Test
    public void aTappedMessageOpensTheAppsOwnScreenOfItsGotoPageAndCountsOnce() {
        RecyclerView rows = openList(
                new String[] {"Hadiah rusak", "Kode hadiah tidak dikenal", "tts_user_gift_item", "abc"},
                new String[] {"Tukar poin", "Poin anda cukup", "tts_user_redeem_list", ""},
                new String[] {"Hadiah", "Anda menerima hadiah", "tts_user_gift_item", "1001"},
                new String[] {"TTS Kompetisi", "Ayo ikut kompetisi", "tts_soal_gift", "102"});

        // Rows run newest first. Row 0 is the competition 102, row 1 the gift 1001, row 2 the
        // redeem list, and row 3 the gift "abc".
        Intent puzzle = tap(rows, 0);
        assertEquals(ByPassActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals("102", puzzle.getStringExtra("TTSID"));
        Intent gift = tap(rows, 1);
        assertEquals(HadiahDetailActivity.class.getName(), gift.getComponent().getClassName());
        // The numeric detail id is passed as a long extra.
        assertEquals(1001L, gift.getLongExtra("giftId", 0));
        assertEquals(HadiahActivity2.class.getName(), tap(rows, 2).getComponent().getClassName());
        // "abc" is not a number, so no gift screen opens and the popup shows the message body
        // instead.
        assertNull(tap(rows, 3));
        assertEquals("Kode hadiah tidak dikenal", text(latestPopup(), R.id.textContent));
        // Four different messages tapped once each lower the count from 4 to 0.
        assertEquals(0, GlobalVariable.getUnreadMessage(app));

        // a message tapped again is not counted again
        GlobalVariable.saveUnreadMessage(app, 5);
        tap(rows, 0);
        assertEquals(5, GlobalVariable.getUnreadMessage(app));
    }
}

/*
 * Follows a solved puzzle through SubmitActivityFromNotification. The first test plays competition
 * 102 through GameActivityTest's helpers and submits it. It then checks the sent status, the gift
 * won, a difficulty rating and a leaderboard name, and then finds that rating, leaderboard entry
 * and gift on MainActivity's other screens. The second test builds the screen directly from intent
 * extras. It checks that nothing is sent without a login, and that a failed send can be retried by
 * tapping the status text.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.GameActivityTest.answer;
import static com.galretec.ttskompas.screen.GameActivityTest.fill;
import static com.galretec.ttskompas.screen.GameActivityTest.fromArsip;
import static com.galretec.ttskompas.screen.GameActivityTest.text;
import static com.galretec.ttskompas.screen.GameActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityFromNotificationTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * Finds a GridView child by comparing the key with either its plain tag or its R.id.idtts tag,
     * and fails the test if none matches. Only children already laid out are searched, so callers
     * idle first.
     */
    private static View row(View list, int id, Object tag) {
        GridView rows = (GridView) list.findViewById(id);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (tag.equals(rows.getChildAt(i).getTag()) || tag.equals(rows.getChildAt(i).getTag(R.id.idtts)))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + tag);
    }

    @Test
    public void aSolvedCompetitionIsSentRatedAndNamedAndItsGiftClaimed() {
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        MainActivity main = GameActivityTest.main();
        GameActivity game = fromArsip(main, "102").get();
        // 75 seconds of play time, shown later as "Waktu 01:15" because 75 s is 1 minute 15
        // seconds.
        tick(75);
        // One string per grid row, handed to GameActivityTest.fill.
        fill(game, new String[] {"", " MERDEKA", " A  A  N", " W  N  G", " ASIA  I", " R  U  NEGARA", "         U A",
                "         N K", "         U Y", "         N A", "         G TARI"});
        game.findViewById(R.id.imageButton_submit).performClick();
        // Confirms the submit popup with its right button, which leads to the submit screen.
        answer(R.id.popup_button_kanan);

        Activity submit = TestSupport.follow(game);
        assertEquals("26 Mei 2025", text(submit, R.id.toolbar_title));
        assertEquals("Waktu 01:15", text(submit, R.id.text_waktu));
        // The gift text arrives with the server's reply, so the test waits until it starts with
        // "Selamat".
        idleUntil(() -> text(submit, R.id.text_hadiah).startsWith("Selamat"));
        assertEquals("Jawaban telah terkirim", text(submit, R.id.text_status_jawaban));
        assertEquals("Selamat! Anda mendapatkan hadiah Voucher Belanja Rp100.000.", text(submit, R.id.text_hadiah));
        // Each rating tap and name save gets its own confirmation text once the server replies.
        submit.findViewById(R.id.button_sulit).performClick();
        idleUntil(() -> text(submit, R.id.text_rate).equals("Terima kasih atas penilaian anda: SULIT"));
        ((EditText) submit.findViewById(R.id.edit_nama)).setText("Budi Juara");
        submit.findViewById(R.id.button_nama).performClick();
        idleUntil(() -> text(submit, R.id.text_nama).equals("Nama anda di papan peringkat: Budi Juara"));

        // A fresh MainActivity is needed so the popular page reloads its rows with the new rating.
        main = GameActivityTest.main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idleFor(100);
        assertEquals("18", text(row(main.mSectionsPagerAdapter.terpopulerFragment.getView(), R.id.section_list, "102"), R.id.sulit));

        main.findViewById(R.id.menu_drawer_klasemen).performClick();
        Activity leaderboards = TestSupport.follow(main);
        // Fixed waits are used where the grids fill without a text to wait on.
        idleFor(300);
        row(leaderboards.getWindow().getDecorView(), R.id.section_list, "102").performClick();
        Activity leaderboard = TestSupport.follow(leaderboards);
        GridView players = (GridView) leaderboard.findViewById(R.id.grid_leaderboard);
        // The leaderboard for puzzle 102 holds only this player, with the 75 s time.
        idleUntil(() -> players.getChildCount() == 1);
        assertEquals("Budi Juara 75", text(players.getChildAt(0), R.id.lead_nama) + " " + text(players.getChildAt(0), R.id.lead_value));

        main.findViewById(R.id.menu_drawer_hadiah).performClick();
        Activity gifts = TestSupport.follow(main);
        ((ViewPager) gifts.findViewById(R.id.view_pager)).setCurrentItem(1);
        idleFor(100);
        // The won gifts are on the pager's second page, the one selected just above.
        RecyclerView won = (RecyclerView) ((ViewPager) gifts.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.recyclerview);
        idleUntil(() -> won.getChildCount() == 1);
        assertEquals("Voucher Belanja Rp100.000", text(won.getChildAt(0), R.id.txt_gift_name));
    }

    @Test
    public void withoutALoginNothingIsSentAndAFailedSendIsTriedAgainByATap() {
        // Extras for puzzle 101 solved in 75 s. The same intent is reused for both screens below.
        Intent solved = new Intent(RuntimeEnvironment.getApplication(), SubmitActivityFromNotification.class)
                .putExtra("time", 75).putExtra("title", "02 Juni 2025").putExtra("idtts", "101").putExtra("trial", 2);
        Activity guest = Robolectric.buildActivity(SubmitActivityFromNotification.class, solved).setup().get();
        // With no stored login, no request is made, the status asks the user to log in, and naming
        // is disabled.
        assertEquals("Silahkan login terlebih dahulu untuk mengirim jawaban", text(guest, R.id.text_status_jawaban));
        assertFalse(guest.findViewById(R.id.button_nama).isEnabled());

        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "sari@example.com");
        server.failAll(true);
        Activity submit = Robolectric.buildActivity(SubmitActivityFromNotification.class, solved).setup().get();
        // With failures on, the send fails and the status text offers a retry.
        idleUntil(() -> text(submit, R.id.text_status_jawaban).equals("Pengiriman gagal, sentuh di sini untuk mengirim ulang"));
        server.failAll(false);
        // Failures are off before the tap, so the resend succeeds.
        submit.findViewById(R.id.text_status_jawaban).performClick();
        idleUntil(() -> text(submit, R.id.text_status_jawaban).equals("Jawaban telah terkirim"));
    }
}

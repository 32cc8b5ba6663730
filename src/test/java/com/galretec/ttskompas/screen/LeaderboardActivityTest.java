/*
 * Robolectric tests for the leaderboard screen ("Klasemen"), each run against a StandInServer that
 * is started before the test and stopped after it. The play helper submits a solved puzzle through
 * SubmitActivityFromNotification while the server clock is fixed to a chosen day, and playSeason
 * uses it to build one fixed history that the ranking checks read back. Tests reach the screen
 * from MainActivity's drawer, switch the ViewPager tab or the period spinner, then poll with
 * idleUntil because every load finishes asynchronously. The helpers are static and package-visible
 * so LeaderboardTTSActivityTest reuses them.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.GetLeaderboardTTS.LeaderboardType;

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
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start: Home, MainActivity, the drawer's "Klasemen". */
    static LeaderboardActivity openKlasemen() {
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_klasemen).performClick();
        return TestSupport.follow(main);
    }

    /** A user solves a puzzle on the given day (UTC) and submits it as the game does, naming himself if name is set. */
    static void play(StandInServer server, String email, String day, String idTts, int seconds, String name) {
        // The server stamps the submission with this fixed instant, so the day decides which
        // period rankings (year, month, ISO week, today) the answer counts in.
        server.setClock(Clock.fixed(Instant.parse(day + "T10:00:00Z"), ZoneOffset.UTC));
        // The stored login is what ties the submission to this email, so each call must set it
        // before the submit screen is built.
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), email);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivityFromNotification.class)
                .putExtra("time", seconds).putExtra("title", "TTS").putExtra("idtts", idTts).putExtra("trial", 1);
        SubmitActivityFromNotification submit = Robolectric.buildActivity(SubmitActivityFromNotification.class, intent).setup().get();
        // Waiting for the confirmation orders the steps: the name is only sent once the answer
        // itself is accepted.
        idleUntil(() -> text(submit.findViewById(R.id.text_status_jawaban)).equals("Jawaban telah terkirim"));
        if (name != null) {
            ((TextView) submit.findViewById(R.id.edit_nama)).setText(name);
            submit.findViewById(R.id.button_nama).performClick();
            // The loop ends only when the screen echoes the name back, so the next play call
            // starts after the name request has finished.
            idleUntil(() -> text(submit.findViewById(R.id.text_nama)).equals("Nama anda di papan peringkat: " + name));
        }
    }

    /** Six answers over 2025, the leaderboards then looked at on Wednesday 2025-06-11 (ISO week 9-15 June). */
    static void playSeason(StandInServer server) {
        // Traced for 2025-06-11: the year counts all five users, June drops ani (4), the week of 9
        // to 15 June keeps sari, dodi and eko (3), and the day keeps dodi and eko (2). Dodi solves
        // two puzzles and so scores 2; only puzzle 101 has four players.
        play(server, "ani@example.com", "2025-01-15", "101", 90, null);
        play(server, "budi@example.com", "2025-06-03", "101", 75, "Budi Jago");
        play(server, "sari@example.com", "2025-06-09", "101", 50, null);
        play(server, "dodi@example.com", "2025-06-11", "101", 60, null);
        play(server, "dodi@example.com", "2025-06-11", "103", 10, null);
        play(server, "eko@example.com", "2025-06-11", "103", 30, null);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The rows of a ranking grid as "rank name value". */
    static List<String> rows(GridView grid) {
        // An adapter that is still null yields an empty list rather than failing, so idleUntil can
        // poll this before the first load.
        List<String> rows = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so every item is read
            // whether or not the grid has laid it out.
            View row = grid.getAdapter().getView(i, null, grid);
            rows.add(text(row.findViewById(R.id.lead_nomor)) + " " + text(row.findViewById(R.id.lead_nama)) + " "
                    + text(row.findViewById(R.id.lead_value)));
        }
        return rows;
    }

    /** The puzzle grid of "Top 25 TTS". */
    static GridView puzzles(LeaderboardActivity klasemen) {
        // The fragment's view exists only once the pager has created that tab, so this is called
        // after the screen is shown.
        return (GridView) klasemen.mSectionsPagerAdapter.ttsFragment.getView().findViewById(R.id.section_list);
    }

    /** The player tab's view as it is now (each load rebuilds it). */
    private static View playerTab(LeaderboardActivity klasemen) {
        // Looked up on every call because a reload replaces this view; a reference kept from
        // before a reload would point at the old rows.
        return klasemen.mSectionsPagerAdapter.playerFragment.getView();
    }

    private static List<String> players(LeaderboardActivity klasemen) {
        return rows((GridView) playerTab(klasemen).findViewById(R.id.grid_leaderboard));
    }

    /**
     * Changing the selection is what makes the tab request that period's ranking.
     */
    private static void choosePlayerPeriod(LeaderboardActivity klasemen, int position) {
        ((Spinner) playerTab(klasemen).findViewById(R.id.spinner1)).setSelection(position);
    }

    @Test
    public void klasemenListsFifteenPuzzlesThenFiveMoreAtTheEnd() {
        // Fourteen puzzles on top of the regular six make twenty, so the first page holds 15 and
        // reaching its end pages in the last 5.
        server.addPuzzles(14);
        LeaderboardActivity klasemen = openKlasemen();
        TabLayout tabs = (TabLayout) klasemen.findViewById(R.id.tab_layout);
        assertEquals("Top 25 TTS", tabs.getTabAt(0).getText().toString());
        assertEquals("Top 100 Pemain", tabs.getTabAt(1).getText().toString());
        GridView grid = puzzles(klasemen);
        idleUntil(() -> grid.getAdapter().getCount() == 15);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("02 Juni 2025", text(first.findViewById(R.id.title)));
        assertEquals("TTS edisi awal Juni", text(first.findViewById(R.id.download)));

        // Selecting the last loaded row (index 14) is what asks for the next page.
        grid.setSelection(14);
        idleUntil(() -> grid.getAdapter().getCount() == 20);
        // Index 14 is the end of the first page and 15 the start of the second; the dates keep
        // falling one day at a time across that boundary.
        assertEquals("19 April 2025", text(grid.getAdapter().getView(14, null, grid).findViewById(R.id.title)));
        assertEquals("18 April 2025", text(grid.getAdapter().getView(15, null, grid).findViewById(R.id.title)));
        assertEquals("14 April 2025", text(grid.getAdapter().getView(19, null, grid).findViewById(R.id.title)));
    }

    @Test
    public void topPemainRanksByScoreForThePeriodChosenWhichStaysChosen() {
        playSeason(server);
        LeaderboardActivity klasemen = openKlasemen();
        ((ViewPager) klasemen.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 is "Top 100 Pemain", which opens on spinner position 0, the year ranking, so all
        // five players of playSeason appear.
        idleUntil(() -> players(klasemen).size() == 5);
        assertEquals(Arrays.asList("1 dodi 2", "2 eko 1", "3 sari 1", "4 Budi Jago 1", "5 ani 1"), players(klasemen));

        // Kept to prove below that choosing a period rebuilds the tab rather than refilling the
        // same view.
        View before = playerTab(klasemen);
        // Position 1 is the month: ani's January answer drops out and four players remain.
        choosePlayerPeriod(klasemen, 1);
        idleUntil(() -> players(klasemen).size() == 4);
        assertEquals(Arrays.asList("1 dodi 2", "2 eko 1", "3 sari 1", "4 Budi Jago 1"), players(klasemen));
        assertNotSame(before, playerTab(klasemen));
        choosePlayerPeriod(klasemen, 2);
        // Positions 2 and 3 give 3 and 2 players, matching the ISO week and the day traced in
        // playSeason.
        idleUntil(() -> players(klasemen).size() == 3);
        choosePlayerPeriod(klasemen, 3);
        idleUntil(() -> players(klasemen).size() == 2);
        assertEquals(Arrays.asList("1 dodi 2", "2 eko 1"), players(klasemen));

        // The rebuilt tab keeps "Hari ini" and asks nothing more by itself.
        play(server, "fani@example.com", "2025-06-11", "101", 40, null);
        // A second of idling gives the tab time to reload if it were going to; the checks below
        // show it keeps the day and its two rows.
        idleFor(1000);
        assertEquals("Hari ini", ((Spinner) playerTab(klasemen).findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals(2, players(klasemen).size());
        choosePlayerPeriod(klasemen, 0);
        // Going back to position 0 fetches again: six players now, fani among them.
        idleUntil(() -> players(klasemen).size() == 6);
        assertEquals("3 fani 1", players(klasemen).get(2));
    }

    @Test
    public void aRankingAnsweredWhileTheUserIsAwayShowsWhenHeComesBack() {
        playSeason(server);
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_klasemen).performClick();
        // Built from the intent MainActivity started, so this test holds the controller and can
        // pause, stop and restart the leaderboard screen.
        ActivityController<LeaderboardActivity> screen = Robolectric.buildActivity(LeaderboardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LeaderboardActivity klasemen = screen.get();
        ((ViewPager) klasemen.findViewById(R.id.pager)).setCurrentItem(1);
        idleUntil(() -> players(klasemen).size() == 5);
        // Holding the server's lock keeps the month reply from being sent until the screen has
        // been stopped.
        synchronized (server) {   // the stand-in answers under this lock: the reply waits until the user has left
            choosePlayerPeriod(klasemen, 1);
            // This waits only for the request to be recorded as the month; its reply is still held
            // back by the lock.
            idleUntil(() -> klasemen.activeTypePlayer == LeaderboardType.bythismonth);
            screen.pause().stop();
        }
        // Once the lock is released the reply lands while the activity is stopped; the field shows
        // it was received.
        idleUntil(() -> "bythismonth".equals(klasemen.leaderboardPlayer.getLeaderboardtype()));
        screen.restart().resume();
        // After the restart the grid shows the month's four players, so a reply received while
        // stopped is not lost.
        assertEquals(4, players(klasemen).size());
    }

    @Test
    public void withNoAnswersBothRankingsAreEmptyAndTheBarsGo() {
        LeaderboardActivity klasemen = openKlasemen();
        // Waiting for the year ranking to arrive, not just for an empty grid, proves the empty
        // result really came back.
        idleUntil(() -> "bythisyear".equals(klasemen.leaderboardPlayer.getLeaderboardtype()));
        assertEquals(0, players(klasemen).size());
        assertEquals(View.GONE, klasemen.findViewById(R.id.progressBar_leader_main).getVisibility());

        GridView grid = puzzles(klasemen);
        // With no added puzzles only the regular six are listed.
        idleUntil(() -> grid.getAdapter().getCount() == 6);
        // getChildAt needs the grid laid out, which the wait above ensures.
        grid.getChildAt(0).performClick();
        LeaderboardTTSActivity puzzle = TestSupport.follow(klasemen);
        GridView ranking = (GridView) puzzle.findViewById(R.id.grid_leaderboard);
        idleUntil(() -> ranking.getAdapter() != null);
        // An empty ranking still sets an adapter, with no rows, whereas a failed request leaves
        // none.
        assertEquals(0, ranking.getAdapter().getCount());
        assertEquals(View.GONE, puzzle.findViewById(R.id.progressBar_leader_tts).getVisibility());
    }

    @Test
    public void aFailedRankingRequestHidesTheBar() {
        LeaderboardActivity klasemen = openKlasemen();
        GridView grid = puzzles(klasemen);
        // The puzzle list is loaded before the failures start, so its rows can still be clicked
        // below.
        idleUntil(() -> grid.getAdapter().getCount() == 6);
        server.failAll(true);

        choosePlayerPeriod(klasemen, 1);
        View bar = klasemen.findViewById(R.id.progressBar_leader_main);
        // Both conditions are needed: the bar is also gone before the request starts, so the type
        // check shows the month request was made and then ended.
        idleUntil(() -> klasemen.activeTypePlayer == LeaderboardType.bythismonth && bar.getVisibility() == View.GONE);

        grid.getChildAt(0).performClick();
        LeaderboardTTSActivity puzzle = TestSupport.follow(klasemen);
        View puzzleBar = puzzle.findViewById(R.id.progressBar_leader_tts);
        idleUntil(() -> puzzleBar.getVisibility() == View.GONE);
        // The failed ranking never sets an adapter on the grid.
        assertNull(((GridView) puzzle.findViewById(R.id.grid_leaderboard)).getAdapter());
    }
}

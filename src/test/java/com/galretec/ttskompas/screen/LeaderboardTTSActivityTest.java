/*
 * Robolectric test of the per-puzzle ranking screen, opened by clicking the first row of the
 * Klasemen puzzle list. It replays LeaderboardActivityTest.playSeason against a fresh
 * StandInServer and reuses that class's openKlasemen, puzzles, rows and text helpers, then
 * switches the period spinner and polls until the grid reaches each expected size.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.LeaderboardActivityTest.openKlasemen;
import static com.galretec.ttskompas.screen.LeaderboardActivityTest.puzzles;
import static com.galretec.ttskompas.screen.LeaderboardActivityTest.rows;
import static com.galretec.ttskompas.screen.LeaderboardActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.Spinner;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTTSActivityTest {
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
    public void aPuzzleRanksItsPlayersByAverageTimeForEachPeriod() {
        LeaderboardActivityTest.playSeason(server);
        LeaderboardActivity klasemen = openKlasemen();
        GridView list = puzzles(klasemen);
        idleUntil(() -> list.getAdapter().getCount() == 6);
        // The first row is the 2 June puzzle, id 101, the one that all four of playSeason's 101
        // answers went to.
        list.getChildAt(0).performClick();
        LeaderboardTTSActivity puzzle = TestSupport.follow(klasemen);
        assertEquals("02 Juni 2025", text(puzzle.findViewById(R.id.toolbar_title)));
        GridView grid = (GridView) puzzle.findViewById(R.id.grid_leaderboard);
        idleUntil(() -> rows(grid).size() == 4);
        // Ranked by time ascending, fastest first: the 103 answers by dodi and eko are not in this
        // puzzle's ranking.
        assertEquals(Arrays.asList("1 sari 50", "2 dodi 60", "3 Budi Jago 75", "4 ani 90"), rows(grid));

        Spinner period = (Spinner) puzzle.findViewById(R.id.spinner1);
        period.setSelection(1);
        // The month leaves out ani's January answer; the week (9 to 15 June) then keeps sari and
        // dodi, and the day only dodi at 60.
        idleUntil(() -> rows(grid).size() == 3);
        assertEquals(Arrays.asList("1 sari 50", "2 dodi 60", "3 Budi Jago 75"), rows(grid));
        period.setSelection(2);
        idleUntil(() -> rows(grid).size() == 2);
        period.setSelection(3);
        idleUntil(() -> rows(grid).size() == 1);
        assertEquals(Arrays.asList("1 dodi 60"), rows(grid));
        period.setSelection(0);
        // Back on position 0 the year ranking returns all four.
        idleUntil(() -> rows(grid).size() == 4);
    }
}

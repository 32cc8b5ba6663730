/*
 * Covers the Terunduh page (pager index 2), which lists downloaded puzzles from MainActivity's
 * listTTSTerunduh. Puzzles are downloaded through the Terpopuler thumbnails. A row's delete icon
 * hides a puzzle: its TTSDBModel stays in the database with visible set to false. A hidden puzzle
 * comes back from the database without any request when its Terpopuler entry is tapped again.
 * After GameManager restarts and MainActivity reopens, only visible entries are listed.
 */
package com.galretec.ttskompas.fragment;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.MainActivityTest.grid;
import static com.galretec.ttskompas.screen.MainActivityTest.ids;
import static com.galretec.ttskompas.screen.MainActivityTest.openMain;
import static com.galretec.ttskompas.screen.MainActivityTest.resourceOf;
import static com.galretec.ttskompas.screen.MainActivityTest.showTab;
import static com.galretec.ttskompas.screen.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTerunduhFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.showAd(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Taps the download icon of a Terpopuler row and waits until the stand-in counted it. */
    private void download(MainActivity main, int row, String id) {
        showTab(main, 1);
        // Capturing the count before the click lets the helper also serve a puzzle the server has
        // already counted, as with 102 and 103 here.
        int before = server.downloads(id);
        grid(main.mSectionsPagerAdapter.terpopulerFragment).getChildAt(row).findViewById(R.id.imageView1).performClick();
        idleUntil(() -> server.downloads(id) == before + 1);
    }

    /**
     * Switches to Terunduh and returns one of its grid children. Callers fetch the row again after
     * each switch instead of keeping an old view.
     */
    private static View terunduhRow(MainActivity main, int row) {
        showTab(main, 2);
        return grid(main.mSectionsPagerAdapter.terunduhFragment).getChildAt(row);
    }

    @Test
    public void terunduhListsTheDownloadsAndItsDeleteHidesOne() {
        MainActivity main = openMain();
        download(main, 0, "102");
        download(main, 1, "103");
        assertEquals(2, grid(main.mSectionsPagerAdapter.terunduhFragment).getCount());
        // Row 0 is the first download, 102, and its title is its date.
        assertEquals("26 Mei 2025", text(terunduhRow(main, 0), R.id.title));

        // Delete removes 102 from listTTSTerunduh and from the grid, but keeps its TTSDBModel row
        // with visible = false.
        terunduhRow(main, 0).findViewById(R.id.imageDelete).performClick();
        // Lets the work posted by the delete run before the list and the grid are read.
        idleFor(50);
        assertEquals("103", ids(main.listTTSTerunduh));
        assertEquals(1, grid(main.mSectionsPagerAdapter.terunduhFragment).getCount());
        assertNotNull(new Select().from(TTSDBModel.class).where("ttsid = ?", "102").and("visible = ?", false).executeSingle());

        // downloaded again: back from the database, without a request
        server.failAll(true);
        // Every request now fails, so the second tap on 102 must be served from its hidden row.
        // The icon switches to play at once, the progress bar stays GONE, 102 rejoins the list at
        // the end, and the server's count stays at 49.
        showTab(main, 1);
        View thumbnail = grid(main.mSectionsPagerAdapter.terpopulerFragment).getChildAt(0).findViewById(R.id.imageView1);
        assertEquals(R.drawable.ico_board_download_kompetisi, resourceOf(thumbnail));
        thumbnail.performClick();
        assertEquals(R.drawable.ico_board_play_kompetisi, resourceOf(thumbnail));
        assertEquals(View.GONE, main.progressBar_main.getVisibility());
        assertEquals("102,103", ids(main.listTTSTerunduh));
        assertEquals(49, server.downloads("102"));
        // listTTSTerunduh already holds both entries right after the tap, while the grid count is
        // only checked after idling.
        idleFor(50);
        assertEquals(2, grid(main.mSectionsPagerAdapter.terunduhFragment).getCount());
    }

    @Test
    public void onlyVisibleEntriesAreListedAndAHiddenOneComesBackWhenPlayed() {
        // The first MainActivity leaves 102 hidden and 103 visible. After GameManager restarts, a
        // new MainActivity builds listTTSTerunduh from the database, and it holds only 103.
        MainActivity first = openMain();
        download(first, 0, "102");
        download(first, 1, "103");
        terunduhRow(first, 0).findViewById(R.id.imageDelete).performClick();

        // started again: Terunduh lists the visible entry only, from the database
        TestSupport.restartGameManager();
        MainActivity main = openMain();
        assertEquals("103", ids(main.listTTSTerunduh));
        // With every request failing, tapping the Terunduh row must open the stored 103, and
        // GameManager must report it as current.
        server.failAll(true);
        terunduhRow(main, 0).performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("103", GameManager.getInstance(RuntimeEnvironment.getApplication()).getCurrTTS().getID());

        showTab(main, 1);
        // Terpopuler row 0 is the hidden 102, so it shows the download icon again. Clicking the
        // whole row makes it visible and appends it after 103. It switches to the play icon and
        // starts GameActivity on the nine stored questions.
        View hidden = grid(main.mSectionsPagerAdapter.terpopulerFragment).getChildAt(0);
        assertEquals(R.drawable.ico_board_download_kompetisi, resourceOf(hidden.findViewById(R.id.imageView1)));
        hidden.performClick();
        assertEquals("103,102", ids(main.listTTSTerunduh));
        assertEquals(R.drawable.ico_board_play_kompetisi, resourceOf(hidden.findViewById(R.id.imageView1)));
        assertEquals(GameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TTSDBModel current = GameManager.getInstance(RuntimeEnvironment.getApplication()).getCurrTTS();
        assertEquals("102", current.getID());
        assertEquals(9, current.getDetail().getQuestions().size());
    }
}

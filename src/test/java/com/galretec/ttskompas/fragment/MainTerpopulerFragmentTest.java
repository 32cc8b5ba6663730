/*
 * Covers the Terpopuler page (pager index 1), whose grid rows are puzzles 102 and 103. A tap on a
 * row's thumbnail downloads the puzzle and stores it in the ActiveAndroid database. It also
 * appends the puzzle to MainActivity's listTTSTerunduh, which the Terunduh page (index 2) shows.
 * Once a puzzle is stored, the same thumbnail turns into a play icon that starts GameActivity. The
 * second test stops or destroys MainActivity before the reply arrives, and checks that the puzzle
 * is still stored and listed.
 */
package com.galretec.ttskompas.fragment;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.MainActivityTest.grid;
import static com.galretec.ttskompas.screen.MainActivityTest.ids;
import static com.galretec.ttskompas.screen.MainActivityTest.openMain;
import static com.galretec.ttskompas.screen.MainActivityTest.resourceOf;
import static com.galretec.ttskompas.screen.MainActivityTest.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.screen.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTerpopulerFragmentTest {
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

    @Test
    public void aThumbnailTapStoresThePuzzleAndCountsTheDownload() {
        MainActivity main = openMain();
        // Index 1 is the Terpopuler page. The grid is read only after switching to it, and child 0
        // is puzzle 102.
        showTab(main, 1);
        View thumbnail = grid(main.mSectionsPagerAdapter.terpopulerFragment).getChildAt(0)
                .findViewById(R.id.imageView1);   // 102, a "TTS GIFT"
        // Before the download, a competition puzzle's thumbnail shows the kompetisi download icon.
        assertEquals(R.drawable.ico_board_download_kompetisi, resourceOf(thumbnail));

        thumbnail.performClick();
        assertEquals(View.VISIBLE, main.progressBar_main.getVisibility());
        // The wait is on the server's own count for 102, so the checks below run only after the
        // request was served.
        idleUntil(() -> server.downloads("102") == 49);

        assertEquals(View.GONE, main.progressBar_main.getVisibility());
        assertEquals(R.drawable.ico_board_play_kompetisi, resourceOf(thumbnail));
        // One download writes three kinds of rows: nine Question rows keyed by ttsdata, a TTSModel
        // holding the title, and a TTSDBModel marked visible whose detail carries the grid size.
        assertEquals(9, new Select().from(Question.class).where("ttsdata = ?", "102").execute().size());
        TTSModel stored = new Select().from(TTSModel.class).where("ttsid = ?", "102").executeSingle();
        assertEquals("TTS Kompetisi Kemerdekaan", stored.getJudul());
        TTSDBModel entry = new Select().from(TTSDBModel.class).where("ttsid = ?", "102")
                .and("visible = ?", true).executeSingle();
        assertEquals("15x15", entry.getDetail().getGrid());
        // ids joins the puzzle ids of listTTSTerunduh, so the in-memory list now holds 102. The
        // Terunduh grid on index 2 shows that one entry.
        assertEquals("102", ids(main.listTTSTerunduh));
        showTab(main, 2);
        assertEquals(1, grid(main.mSectionsPagerAdapter.terunduhFragment).getCount());
        // A thumbnail tap on a puzzle that is not stored downloads only. Nothing is started until
        // the play icon is tapped.
        assertNull(shadowOf(main).getNextStartedActivity());

        // downloaded now: its play icon opens the game, as the row does
        showTab(main, 1);
        thumbnail.performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsRepliedAfterTheUserLeftOrClosedMainAreStored() {
        // There are two lifecycle cases. `left` is only paused and stopped, as with Home, while
        // `closed` is destroyed, as with Back. Both must still store the reply.
        ActivityController<MainActivity> left = MainActivityTest.startMain();
        showTab(left.get(), 1);
        grid(left.get().mSectionsPagerAdapter.terpopulerFragment).getChildAt(0).findViewById(R.id.imageView1).performClick();
        left.pause().stop();   // 102's thumbnail, then Home
        idleUntil(() -> server.downloads("102") == 49);
        assertEquals("102", ids(left.get().listTTSTerunduh));

        ActivityController<MainActivity> closed = MainActivityTest.startMain();
        showTab(closed.get(), 1);
        // Reading the count first makes the wait below independent of its starting value, so it
        // waits for exactly this one tap.
        int before = server.downloads("103");
        // Child 1 is puzzle 103. Here the whole row is clicked rather than its thumbnail, and
        // after the destroy 103 is still appended after 102.
        grid(closed.get().mSectionsPagerAdapter.terpopulerFragment).getChildAt(1).performClick();
        closed.pause().stop().destroy();   // 103's row, then Back
        idleUntil(() -> server.downloads("103") == before + 1);
        assertEquals("102,103", ids(closed.get().listTTSTerunduh));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}

/*
 * Exercises MainActivity's Terbaru page, whose card stands for puzzle 101. Tapping the card
 * downloads the puzzle when it is not stored, then starts GameActivity on it. Tapping the
 * thumbnail inside the card only downloads until the puzzle is stored, and from then on it opens
 * the game too. Progress is observed through MainActivity's progress bar, the server's per-puzzle
 * download count, the thumbnail's drawable and GameManager's current puzzle. The last test
 * destroys MainActivity before the reply is handled, to show that the puzzle still lands in the
 * database while no game starts.
 */
package com.galretec.ttskompas.fragment;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.screen.MainActivityTest.openMain;
import static com.galretec.ttskompas.screen.MainActivityTest.resourceOf;
import static com.galretec.ttskompas.screen.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.screen.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTerbaruFragmentTest {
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
    public void aCardTapDownloadsThePuzzleIfNeededThenOpensTheGameOnIt() {
        MainActivity main = openMain();
        // container_root is the whole card. The thumbnail imageView1 inside it has its own click
        // behaviour, which the second test covers.
        View card = main.mSectionsPagerAdapter.terbaruFragment.getView().findViewById(R.id.container_root);
        card.performClick();
        // The progress bar is already VISIBLE right after the click, before the looper has idled.
        // This shows the download completes later, off the click itself.
        assertEquals(View.VISIBLE, main.progressBar_main.getVisibility());
        // The started game and the download count are observed separately, so the wait needs both
        // conditions before the post-download state is read.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null && server.downloads("101") == 13);

        assertEquals(View.GONE, main.progressBar_main.getVisibility());
        // Once the download is stored, the thumbnail switches to the large play icon.
        assertEquals(R.drawable.ico_play_large, resourceOf(card.findViewById(R.id.imageView1)));
        GameActivity game = TestSupport.follow(main);
        assertEquals("02 Juni 2025", text(game.getWindow().getDecorView(), R.id.toolbar_title));
        TTSDBModel current = GameManager.getInstance(RuntimeEnvironment.getApplication()).getCurrTTS();
        assertEquals("101", current.getID());
        assertEquals(10, current.getDetail().getQuestions().size());

        // downloaded now: the game opens at once, without a request
        server.failAll(true);
        // Restarting GameManager drops the puzzle it held, and every request now fails. So the 101
        // with ten questions that it reports after the second click must come from the stored
        // copy.
        TestSupport.restartGameManager();
        card.performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        current = GameManager.getInstance(RuntimeEnvironment.getApplication()).getCurrTTS();
        assertEquals("101", current.getID());
        assertEquals(10, current.getDetail().getQuestions().size());
    }

    @Test
    public void theThumbnailDownloadsOnlyThenOpensTheGameAsTheCardDoes() {
        MainActivity main = openMain();
        View thumbnail = main.mSectionsPagerAdapter.terbaruFragment.getView().findViewById(R.id.imageView1);
        thumbnail.performClick();
        idleUntil(() -> server.downloads("101") == 13);
        // A null here shows that the first thumbnail tap only downloaded and started no game. The
        // second tap on the same view then opens GameActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        thumbnail.performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadRepliedAfterMainClosedIsStoredAndOpensNoGame() {
        // startMain returns the controller instead of the activity, so the test can drive the
        // lifecycle to destroy while the download is still pending.
        ActivityController<MainActivity> main = MainActivityTest.startMain();
        main.get().mSectionsPagerAdapter.terbaruFragment.getView().findViewById(R.id.container_root).performClick();
        // The activity is destroyed before the looper idles, so the download reply is only handled
        // after MainActivity is gone.
        main.pause().stop().destroy();
        idleUntil(() -> server.downloads("101") == 13);
        // The stored row proves that storing the download does not depend on the activity being
        // alive. The null start shows that no game opens for a destroyed screen.
        assertNotNull(new Select().from(TTSDBModel.class).where("ttsid = ?", "101").executeSingle());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}

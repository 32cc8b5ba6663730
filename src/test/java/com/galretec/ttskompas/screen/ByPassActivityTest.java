/*
 * Drives ByPassActivity, which receives a puzzle id in the TTSID extra. It downloads the puzzle
 * when it is not stored and finishes after starting GameActivityFromNotificationBar. For an id the
 * server cannot supply, it starts MainActivity and shows a connection toast instead. The tests
 * follow that hand-off into the notification game and check several things there: typing into the
 * board, the back button leading to MainActivity, that no timer task is left after a timed game is
 * destroyed, and that a right timed answer is recorded. Unlike the Main page tests, ads are not
 * switched off here.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.utility.gcm.MyGcmListenerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ByPassActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** ByPassActivity on a puzzle id, until it has opened the next screen. */
    private static Intent byPass(String ttsId) {
        // Each call builds a new ByPassActivity and returns the intent it started, or null if it
        // started none. Calling it twice on one id therefore exercises the stored path on the
        // second call.
        ByPassActivity byPass = Robolectric.buildActivity(ByPassActivity.class,
                new Intent().putExtra("TTSID", ttsId)).setup().get();
        idleUntil(byPass::isFinishing);
        return shadowOf(byPass).getNextStartedActivity();
    }

    @Test
    public void aCompetitionNotificationDownloadsThePuzzleAndOpensItsGameWhoseBackLeadsToMain() {
        // Read first, so the later wait checks for exactly one more download of 102.
        int downloads = server.downloads("102");
        // Builds a push of type tts_soal_gift for puzzle 102 and opens ByPassActivity from it.
        ByPassActivity byPass = MyGcmListenerServiceTest.open(
                MyGcmListenerServiceTest.push("TTS Kompetisi", "Ayo ikut", "tts_soal_gift", "102"), ByPassActivity.class).get();
        idleUntil(byPass::isFinishing);

        // These rows are checked right after ByPassActivity finishes, so the puzzle is already
        // stored by then. There is exactly one visible entry and there are nine questions.
        assertEquals(1, new Select().from(TTSDBModel.class).where("ttsid = ?", "102").and("visible = ?", true).execute().size());
        assertEquals(9, new Select().from(Question.class).where("ttsdata = ?", "102").execute().size());
        idleUntil(() -> server.downloads("102") == downloads + 1);

        GameActivityFromNotificationBar game = TestSupport.follow(byPass);
        assertEquals("26 Mei 2025", ((TextView) game.findViewById(R.id.toolbar_title)).getText().toString());
        // The board fills in after the activity starts, so the test waits until the tile at column
        // 1, row 1 exists.
        idleUntil(() -> game.boardControl.board != null && game.boardControl.board[1][1] != null);
        EditText cell = (EditText) game.boardControl.board[1][1].getChildAt(0);
        // A touch down and up at (5,5) focus the cell. The lower-case letter then set is kept
        // upper-cased by the tile.
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idleFor(20);
        cell.setText("m");
        assertEquals("M", game.boardControl.board[1][1].getLetter());

        game.findViewById(R.id.button_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void aStoredPuzzleOpensWithoutADownloadAndAnUnknownOneGoesToMain() {
        // The value expected after the first byPass is one more than now. The second byPass on the
        // stored 101 must leave that count unchanged, even after 300 ms of idling.
        int downloads = server.downloads("101") + 1;
        byPass("101");
        idleUntil(() -> server.downloads("101") == downloads);
        assertEquals(GameActivityFromNotificationBar.class.getName(), byPass("101").getComponent().getClassName());
        TestSupport.idleFor(300);
        assertEquals(downloads, server.downloads("101"));

        // For id 999, ByPassActivity falls back to MainActivity and shows the connection toast.
        assertEquals(MainActivity.class.getName(), byPass("999").getComponent().getClassName());
        assertEquals("TTS gagal diunduh, silahkan cek koneksi internet anda", ShadowToast.getTextOfLatestToast());
    }

    /** Slip: the timer's runnable stayed on the main looper, for ever, after a timed game was left. */
    @Test
    public void aLeftTimedGameLeavesNoTimerRunning() {
        // The intent returned by byPass builds the game directly. The left popup button chooses
        // timed mode, so two ticks show 00:02.
        ActivityController<GameActivityFromNotificationBar> game =
                Robolectric.buildActivity(GameActivityFromNotificationBar.class, byPass("101")).setup();
        TestSupport.idleFor(100);
        GameActivityTest.answer(R.id.popup_button_kiri);
        GameActivityTest.tick(2);
        assertEquals("00:02", ((TextView) game.get().findViewById(R.id.text_time)).getText().toString());
        game.get().findViewById(R.id.button_back).performClick();
        game.pause().stop().destroy();
        GameActivityTest.tick(5);
        // Duration.ZERO from the shadow main looper means no task is scheduled at all after the
        // game was left and destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Slip: a right timed answer sent from the menu's check was not recorded, and the game stayed open to send it again. */
    @Test
    public void aRightTimedAnswerSentFromTheMenuIsRecordedAndEndsTheGame() {
        GameActivityFromNotificationBar game =
                Robolectric.buildActivity(GameActivityFromNotificationBar.class, byPass("101")).setup().get();
        TestSupport.idleFor(100);
        GameActivityTest.answer(R.id.popup_button_kiri);
        String[] rows = GameActivityTest.SOLVED_101;
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                if (rows[r].charAt(c) != ' ') {
                    // SOLVED_101 is indexed row first but the board is indexed column first, hence
                    // board[c][r]. Spaces are skipped because they are not cells.
                    EditText cell = (EditText) game.boardControl.board[c][r].getChildAt(0);
                    if (!cell.isFocused())
                        GameActivityTest.tap(cell);
                    cell.setText(rows[r].substring(c, c + 1));
                }
        // Four ticks make the recorded time 4. The menu's check opens the result popup, and its
        // right button sends the answer.
        GameActivityTest.tick(4);
        game.findViewById(R.id.imageButton_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_cek, 0);
        GameActivityTest.answer(R.id.popup_button_kanan);
        TTSDBModel played = GameActivityTest.saved("101");
        assertTrue(played.isComplete());
        assertEquals(4, played.getTime_record());
        assertTrue(game.isFinishing());
    }
}

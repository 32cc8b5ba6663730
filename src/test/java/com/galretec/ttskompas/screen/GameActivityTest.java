/*
 * Tests GameActivity on puzzles opened from MainActivity: puzzle 101 from the Terbaru card, and
 * 102, 103 and 104 from Arsip rows. Static helpers open the game from a tap and drive it as a user
 * would, with taps, typed text, key events, menu items, popup buttons and one-second clock ticks.
 * Other helpers read the game back: tile letters and colours, the clue header, popup texts and the
 * saved TTSDBModel. ByPassActivityTest reuses several of these helpers. The tests cover the board
 * layout, timed and untimed modes, word highlighting and navigation, typing and deletion, the clue
 * tabs, answer checks, menu actions, saving and restoring progress, and the answer record stored
 * as one string per column.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.fragment.GameMendatarFragment;
import com.galretec.ttskompas.fragment.GameMenurunFragment;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.tts.Soal;
import com.galretec.ttskompas.tts.Tile;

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
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /** Puzzle 101 (the Terbaru card) solved, one string per row. */
    static final String[] SOLVED_101 = {"KOMPAS", "O  A A", "T  D W", "AKSI A", "     HUTAN", "         A",
            "         S", "         IKAN", "            A", "            G", "           MATA"};
    /**
     * Opaque ARGB values compared with a tile's ColorDrawable background. WHITE is a plain cell,
     * ACTIVE marks the other cells of the highlighted word, SELECTED is the focused cell, and RED
     * marks a cell a check found wrong.
     */
    static final int WHITE = 0xffffffff, ACTIVE = 0xffecffbd, SELECTED = 0xff98bb2d, RED = 0xffff0000;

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
     * Waits until both the Terbaru and Arsip lists are loaded, so fromCard and fromArsip find
     * their views filled.
     */
    static MainActivity main() {
        MainActivity main = TestSupport.openMain();
        idleUntil(() -> !main.listTTSTerbaru.isEmpty() && !main.listTTSArsip.isEmpty());
        return main;
    }

    /** Taps the Terbaru card (puzzle 101) and opens the game it starts. */
    static ActivityController<GameActivity> fromCard(MainActivity main) {
        main.mSectionsPagerAdapter.terbaruFragment.getView().findViewById(R.id.container_root).performClick();
        return started(main);
    }

    /** Taps the puzzle's row in the Arsip tab and opens the game it starts. */
    static ActivityController<GameActivity> fromArsip(MainActivity main, String id) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Page 3 is Arsip. The idle lets the page's grid create its children before they are
        // searched.
        idleFor(100);
        GridView rows = (GridView) main.mSectionsPagerAdapter.arsipFragment.getView().findViewById(R.id.section_list);
        // Rows are matched by their tag, which holds the puzzle id. An id with no child row clicks
        // nothing, and started then never sees an intent.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (id.equals(rows.getChildAt(i).getTag()))
                rows.getChildAt(i).performClick();
        return started(main);
    }

    static ActivityController<GameActivity> started(Activity from) {
        // The intent is peeked first, without consuming it, and then consumed to build and set up
        // GameActivity. The 100 ms idle gives the game's posted start-up work time to run.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        ActivityController<GameActivity> game =
                Robolectric.buildActivity(GameActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        idleFor(100);
        return game;
    }

    /** The toolbar's back, then the rest of the activity's life. */
    static void leave(ActivityController<GameActivity> game) {
        game.get().findViewById(R.id.button_back).performClick();
        game.pause().stop().destroy();
    }

    /**
     * The board is indexed [column][row]. A position outside every word is null, as the layout
     * test checks.
     */
    static Tile tile(GameActivity game, int col, int row) {
        return game.boardControl.board[col][row];
    }

    /** Taps the cell unless the cursor is on it, then writes into it as the soft keyboard does. */
    static void type(GameActivity game, int col, int row, String text) {
        EditText cell = (EditText) tile(game, col, row).getChildAt(0);
        // Tapping a cell that already has focus switches the highlighted word's direction, as the
        // highlight test shows. So the cell is tapped only when it is not focused.
        if (!cell.isFocused())
            tap(cell);
        cell.setText(text);
    }

    /**
     * Writes each non-space character of row string r into column c. Positions past a row's end
     * are left untouched.
     */
    static void fill(GameActivity game, String[] rows) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                if (rows[r].charAt(c) != ' ')
                    type(game, c, r, String.valueOf(rows[r].charAt(c)));
    }

    static void tap(View view) {
        // A touch down and up 50 ms apart at (5,5), then 20 ms of idling so the focus and
        // highlight changes are handled.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(20);
    }

    static void tapCell(GameActivity game, int col, int row) {
        tap(tile(game, col, row).getChildAt(0));
    }

    static void press(GameActivity game, int keyCode) {
        // Key down and up go to the decor view, so the key reaches whichever cell has focus.
        View window = game.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Lets the clock run, a second at a time as the timer counts. */
    static void tick(int seconds) {
        for (int i = 0; i < seconds; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest popup's title, text and buttons. */
    static String popup() {
        View p = TestSupport.latestPopup();
        // Joins both title parts, a colon, the content, and then the left and right button texts
        // in brackets. An empty button text leaves nothing there, as in [|KEMBALI].
        return text(p, R.id.textTitle1) + text(p, R.id.textTitle2) + ": " + text(p, R.id.textContent)
                + " [" + text(p, R.id.popup_button_kiri) + "|" + text(p, R.id.popup_button_kanan) + "]";
    }

    static void answer(int button) {
        // Clicks the given button of the latest popup, then idles 20 ms so its handler runs.
        TestSupport.latestPopup().findViewById(button).performClick();
        idleFor(20);
    }

    static void menu(GameActivity game, int item) {
        // Opens the toolbar menu, then triggers the item by id through Robolectric's latest
        // PopupMenu.
        game.findViewById(R.id.imageButton_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idleFor(20);
    }

    static String header(GameActivity game) {
        // Number and clue text as shown above the board, for example "2 Tanaman penghasil beras".
        return game.textNomor.getText() + " " + game.textSoal.getText();
    }

    static int color(GameActivity game, int col, int row) {
        // Expects the tile background to be a plain ColorDrawable. The int is compared with the
        // constants above.
        return ((ColorDrawable) tile(game, col, row).getBackground()).getColor();
    }

    static String letters(GameActivity game, int row, int fromCol, int toCol) {
        // Reads columns fromCol to toCol inclusive on one row, writing "." for an empty cell. For
        // example, "OMPA." means columns 1 to 4 of row 0 are filled and column 5 is empty.
        String s = "";
        for (int c = fromCol; c <= toCol; c++)
            s += tile(game, c, row).getLetter().isEmpty() ? "." : tile(game, c, row).getLetter();
        return s;
    }

    static TTSDBModel saved(String id) {
        // Reads the row fresh from the database each time, so it sees whatever the game has saved
        // so far.
        return new Select().from(TTSDBModel.class).where("ttsid = ?", id).executeSingle();
    }

    static boolean shown(int id, Activity activity) {
        View v = activity.findViewById(id);
        // True only when the view is both VISIBLE and enabled. The untimed checks test those two
        // properties separately.
        return v.getVisibility() == View.VISIBLE && v.isEnabled();
    }

    @Test
    public void aPuzzleOpensWithItsTitleTabsBoardNumbersAndBackground() {
        GameActivity game = fromArsip(main(), "103").get();

        assertEquals("19 Mei 2025", text(game, R.id.toolbar_title));
        TabLayout tabs = (TabLayout) game.findViewById(R.id.tab_layout);
        assertEquals("TTS Mendatar Menurun",
                tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Puzzle 103 is compared with this 15x15 layout cell by cell. A space, an empty string or
        // a position past a row's end means there is no tile there.
        String[] cells = {"PANTAI", "U  O N", "L  M T", "A  B A", "U  A N", "   K", "", "", "", "",
                "          LAUT", "          A", "          Y", "          A", "      PASIR"};
        for (int r = 0; r < 15; r++)
            for (int c = 0; c < 15; c++) {
                boolean letter = c < cells[r].length() && cells[r].charAt(c) != ' ';
                assertEquals(c + "," + r, letter, tile(game, c, r) != null);
                if (letter)
                    assertEquals(String.valueOf(cells[r].charAt(c)), tile(game, c, r).getAnswerLetter());
            }
        // Each entry is {column, row, number}. A numbered tile has its number as child 1, while an
        // unnumbered tile such as (1,0) has only its text child.
        int[][] numbered = {{0, 0, 1}, {3, 0, 2}, {5, 0, 3}, {10, 10, 4}, {6, 14, 5}};
        for (int[] n : numbered)
            assertEquals("" + n[2], ((TextView) tile(game, n[0], n[1]).getChildAt(1)).getText().toString());
        assertEquals(1, tile(game, 1, 0).getChildCount());

        // The ad image sits inside the board's GridLayout, spanning five columns and five rows
        // from index 5 and centred. The wait checks that an image was loaded into it.
        GridLayout board = (GridLayout) game.rootView.findViewById(R.id.board_root);
        assertSame(board, game.adsView.getParent());
        GridLayout.LayoutParams block = (GridLayout.LayoutParams) game.adsView.getLayoutParams();
        assertEquals(GridLayout.spec(5, 5, GridLayout.CENTER), block.columnSpec);
        assertEquals(GridLayout.spec(5, 5, GridLayout.CENTER), block.rowSpec);
        idleUntil(() -> game.adsView.getDrawable() != null);
    }

    @Test
    public void theModePopupStartsOrHidesTheTimerAndACompetitionIsAlwaysTimed() {
        // First path: the card asks for a mode, and timed mode counts up, so 65 s shows as 01:05
        // and a further 3660 s (3725 s in all) as 01:02:05.
        MainActivity main = main();
        ActivityController<GameActivity> timed = fromCard(main);
        assertEquals("Mode Permainan: Pilih mode permainan yang akan anda mainkan [HITUNG WAKTU|TANPA WAKTU]", popup());
        answer(R.id.popup_button_kiri);
        assertFalse(TestSupport.latestPopup().isShown());
        tick(65);
        assertEquals("01:05", text(timed.get(), R.id.text_time));
        tick(3660);
        assertEquals("01:02:05", text(timed.get(), R.id.text_time));
        assertTrue(shown(R.id.imageButton_submit, timed.get()));
        leave(timed);

        // Second path: untimed 104 hides the clock and its icon, and hides and disables submit.
        // Third path: competition 102 shows no mode popup, yet its clock runs and submit is shown.
        GameActivity untimed = fromArsip(main, "104").get();
        answer(R.id.popup_button_kanan);
        assertEquals(View.INVISIBLE, untimed.findViewById(R.id.text_time).getVisibility());
        assertEquals(View.INVISIBLE, untimed.findViewById(R.id.image_time).getVisibility());
        assertFalse(untimed.findViewById(R.id.imageButton_submit).isEnabled());
        assertEquals(View.INVISIBLE, untimed.findViewById(R.id.imageButton_submit).getVisibility());

        GameActivity competition = fromArsip(main, "102").get();
        assertFalse(TestSupport.latestPopup().isShown());
        tick(3);
        assertEquals("00:03", text(competition, R.id.text_time));
        assertTrue(shown(R.id.text_time, competition));
        assertTrue(shown(R.id.imageButton_submit, competition));
    }

    @Test
    public void tappingACellHighlightsItsWordAndTheButtonsSwitchAndStep() {
        GameActivity game = fromCard(main()).get();
        answer(R.id.popup_button_kanan);

        // (3,2) lies only on down word 2, so rows 0, 1 and 3 of column 3 turn ACTIVE, (3,2) is
        // SELECTED, and (2,3), outside the word, stays WHITE.
        tapCell(game, 3, 2);
        assertEquals("2 Tanaman penghasil beras", header(game));
        assertEquals(SELECTED, color(game, 3, 2));
        for (int r : new int[] {0, 1, 3})
            assertEquals(ACTIVE, color(game, 3, r));
        assertEquals(WHITE, color(game, 2, 3));

        // (3,3) lies on both down 2 and across 4. The first tap keeps the current direction, a
        // second tap on the same cell switches to across, and the switch button switches back.
        tapCell(game, 3, 3);
        assertEquals("2 Tanaman penghasil beras", header(game));
        tapCell(game, 3, 3);
        assertEquals("4 Tindakan; gerakan", header(game));
        assertEquals(ACTIVE, color(game, 0, 3));
        assertEquals(WHITE, color(game, 3, 1));
        game.rootView.findViewById(R.id.imageButton_switch).performClick();
        assertEquals("2 Tanaman penghasil beras", header(game));

        // Right and left step through the current direction's clues and wrap around. From down 2,
        // right goes to 3; left twice goes to 1; left again wraps to the last down clue, 8; right
        // wraps back to 1. Each step focuses the word's first cell, for example (5,0) for 3.
        View next = game.rootView.findViewById(R.id.imageButton_right);
        View previous = game.rootView.findViewById(R.id.imageButton_left);
        next.performClick();
        assertEquals("3 Lahan basah tempat menanam padi", header(game));
        assertSame(tile(game, 5, 0), game.boardControl.focusedTile);
        previous.performClick();
        previous.performClick();
        assertEquals("1 Lawan kata desa", header(game));
        previous.performClick();
        assertEquals("8 Hewan mitos bersisik penyembur api", header(game));
        next.performClick();
        assertEquals("1 Lawan kata desa", header(game));

        // Tapping the far cell (11,10) must scroll both scroll views so the tile ends inside the
        // visible area. computeScroll is called after a one-second tick so the scroll positions
        // settle before they are read.
        tapCell(game, 11, 10);
        assertEquals("9 Indra penglihat", header(game));
        tick(1);
        game.scrollView_horizontal.computeScroll();
        game.scrollView_vertical.computeScroll();
        Tile far = tile(game, 11, 10);
        assertTrue(game.scrollView_horizontal.getScrollX() > 0 && game.scrollView_vertical.getScrollY() > 0);
        assertTrue(far.getRight() <= game.scrollView_horizontal.getScrollX() + game.scrollView_horizontal.getWidth());
        assertTrue(far.getBottom() <= game.scrollView_vertical.getScrollY() + game.scrollView_vertical.getHeight());
    }

    @Test
    public void typingFillsOneUpperCaseLetterPerCellAndDeleteClearsOrStepsBack() {
        GameActivity game = fromCard(main()).get();
        answer(R.id.popup_button_kanan);
        tapCell(game, 1, 0);
        assertEquals("1 Alat penunjuk arah mata angin", header(game));

        // Each letter set into the focused cell is stored upper-cased and moves focus to the next
        // cell of the word. At the last cell, (5,0), focus stays put.
        for (String letter : new String[] {"o", "m", "p", "a"}) {
            EditText cursor = (EditText) game.boardControl.focusedTile.getChildAt(0);
            cursor.setText(letter);
            assertEquals(letter.toUpperCase(), cursor.getText().toString());
        }
        assertEquals("OMPA.", letters(game, 0, 1, 5));
        assertSame(tile(game, 5, 0), game.boardControl.focusedTile);
        type(game, 5, 0, "s");
        assertEquals("OMPAS", letters(game, 0, 1, 5));
        assertSame(tile(game, 5, 0), game.boardControl.focusedTile);

        // Clearing a filled cell leaves focus on it, and DEL on the now empty (5,0) steps back to
        // (4,0). On the filled (2,0), DEL only clears it: ".O." with focus kept there.
        type(game, 5, 0, "");
        assertEquals("OMPA.", letters(game, 0, 1, 5));
        assertSame(tile(game, 5, 0), game.boardControl.focusedTile);
        press(game, KeyEvent.KEYCODE_DEL);
        assertSame(tile(game, 4, 0), game.boardControl.focusedTile);

        tapCell(game, 2, 0);
        press(game, KeyEvent.KEYCODE_DEL);
        assertEquals(".O.", letters(game, 0, 0, 2));
        assertSame(tile(game, 2, 0), game.boardControl.focusedTile);
    }

    /** Slip: a letter key's up event wrote the letter again, into the next cell. */
    @Test
    public void aLetterKeyOfAKeyboardFillsOneCell() {
        GameActivity game = fromCard(main()).get();
        answer(R.id.popup_button_kanan);
        tapCell(game, 1, 0);
        press(game, KeyEvent.KEYCODE_O);
        press(game, KeyEvent.KEYCODE_M);
        assertEquals("OM..", letters(game, 0, 1, 4));
    }

    @Test
    public void theClueTabsListTheCluesAndOpenTheBoardOnTheTappedOne() {
        GameActivity game = fromCard(main()).get();
        answer(R.id.popup_button_kanan);
        TabLayout tabs = (TabLayout) game.findViewById(R.id.tab_layout);

        // Tab 1 lists the across clues and tab 2 the down clues. Each fragment is found by its
        // type in the fragment manager.
        tabs.getTabAt(1).select();
        idleFor(100);
        GridView across = (GridView) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameMendatarFragment).findFirst().get().getView().findViewById(R.id.grid_question);
        assertEquals(5, across.getChildCount());
        assertEquals("5", text(across.getChildAt(2), R.id.no_soal));
        assertEquals("Tempat tumbuh banyak pohon (5 kotak)", text(across.getChildAt(2), R.id.text_soal));
        // Child 2 is across clue 5, with its length appended. Tapping it returns to the board page
        // (item 0), focuses the word's first cell (5,4) and highlights up to (9,4).
        across.getChildAt(2).performClick();
        assertEquals(0, game.mViewPager.getCurrentItem());
        assertEquals("5 Tempat tumbuh banyak pohon", header(game));
        assertSame(tile(game, 5, 4), game.boardControl.focusedTile);
        assertEquals(ACTIVE, color(game, 9, 4));

        tabs.getTabAt(2).select();
        idleFor(100);
        GridView down = (GridView) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameMenurunFragment).findFirst().get().getView().findViewById(R.id.grid_question);
        assertEquals("8", text(down.getChildAt(4), R.id.no_soal));
        assertEquals("Hewan mitos bersisik penyembur api (4 kotak)", text(down.getChildAt(4), R.id.text_soal));
        // Down child 4 is clue 8. Tapping it focuses (12,7), and (12,10), the word's last cell,
        // turns ACTIVE.
        down.getChildAt(4).performClick();
        assertEquals(0, game.mViewPager.getCurrentItem());
        assertSame(tile(game, 12, 7), game.boardControl.focusedTile);
        assertEquals(ACTIVE, color(game, 12, 10));
    }

    @Test
    public void aCheckMarksWrongCellsCountsTrialsAndARightTimedAnswerIsSent() {
        GameActivity game = fromCard(main()).get();
        answer(R.id.popup_button_kiri);
        // Starting from the full solution, (10,7) gets a wrong letter and (0,2) is emptied. The
        // check marks both RED, leaves the correct (11,7) WHITE and saves a trial count of 1.
        fill(game, SOLVED_101);
        type(game, 10, 7, "x");
        type(game, 0, 2, "");

        game.findViewById(R.id.imageButton_submit).performClick();
        assertEquals("Cek Jawaban: Terdapat jawaban yang salah, silahkan perbaiki jawaban anda. [|KEMBALI]", popup());
        assertEquals(RED, color(game, 10, 7));
        assertEquals(RED, color(game, 0, 2));
        assertEquals(WHITE, color(game, 11, 7));
        assertEquals(1, saved("101").getTrial());
        answer(R.id.popup_button_kanan);

        // After both cells are corrected, a check from the menu reports success. Closing with
        // popup_back leaves the game open.
        type(game, 10, 7, "k");
        type(game, 0, 2, "t");
        menu(game, R.id.item_cek);
        assertEquals("Cek Jawaban: Selamat! Jawaban anda benar. [|KIRIM]", popup());
        assertEquals(WHITE, color(game, 10, 7));
        answer(R.id.popup_back);

        // Three checks were made in all (submit, menu, submit), so the sent extras carry trial 3
        // with the 30 s on the clock. The saved row is complete with a time of 30.
        tick(30);
        game.findViewById(R.id.imageButton_submit).performClick();
        assertEquals("Cek Jawaban: Selamat! Jawaban anda benar. [|KIRIM]", popup());
        answer(R.id.popup_button_kanan);
        TTSDBModel played = saved("101");
        assertTrue(played.isComplete());
        assertEquals(30, played.getTime_record());
        Bundle sent = shadowOf(game).getNextStartedActivity().getExtras();
        assertEquals("30 02 Juni 2025 101 3",
                sent.getInt("time") + " " + sent.getString("title") + " " + sent.getString("idtts") + " " + sent.getInt("trial"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theMenuSharesErasesRevealsAndOpensTheTutorial() {
        MainActivity main = main();
        ActivityController<GameActivity> controller = fromCard(main);
        GameActivity game = controller.get();
        answer(R.id.popup_button_kiri);
        type(game, 1, 0, "o");

        // Sharing shows the clue's length and text. The left button yields a Facebook toast, and
        // the right one reports that the Twitter app is missing.
        menu(game, R.id.item_sosmed);
        assertEquals("Bantuan Sosmed: Bagikan soal berikut: \n6 Kotak: Alat penunjuk arah mata angin [FACEBOOK|TWITTER]",
                popup());
        answer(R.id.popup_button_kiri);
        assertEquals("Facebook: Puzzle Harian - 6 Kotak: Alat penunjuk arah mata angin", ShadowToast.getTextOfLatestToast());
        menu(game, R.id.item_sosmed);
        answer(R.id.popup_button_kanan);
        assertEquals("Share failed: Twitter app not installed", ShadowToast.getTextOfLatestToast());

        tick(5);
        // In the erase popup the left button keeps the letters and the right one clears them,
        // while the clock keeps its 00:05.
        menu(game, R.id.item_hapus);
        answer(R.id.popup_button_kiri);
        assertEquals("O", tile(game, 1, 0).getLetter());
        menu(game, R.id.item_hapus);
        assertEquals("Hapus: Seluruh jawaban TTS ini akan dihapus tetapi waktu permainan tidak diulang [BATAL|HAPUS]", popup());
        answer(R.id.popup_button_kanan);
        assertEquals("", tile(game, 1, 0).getLetter());
        assertEquals("00:05", text(game, R.id.text_time));

        // The right button of Bantuan reveals every answer, hides the clock and submit, and saves
        // the mode as normal. For competition 102, Bantuan is refused and (1,1) stays empty.
        menu(game, R.id.item_bantuan);
        answer(R.id.popup_button_kanan);
        assertEquals("KOMPAS", letters(game, 0, 0, 5));
        assertEquals("MATA", letters(game, 10, 11, 14));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.text_time).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.imageButton_submit).getVisibility());
        assertEquals("normal", saved("101").getMode());

        menu(game, R.id.item_tutorial);
        Activity tutorial = TestSupport.follow(game);
        assertTrue(tutorial instanceof TutorialActivity);
        assertEquals("Cara Bermain", text(tutorial, R.id.toolbar_title));
        leave(controller);

        GameActivity competition = fromArsip(main, "102").get();
        menu(competition, R.id.item_bantuan);
        assertEquals("Bantuan: Pilihan bantuan tidak tersedia untuk TTS ini [|KEMBALI]", popup());
        assertEquals("", tile(competition, 1, 1).getLetter());
    }

    @Test
    public void progressComesBackAfterLeavingAndAfterTheProcessDiedAndASolvedPuzzleAsksToReplay() {
        MainActivity main = main();
        ActivityController<GameActivity> game = fromCard(main);
        answer(R.id.popup_button_kiri);
        tick(30);
        type(game.get(), 0, 0, "k");
        type(game.get(), 9, 4, "n");
        // Leaving saves the letters and the elapsed time. On reopening there is no mode popup, K
        // and N are back, and the clock resumes from 00:30.
        leave(game);

        game = fromCard(main);
        assertFalse(TestSupport.latestPopup().isShown());
        assertEquals("K", tile(game.get(), 0, 0).getLetter());
        assertEquals("N", tile(game.get(), 9, 4).getLetter());
        assertEquals("00:30", text(game.get(), R.id.text_time));
        tick(10);
        assertEquals("00:40", text(game.get(), R.id.text_time));

        game.pause().stop();
        // Simulates the process dying. The state bundle is saved, GameManager is restarted and a
        // new GameActivity is built from the bundle alone, with no intent. The letters and the
        // 00:40 clock must still come back.
        Bundle state = new Bundle();
        game.saveInstanceState(state);
        TestSupport.restartGameManager();
        game = Robolectric.buildActivity(GameActivity.class).create(state).start().restoreInstanceState(state)
                .postCreate(state).resume().visible();
        idleFor(100);
        assertEquals("K", tile(game.get(), 0, 0).getLetter());
        assertEquals("00:40", text(game.get(), R.id.text_time));
        tick(2);
        assertEquals("00:42", text(game.get(), R.id.text_time));

        // Solving and sending marks 101 complete, so the next open asks to replay. TIDAK keeps the
        // solved board with its cells disabled. YA clears the cells, resets the clock and the
        // saved completion, and asks for the mode again.
        fill(game.get(), SOLVED_101);
        game.get().findViewById(R.id.imageButton_submit).performClick();
        answer(R.id.popup_button_kanan);
        game.pause().stop().destroy();

        game = fromCard(main);
        assertEquals("Perhatian!: Anda telah menyelesaikan TTS ini sebelumnya, apakah anda ingin memainkan ulang TTS ini? [YA|TIDAK]",
                popup());
        assertEquals("MATA", letters(game.get(), 10, 11, 14));
        answer(R.id.popup_button_kanan);
        assertFalse(tile(game.get(), 11, 10).getChildAt(0).isEnabled());
        leave(game);

        game = fromCard(main);
        answer(R.id.popup_button_kiri);
        assertEquals("Mode Permainan: Pilih mode permainan yang akan anda mainkan [HITUNG WAKTU|TANPA WAKTU]", popup());
        assertEquals("......", letters(game.get(), 0, 0, 5));
        assertEquals("00:00", text(game.get(), R.id.text_time));
        assertFalse(saved("101").isComplete());
    }

    @Test
    public void theCluesAreReadFromTheSchemeAndTheAcrossAndDownLists() {
        // Clues come from game.soalTTS in number order, each with its column, row, answer and
        // text. For example, across 5 starts at column 5, row 4 with HUTAN.
        GameActivity game = fromCard(main()).get();
        assertEquals("1 0,0 KOMPAS Alat penunjuk arah mata angin|4 0,3 AKSI Tindakan; gerakan|5 5,4 HUTAN Tempat tumbuh banyak pohon"
                        + "|7 9,7 IKAN Hewan air yang bernapas dengan insang|9 11,10 MATA Indra penglihat",
                clues(game.soalTTS.soalMendatar, Soal.TipeSoal.mendatar));
        assertEquals("1 0,0 KOTA Lawan kata desa|2 3,0 PADI Tanaman penghasil beras|3 5,0 SAWAH Lahan basah tempat menanam padi"
                        + "|6 9,4 NASI Beras yang sudah ditanak|8 12,7 NAGA Hewan mitos bersisik penyembur api",
                clues(game.soalTTS.soalMenurun, Soal.TipeSoal.menurun));
    }

    /**
     * Joins each clue as "number column,row answer question", with "|" between clues. It also
     * asserts that every entry carries the expected type.
     */
    private static String clues(List<Soal> list, Soal.TipeSoal type) {
        String s = "";
        for (Soal soal : list) {
            assertSame(type, soal.tipeSoal);
            s += (s.isEmpty() ? "" : "|") + soal.Number + " " + soal.Column + "," + soal.Row + " " + soal.Answer + " " + soal.Question;
        }
        return s;
    }

    @Test
    public void theRecordKeepsOneStringPerColumnAndLoadsBackIntoTheCells() {
        MainActivity main = main();
        ActivityController<GameActivity> game = fromCard(main);
        answer(R.id.popup_button_kiri);
        type(game.get(), 0, 0, "k");
        type(game.get(), 3, 2, "d");
        type(game.get(), 12, 9, "g");
        type(game.get(), 12, 9, "");
        type(game.get(), 14, 10, "a");
        type(game.get(), 5, 0, " "); // a space keeps the cell empty: "-"
        leave(game);
        String dashes = "---------------";
        String[] columns = {"K" + dashes.substring(1), dashes, dashes, "--D" + dashes.substring(3), dashes, dashes, dashes,
                dashes, dashes, dashes, dashes, dashes, dashes, dashes, "----------A----"};
        assertEquals("{\"record\":[\"" + String.join("\",\"", columns) + "\"]}", saved("101").getJawaban());

        // A record written straight to the database loads the other way. Column 0 "KOTA" fills
        // (0,0) to (0,3), and N at index 4 of column 9 fills (9,4). The earlier D and A no longer
        // appear in the cells checked.
        TTSDBModel entry = saved("101");
        columns = new String[] {"KOTA" + dashes.substring(4), dashes, dashes, dashes, dashes, dashes, dashes, dashes,
                dashes, "----N" + dashes.substring(5), dashes, dashes, dashes, dashes, dashes};
        entry.setJawaban("{\"record\":[\"" + String.join("\",\"", columns) + "\"]}");
        entry.save();
        game = fromCard(main);
        assertEquals("KOTA", tile(game.get(), 0, 0).getLetter() + tile(game.get(), 0, 1).getLetter()
                + tile(game.get(), 0, 2).getLetter() + tile(game.get(), 0, 3).getLetter());
        assertEquals("N", tile(game.get(), 9, 4).getLetter());
        assertEquals("....N", letters(game.get(), 4, 5, 9));
        assertEquals("K.....", letters(game.get(), 0, 0, 5));
    }

    /** Slip: replaying a puzzle solved in untimed mode and choosing HITUNG WAKTU left the timer dead. */
    @Test
    public void replayingASolvedUntimedPuzzleInTimedModeRunsTheTimer() {
        // The first open chooses untimed mode, then the entry is marked complete, so reopening
        // asks to replay. YA and then HITUNG WAKTU, the left button both times, must leave a
        // running clock and show submit.
        MainActivity main = main();
        ActivityController<GameActivity> game = fromCard(main);
        answer(R.id.popup_button_kanan);
        leave(game);
        TTSDBModel entry = saved("101");
        entry.setComplete(true); // as after solving it in time mode, then taking Bantuan
        entry.save();

        game = fromCard(main);
        answer(R.id.popup_button_kiri);
        answer(R.id.popup_button_kiri);
        tick(5);
        assertEquals("00:05", text(game.get(), R.id.text_time));
        assertTrue(shown(R.id.text_time, game.get()));
        assertTrue(shown(R.id.image_time, game.get()));
        assertTrue(shown(R.id.imageButton_submit, game.get()));
    }

    /** Slip: letters typed before any mode was chosen were not loaded, then lost at the next pause. */
    @Test
    public void lettersTypedBeforeAModeIsChosenAreKept() {
        // onBackPressed closes the mode popup without leaving the game. The N typed then survives
        // leaving: the popup appears again on the next open, and the saved record has N at index 4
        // of column 9, so it contains "----N".
        MainActivity main = main();
        ActivityController<GameActivity> game = fromCard(main);
        game.get().onBackPressed();
        assertFalse(TestSupport.latestPopup().isShown());
        type(game.get(), 9, 4, "n");
        leave(game);

        game = fromCard(main);
        assertTrue(TestSupport.latestPopup().isShown());
        assertEquals("N", tile(game.get(), 9, 4).getLetter());
        game.get().onBackPressed();
        leave(game);
        assertTrue(saved("101").getJawaban().contains("----N"));
    }
}

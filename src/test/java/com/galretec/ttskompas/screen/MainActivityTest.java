/*
 * Robolectric tests for MainActivity's five tabs (Terbaru, Terpopuler, Terunduh, Arsip, Premium),
 * their paged puzzle lists, the notification button and badge, the voucher box and logout, each
 * run against a fresh StandInServer with ads off. openMain and startMain reach the screen from
 * HomeActivity and wait until all four loading flags are clear; startMain also returns the
 * controller so a test can stop and restart the activity during a load. Tests read the activity's
 * lists and flags directly and reach each grid through the pager adapter's fragment fields.
 * scrollUntil keeps selecting a grid's last item to ask for the next page while it polls a
 * condition.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.utility.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The stand-in's regular puzzles, by download count and by date. */
    public static final String POPULAR = "102,103,105,101,104,106", LATEST = "101,102,103,104,105,106";

    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.showAd(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start to MainActivity, with its first pages loaded. */
    public static MainActivity openMain() {
        MainActivity main = TestSupport.openMain();
        // Only when all four loading flags are false are the first pages of Terbaru, Terpopuler,
        // Arsip and Premium settled.
        idleUntil(() -> !main.progressBar_terbaru_show && !main.progressBar_terpopuler_show
                && !main.progressBar_arsip_show && !main.progressBar_premium_show);
        return main;
    }

    /** As openMain, with the controller that can stop or destroy MainActivity, as leaving it does. */
    public static ActivityController<MainActivity> startMain() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.button_start).performClick();
        // Built from the intent Home started, so the returned controller drives this very
        // activity's lifecycle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idleUntil(() -> !main.get().progressBar_terbaru_show && !main.get().progressBar_terpopuler_show
                && !main.get().progressBar_arsip_show && !main.get().progressBar_premium_show);
        return main;
    }

    public static void showTab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Switching without animation and idling briefly lets the chosen tab become the one the
        // buttons act on.
        idleFor(50);
    }

    public static GridView grid(Fragment tab) {
        // The fragment's view exists only once the pager has created that tab.
        return (GridView) tab.getView().findViewById(R.id.section_list);
    }

    public static String ids(List<TTSModel> list) {
        // The separator is added before every id but the first; an empty list gives "".
        StringBuilder ids = new StringBuilder();
        for (TTSModel puzzle : list)
            ids.append(ids.length() == 0 ? "" : ",").append(puzzle.getID());
        return ids.toString();
    }

    public static int resourceOf(View image) {
        // The resource id the image's drawable was created from, which is how the tests tell the
        // icons apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the grid to its end, as a user would again and again, until done holds. */
    static void scrollUntil(Supplier<GridView> grid, BooleanSupplier done) {
        idleUntil(() -> {
            // The condition is checked before each scroll, so nothing more is asked for once it
            // holds.
            if (done.getAsBoolean())
                return true;
            // Selecting the last item is what makes the tab ask for its next page.
            grid.get().setSelection(grid.get().getCount() - 1);
            return false;
        });
    }

    /** Sends a code from the Premium tab's voucher box and waits for the reply's popup. */
    static void sendVoucher(MainActivity main, String code) {
        showTab(main, 4);
        main.textKode.setText(code);
        main.findViewById(R.id.voucher_kirim).performClick();
        // The bar is shown at once on the click, which proves the request was sent before the
        // wait.
        assertEquals(View.VISIBLE, main.progressBar_main.getVisibility());
        idleUntil(() -> main.progressBar_main.getVisibility() == View.GONE);
    }

    @Test
    public void theStartReachesMainWithTheStandInsPuzzlesListed() {
        MainActivity main = openMain();

        // Terbaru holds only the newest puzzle, 101.
        assertEquals("101", ids(main.listTTSTerbaru));
        assertEquals(POPULAR, ids(main.listTTSTerpopuler));
        assertEquals(LATEST, ids(main.listTTSArsip));
        assertEquals(6, grid(main.mSectionsPagerAdapter.terpopulerFragment).getCount());
    }

    @Test
    public void withTheServerDownEachListStopsLoadingSoThatARefreshTriesAgain() {
        TestSupport.storedLogin(app, "budi@example.com");
        // With no server every first load fails, and a new server is started once the screen is
        // up.
        server.stop(); // refused: each list fails with no body
        MainActivity main = openMain();
        server = TestSupport.startServer();
        showTab(main, 1);
        // On tab 1 the notification button reloads Terpopuler, so the failed list can be filled
        // again.
        main.findViewById(R.id.button_notification).performClick();
        idleUntil(() -> !main.listTTSTerpopuler.isEmpty());
    }

    @Test
    public void theTabsAndTheNewestPuzzleAsOneCard() {
        MainActivity main = openMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        String[] titles = {"Terbaru", "Terpopuler", "Terunduh", "Arsip", "Premium"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        View card = main.mSectionsPagerAdapter.terbaruFragment.getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.container_root).getVisibility());
        // The card shows the newest puzzle's title, download count, three level counts and
        // description.
        assertEquals("02 Juni 2025", text(card, R.id.title));
        assertEquals("12", text(card, R.id.terbaru_download));
        assertEquals("9", text(card, R.id.terbaru_mudah));
        assertEquals("14", text(card, R.id.terbaru_sedang));
        assertEquals("4", text(card, R.id.terbaru_sulit));
        assertEquals("TTS edisi awal Juni", text(card, R.id.no));
        // The large download icon shows the puzzle has not been downloaded.
        assertEquals(R.drawable.ico_download_large, resourceOf(card.findViewById(R.id.imageView1)));
    }

    @Test
    public void terpopulerPagesOnFromTheCountHeldAndAnEmptyPageStopsIt() {
        MainActivity main = openMain();
        // first page: from 0, up to 10
        assertEquals(POPULAR, ids(main.listTTSTerpopuler));
        assertFalse(main.loadingTerpopuler);

        // reloaded from the start, pages of 5: from 0, then from the 5 held
        showTab(main, 1);
        main.buttonNotification.performClick();
        // The reload empties the list before its first page arrives.
        assertTrue(main.listTTSTerpopuler.isEmpty());
        Supplier<GridView> grid = () -> grid(main.mSectionsPagerAdapter.terpopulerFragment);
        // Traced: the reload's first page gives 5 puzzles, and scrolling asks from 5 for the
        // sixth, giving 6.
        scrollUntil(grid, () -> main.listTTSTerpopuler.size() == 6 && !main.progressBar_terpopuler_show);
        assertEquals(POPULAR, ids(main.listTTSTerpopuler));
        assertEquals(6, grid.get().getCount());

        // the page from 6 is empty: paging stops
        scrollUntil(grid, () -> main.loadingTerpopuler && !main.progressBar_terpopuler_show);
        assertEquals(POPULAR, ids(main.listTTSTerpopuler));
        // loadingTerpopuler left true after an empty page is what stops further scrolling from
        // asking again.
        assertTrue(main.loadingTerpopuler);
    }

    @Test
    public void aPageAnsweredWhileTheUserIsAwayShowsWhenHeComesBack() {
        ActivityController<MainActivity> screen = startMain();
        MainActivity main = screen.get();
        showTab(main, 1);
        main.buttonNotification.performClick();
        // The reload is started, then the activity is stopped before its reply arrives.
        screen.pause().stop();
        idleUntil(() -> !main.progressBar_terpopuler_show);
        screen.restart().resume();
        // The reload's first page of 5 is shown after the restart even though it arrived while the
        // activity was stopped.
        assertEquals(5, grid(main.mSectionsPagerAdapter.terpopulerFragment).getCount());
        assertFalse(main.loadingTerpopuler);   // scrolling pages on
    }

    @Test
    public void arsipAndPremiumPageOnFromTheCountPlusOne() {
        TestSupport.storedLogin(app, "budi@example.com");
        server.addVoucherCode("PREM-1");
        MainActivity main = openMain();
        assertEquals(LATEST, ids(main.listTTSArsip));

        // Arsip reloaded: 5 from 1, then 5 from 5 + 1
        showTab(main, 3);
        main.buttonNotification.performClick();
        Supplier<GridView> arsip = () -> grid(main.mSectionsPagerAdapter.arsipFragment);
        // Arsip counts from 1: the first page covers 1 to 5, the next starts at 6 and brings the
        // sixth, and the one from 7 is empty and stops paging.
        scrollUntil(arsip, () -> main.listTTSArsip.size() >= 6 && !main.progressBar_arsip_show);
        scrollUntil(arsip, () -> main.loadingArsip && !main.progressBar_arsip_show);
        assertEquals(LATEST, ids(main.listTTSArsip));

        // Premium after the voucher: 5 from 1, then 5 from 1 + 1
        sendVoucher(main, "PREM-1");
        // The right button on the voucher popup loads Premium.
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        Supplier<GridView> premium = () -> grid(main.mSectionsPagerAdapter.premiumFragment);
        // Premium holds one puzzle: the page from 1 gives it, and the page from 2 is empty and
        // stops paging.
        scrollUntil(premium, () -> main.loadingPremium && !main.progressBar_premium_show
                && !main.listTTSPremium.isEmpty());
        assertEquals("201", ids(main.listTTSPremium));
    }

    @Test
    public void premiumKeepsItsFirstPageWhenTheUserComesBack() {
        TestSupport.storedLogin(app, "budi@example.com");
        server.addVoucherCode("PREM-41");
        ActivityController<MainActivity> screen = startMain();
        MainActivity main = screen.get();
        sendVoucher(main, "PREM-41");
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        idleUntil(() -> !main.listTTSPremium.isEmpty() && !main.progressBar_premium_show);
        // Leaving Premium and then stopping and restarting the activity must neither clear nor
        // repeat its first page.
        showTab(main, 0);
        screen.pause().stop().restart().resume();
        idleFor(1000);
        // After a second of idling the list is still just 201.
        assertEquals("201", ids(main.listTTSPremium));
    }

    @Test
    public void theNotificationButtonActsOnTheTabShownAndTheBadgeCountsUnread() {
        GlobalVariable.saveDeviceId(app, "device-1");
        MainActivity none = openMain();
        View badge = none.findViewById(R.id.container_notification_badges);
        // With no pushed messages the badge is hidden.
        idleUntil(() -> badge.getVisibility() == View.GONE);

        server.pushMessage("device-1", "TTS baru", "Sudah terbit", "tts_soal", "101");
        server.pushMessage("device-1", "Hadiah", "Ada hadiah", "tts_soal", "102");
        MainActivity main = openMain();
        idleUntil(() -> main.findViewById(R.id.container_notification_badges).getVisibility() == View.VISIBLE);
        // The badge counts the two unread messages sent to this device.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.txt_notification_count));

        // On tab 0 the button opens the notification screen instead of reloading a list.
        main.buttonNotification.performClick();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Arsip: a reload while one runs is ignored
        showTab(main, 3);
        main.buttonNotification.performClick();
        List<TTSModel> reloading = main.listTTSArsip;
        // A second click while Arsip reloads is ignored, so the list object stays the same.
        main.buttonNotification.performClick();
        assertSame(reloading, main.listTTSArsip);
        idleUntil(() -> !main.progressBar_arsip_show);

        // Terunduh: the database read again (a puzzle stored by another screen)
        TTSModel puzzle = main.listTTSTerbaru.get(0);
        // The puzzle and a database entry pointing to it are saved straight to the database, as if
        // another screen had downloaded it.
        puzzle.save();
        TTSDBModel entry = new TTSDBModel();
        entry.setID(puzzle.getID());
        entry.setDetail(puzzle);
        entry.save();
        showTab(main, 2);
        // Terunduh does not notice the new entry by itself.
        assertTrue(main.listTTSTerunduh.isEmpty());
        main.buttonNotification.performClick();
        idleFor(50);
        // On tab 2 the button reads the database again, and the saved puzzle appears.
        assertEquals("101", ids(main.listTTSTerunduh));
        assertEquals(1, grid(main.mSectionsPagerAdapter.terunduhFragment).getCount());
    }

    @Test
    public void premiumListsWhatAVoucherUnlocksForTheUser() {
        MainActivity out = openMain();
        assertFalse(out.progressBar_premium_show);
        // Logged out, Premium is neither loaded nor loading.
        assertTrue(out.listTTSPremium.isEmpty());

        TestSupport.storedLogin(app, "budi@example.com");
        server.addVoucherCode("KOMPAS-PREMIUM");
        MainActivity main = openMain();
        // Logged in without a voucher, Premium stays empty.
        assertTrue(main.listTTSPremium.isEmpty());

        // The code was added in capitals and is sent in lower case; it is still accepted.
        sendVoucher(main, "kompas-premium");
        assertTrue(text(latestPopup(), R.id.textContent).startsWith("Kode voucher berhasil digunakan"));
        // A used code is cleared from the box.
        assertEquals("", main.textKode.getText().toString());

        latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        // A child count of 1 means the grid has laid out its row, so getChildAt below finds it.
        idleUntil(() -> !main.listTTSPremium.isEmpty() && !main.progressBar_premium_show
                && grid(main.mSectionsPagerAdapter.premiumFragment).getChildCount() == 1);
        View row = grid(main.mSectionsPagerAdapter.premiumFragment).getChildAt(0);
        assertEquals("TTS Premium Budaya Nusantara", text(row, R.id.title));
        assertEquals(R.drawable.ico_board_download_premium, resourceOf(row.findViewById(R.id.imageView1)));

        // its icon downloads it into Terunduh, then opens the game, as the row does
        row.findViewById(R.id.imageView1).performClick();
        // The first click on the icon downloads the puzzle into Terunduh without starting any
        // screen.
        idleUntil(() -> ids(main.listTTSTerunduh).equals("201") && main.progressBar_main.getVisibility() == View.GONE);
        // Once downloaded the icon turns into the premium play icon.
        assertEquals(R.drawable.ico_board_play_premium, resourceOf(row.findViewById(R.id.imageView1)));
        assertNull(shadowOf(main).getNextStartedActivity());
        row.findViewById(R.id.imageView1).performClick();
        // The second click opens the game.
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVoucherBoxAnswersEachCase() {
        MainActivity out = openMain();
        showTab(out, 4);
        out.textKode.setText("KODE");
        out.findViewById(R.id.voucher_kirim).performClick();
        assertEquals("Silahkan login terlebih dahulu", text(latestPopup(), R.id.textContent));
        assertEquals("CANCEL", text(latestPopup(), R.id.popup_button_kiri));
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        // The right button of the "login first" popup opens the login screen.
        LoginActivity2 login = TestSupport.follow(out);
        assertFalse(login.isFinishing());

        TestSupport.storedLogin(app, "budi@example.com");
        MainActivity main = openMain();
        showTab(main, 4);
        // Sending with an empty box is answered locally with a request for the code.
        main.findViewById(R.id.voucher_kirim).performClick();
        assertEquals("Silahkan masukan kode anda", text(latestPopup(), R.id.textContent));
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();

        sendVoucher(main, "TIDAK-ADA");
        assertEquals("Kode voucher tidak valid", text(latestPopup(), R.id.textContent));
        // An invalid code stays in the box so it can be corrected.
        assertEquals("TIDAK-ADA", main.textKode.getText().toString());
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();

        server.failAll(true);
        sendVoucher(main, "TIDAK-ADA");
        // A failed request has its own popup text.
        assertEquals("submit gagal", text(latestPopup(), R.id.textContent));
    }

    @Test
    public void logoutFromTheToolbarOrTheDrawerAsksFirst() {
        TestSupport.storedLogin(app, "budi@example.com");
        server.addVoucherCode("PREM-8");
        MainActivity main = openMain();
        sendVoucher(main, "PREM-8");
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        idleUntil(() -> !main.listTTSPremium.isEmpty());
        // Logged in, the toolbar button shows the logout icon.
        assertEquals(R.drawable.ic_action_ico_logout, resourceOf(main.buttonLogout));

        main.buttonLogout.performClick();
        assertEquals("Apakah anda ingin log out?", text(latestPopup(), R.id.textContent));
        latestPopup().findViewById(R.id.popup_button_kanan).performClick();   // TIDAK
        // Answering no closes the popup and keeps the login.
        assertFalse(main.popupWindow.isShowing());
        assertTrue(GameManager.getInstance(app).isLogin());

        main.findViewById(R.id.menu_drawer_logout).performClick();
        // Kept to check below that logout empties this same list rather than replacing it.
        List<TTSModel> premium = main.listTTSPremium;
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();    // YA
        // Answering yes logs out at once and clears the user id.
        assertFalse(GameManager.getInstance(app).isLogin());
        assertEquals("", GameManager.getInstance(app).getIdUser());
        // A fresh GameManager confirms the logout was saved.
        TestSupport.restartGameManager();
        assertFalse(GameManager.getInstance(app).isLogin());
        assertEquals(R.drawable.ic_ico_login, resourceOf(main.buttonLogout));
        // The toolbar icon, the drawer header and the logout entry all return to their logged-out
        // state.
        assertEquals("Kompas ID", text(main.getWindow().getDecorView(), R.id.header_text));
        assertEquals(View.GONE, main.findViewById(R.id.container_menu_keluar).getVisibility());
        assertTrue(premium.isEmpty());
        assertSame(premium, main.listTTSPremium);
        idleFor(50);
        // After a short idle the Premium grid shows no rows.
        assertEquals(0, grid(main.mSectionsPagerAdapter.premiumFragment).getCount());
        assertFalse(main.popupWindow.isShowing());
    }
}

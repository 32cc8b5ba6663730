/*
 * Robolectric tests of the gift screen reached from the main screen's drawer, run against a local
 * server that setUp starts and tearDown stops around each test. Each test logs in, opens
 * MainActivity, clicks the drawer's Hadiah entry and follows the started activity, then polls with
 * idleUntil because lists, balances and snackbars fill in only after background requests answer.
 * The static helpers find a tab's fragment view, its RecyclerView once it holds an expected row
 * count, a scrolled-in row, and its texts, colours and snackbar, so the tests read as screen
 * checks. The tests cover the point balance and redeem buttons, the confirm popup, the competition
 * gifts tab, and failed requests.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.ApiPostGifts;
import com.galretec.ttskompas.fragment.HadiahKompetisiFragment;
import com.galretec.ttskompas.fragment.TukarPoinFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HadiahActivity2Test {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start, logged in: Home, MainActivity, the drawer's "Hadiah". */
    static HadiahActivity2 openHadiah(String email) {
        // The stored login must exist before MainActivity opens, or the screen would load without
        // this email.
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), email);
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_hadiah).performClick();
        return TestSupport.follow(main);
    }

    /** The competition puzzle's gift, claimed by the app's own call, as its submit screen does. */
    static void claimGift(String email) {
        boolean[] done = {false};
        // The request is built and sent like the submit screen's; the one-element array lets the
        // anonymous callback set a flag that the waiting lambda can read.
        new ApiPostGifts(RuntimeEnvironment.getApplication(), email, "102") {
            @Override
            public void onFinishRequest(boolean success, String response) {
                done[0] = success;
            }
        }.executeAjax();
        // done turns true only on a successful reply, so the wait ends only once the server has
        // recorded the gift.
        idleUntil(() -> done[0]);
    }

    /** The view of the tab shown by a fragment of the given type. */
    static View page(AppCompatActivity activity, Class<? extends Fragment> tab) {
        // Returns the first fragment of the type that already has a view, and null while that
        // tab's view has not been created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null)
                return f.getView();
        return null;
    }

    /** The list of that tab, once it holds the given number of items. */
    static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> tab, int rows) {
        // The null check comes first so the adapter is read only once the page exists; the wait
        // ends only at the exact row count, so a list still empty from loading is not taken.
        idleUntil(() -> page(activity, tab) != null
                && ((RecyclerView) page(activity, tab).findViewById(R.id.recyclerview)).getAdapter().getItemCount() == rows);
        return (RecyclerView) page(activity, tab).findViewById(R.id.recyclerview);
    }

    /** The row of the item at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A holder exists for the position only after the list has laid out the scrolled-to row.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean grey(View view) {
        // False for any background that is not a plain ColorDrawable, so only the flat grey colour
        // counts as greyed.
        return view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor()
                == ContextCompat.getColor(view.getContext(), R.color.abumuda_kompas);
    }

    static String snackbar(AppCompatActivity activity) {
        TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        // Null means no snackbar is showing, which the tests use both to wait for one and to check
        // that none appeared.
        return text == null ? null : text.getText().toString();
    }

    private static String balance(AppCompatActivity activity) {
        View page = page(activity, TukarPoinFragment.class);
        // Null while the TukarPoinFragment page has no view; an empty string means the page exists
        // but no balance arrived.
        return page == null ? null : text(page, R.id.txt_poin);
    }

    private static boolean popupShowing() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
    }

    @Test
    public void tukarPoinShowsTheBalanceAndTheItemsWithTheRepliesButtons() {
        HadiahActivity2 hadiah = openHadiah("budi@example.com");
        RecyclerView list = list(hadiah, TukarPoinFragment.class, 3);
        assertEquals("Daftar Hadiah", text(hadiah.findViewById(R.id.toolbar), R.id.toolbar_title));
        assertEquals("150", balance(hadiah));

        View first = row(list, 0);
        assertEquals("Voucher Pulsa 10 Ribu", text(first, R.id.txt_gift_name));
        assertEquals("Pulsa semua operator senilai Rp10.000", text(first, R.id.txt_gift_desc));
        assertEquals("50", text(first, R.id.txt_poin));
        assertEquals("TUKAR", text(first, R.id.btn_tukar_poin));
        assertFalse(grey(first.findViewById(R.id.btn_tukar_poin)));
        // The image loads after the row is bound, so the test waits until it is a bitmap rather
        // than checking at once.
        idleUntil(() -> ((ImageView) first.findViewById(R.id.img_item_hadiah)).getDrawable() instanceof BitmapDrawable);
        assertEquals("TUKAR", text(row(list, 1), R.id.btn_tukar_poin));

        // 500 points are more than the balance: grey, and a tap asks nothing.
        View tooDear = row(list, 2);
        assertEquals("Tas Kanvas", text(tooDear, R.id.txt_gift_name));
        assertEquals("POINT KURANG", text(tooDear, R.id.btn_tukar_poin));
        assertTrue(grey(tooDear.findViewById(R.id.btn_tukar_poin)));
        tooDear.findViewById(R.id.btn_tukar_poin).performClick();
        // No popup means the greyed button asked for no confirmation.
        assertNull(latestPopup());
    }

    @Test
    public void tukarAsksAndYaRedeemsShowingTheMessagesAndTheNewBalance() {
        HadiahActivity2 hadiah = openHadiah("budi@example.com");
        RecyclerView list = list(hadiah, TukarPoinFragment.class, 3);

        row(list, 0).findViewById(R.id.btn_tukar_poin).performClick();
        View popup = latestPopup();
        assertEquals("Tukar Poin", text(popup, R.id.textTitle1) + text(popup, R.id.textTitle2));
        assertEquals("Apakah Anda yakin menukar Voucher Pulsa 10 Ribu dengan 50 Poin Anda?", text(popup, R.id.textContent));
        // popup_button_kanan closes the popup without redeeming, so after a pause the balance is
        // still 150.
        popup.findViewById(R.id.popup_button_kanan).performClick();
        assertFalse(popupShowing());
        idleFor(300);
        assertEquals("150", balance(hadiah));

        row(list, 0).findViewById(R.id.btn_tukar_poin).performClick();
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        assertFalse(popupShowing());
        idleUntil(() -> snackbar(hadiah) != null);
        assertEquals("Penukaran Voucher Pulsa 10 Ribu berhasil. Sisa poin anda 100.", snackbar(hadiah));
        // The snackbar text sits two levels below the bar whose background carries the colour.
        View bar = (View) hadiah.findViewById(R.id.snackbar_text).getParent().getParent();
        assertEquals(ContextCompat.getColor(hadiah, R.color.green_kompas), ((ColorDrawable) bar.getBackground()).getColor());

        // The new balance arrives after the snackbar, so it is polled: 150 less the 50-point
        // voucher leaves 100.
        idleUntil(() -> "100".equals(balance(hadiah)));
        // The list is looked up again and waited on for three rows; 100 points no longer cover row
        // 1, which was TUKAR at 150.
        assertEquals("POINT KURANG", text(row(list(hadiah, TukarPoinFragment.class, 3), 1), R.id.btn_tukar_poin));
    }

    @Test
    public void aRedeemAnsweredAfterTheScreenClosedDoesNotRebuildIt() {
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_hadiah).performClick();
        // Building the activity through its controller from the started intent lets the test drive
        // its lifecycle by hand.
        ActivityController<HadiahActivity2> screen = Robolectric.buildActivity(HadiahActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup();
        row(list(screen.get(), TukarPoinFragment.class, 3), 0).findViewById(R.id.btn_tukar_poin).performClick();
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        // The screen is destroyed while the redeem request is still waiting for its reply.
        screen.pause().stop().destroy();
        // The reply still posts its snackbar on the destroyed activity; the test asserts nothing,
        // so it passes as long as handling the late reply throws nothing.
        idleUntil(() -> snackbar(screen.get()) != null);
        idleFor(100);
    }

    @Test
    public void hadiahKompetisiListsTheGiftsHeldEachWithItsDetail() {
        // Claiming first gives the account one competition gift, so the second tab lists one row.
        claimGift("budi@example.com");
        HadiahActivity2 hadiah = openHadiah("budi@example.com");
        ((TabLayout) hadiah.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = list(hadiah, HadiahKompetisiFragment.class, 1);

        View gift = row(list, 0);
        assertEquals("Voucher Belanja Rp100.000", text(gift, R.id.txt_gift_name));
        assertTrue(text(gift, R.id.txt_gift_desc).startsWith("Berlaku di gerai mitra."));
        assertEquals("DETAIL", text(gift, R.id.btn_detail));
        gift.findViewById(R.id.btn_detail).performClick();
        HadiahDetailActivity detail = TestSupport.follow(hadiah);
        // The default 0 makes a missing extra fail, so the detail screen must receive this gift's
        // id.
        assertEquals(1001L, detail.getIntent().getLongExtra("giftId", 0));
    }

    @Test
    public void failedRequestsShowNothingAndChangeNothing() {
        // With every request failing, the screen should show an empty balance and two empty lists
        // rather than old or made-up data.
        server.failAll(true);
        HadiahActivity2 failed = openHadiah("budi@example.com");
        idleFor(500);
        // Empty, not null, so the page was built but no balance was filled in.
        assertEquals("", balance(failed));
        assertEquals(0, list(failed, TukarPoinFragment.class, 0).getChildCount());
        assertEquals(0, list(failed, HadiahKompetisiFragment.class, 0).getChildCount());

        server.failAll(false);
        HadiahActivity2 hadiah = openHadiah("budi@example.com");
        row(list(hadiah, TukarPoinFragment.class, 3), 0).findViewById(R.id.btn_tukar_poin).performClick();
        // Failure is switched on after the popup opens, so only the redeem call fails.
        server.failAll(true);
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        idleFor(500);
        assertFalse(popupShowing());
        assertNull(snackbar(hadiah));
        // The failed redeem closes the popup but shows no snackbar and leaves the balance at 150.
        assertEquals("150", balance(hadiah));
    }
}

/*
 * Opens the point-redeem list from a MainActivity drawer entry that is hidden but still clickable,
 * after a stored login. The test checks the rows the server returns, including one that cannot be
 * afforded. It then checks that a row's button opens a confirmation popup naming the reward and
 * its cost, and that the left popup button closes it.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.row;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {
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
    public void theHiddenRedeemEntryOpensTheListAndItsConfirmation() {
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        MainActivity main = TestSupport.openMain();
        View entry = main.findViewById(R.id.menu_drawer_redeem_poin);
        // The entry is GONE, yet performClick still runs its listener, so the hidden entry stays
        // wired to RedeemActivity.
        assertEquals(View.GONE, entry.getVisibility());
        entry.performClick();
        RedeemActivity redeem = TestSupport.follow(main);

        RecyclerView list = (RecyclerView) redeem.findViewById(R.id.recyclerview);
        // The server returns three rewards, and the rows fill in asynchronously.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 0);
        assertEquals("Voucher Pulsa 10 Ribu", text(first, R.id.title));
        assertEquals("Pulsa semua operator senilai Rp10.000", text(first, R.id.description));
        assertEquals("50 poin", text(first, R.id.point));
        assertEquals("Tukarkan", text(first, R.id.button));
        // The third reward's button reads "Tidak Cukup" instead of "Tukarkan", which depends on
        // the user's points against its cost.
        assertEquals("Tidak Cukup", text(row(list, 2), R.id.button));

        first.findViewById(R.id.button).performClick();
        View popup = latestPopup();
        // The popup title is split across two views, so both are joined before comparing.
        assertEquals("Tukar Poin", text(popup, R.id.textTitle1) + text(popup, R.id.textTitle2));
        assertEquals("Apakah anda ingin mendapatkan Voucher Pulsa 10 Ribu dengan menukarkan 50 poin?",
                text(popup, R.id.textContent));
        // The left popup button dismisses the popup without redeeming, so the latest popup window
        // is no longer showing.
        popup.findViewById(R.id.popup_button_kiri).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}

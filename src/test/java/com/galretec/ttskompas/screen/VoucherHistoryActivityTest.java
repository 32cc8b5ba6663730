/*
 * Checks VoucherHistoryActivity, which lists the logged-in user's redeemed voucher codes. redeem
 * posts a code for any user through PostVoucher and waits for the reply, so history can be built
 * per user. The first test opens the empty list from MainActivity's drawer, redeems codes for two
 * users, and expects only the logged-in user's code. It also expects the code's date, which comes
 * from the server's fixed clock. The second test checks that a logged-out user gets a message with
 * no rows, and that a failed load is reported with the progress bar hidden.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.PostVoucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoucherHistoryActivityTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.showAd(false);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * The flag lives in a one-element array because the anonymous class can only use effectively
     * final locals. The outcome is ignored, and the reply only ends the wait.
     */
    private void redeem(String user, String code) {
        final boolean[] done = {false};
        PostVoucher postVoucher = new PostVoucher(context) {
            @Override
            public void onFinishAjax(boolean success, String result) {
                done[0] = true;
            }
        };
        // getData sets the user and code, and it must run before executeAjax sends the request.
        postVoucher.getData(user, code);
        postVoucher.executeAjax();
        idleUntil(() -> done[0]);
    }

    @Test
    public void theDrawersDaftarVoucherListsTheUsersCodes() {
        TestSupport.storedLogin(context, "budi@example.com");
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_daftar_voucher).performClick();
        VoucherHistoryActivity empty = TestSupport.follow(main);
        // A hidden progress bar marks the end of the load, after which the empty list can be
        // counted.
        idleUntil(() -> empty.findViewById(R.id.progressBar_voucher_list).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) empty.findViewById(R.id.voucher_list)).getAdapter().getCount());

        // The redeem date comes from this clock, so the row's date is fixed for the assertion
        // below.
        server.setClock(Clock.fixed(Instant.parse("2025-06-03T10:00:00Z"), ZoneOffset.UTC));
        server.addVoucherCode("HEMAT25");
        server.addVoucherCode("LAIN7");
        redeem("budi@example.com", "hemat25");
        // This code belongs to another user, so the history below holds one row, not two.
        redeem("sari@example.com", "lain7");
        main.findViewById(R.id.menu_drawer_daftar_voucher).performClick();
        VoucherHistoryActivity history = TestSupport.follow(main);
        ListView list = (ListView) history.findViewById(R.id.voucher_list);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // Idling lets the ListView lay out its row before getChildAt(0) is read.
        idleFor(100);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("HEMAT25", ((TextView) row.findViewById(R.id.voucher_code)).getText().toString());
        assertEquals("2025-06-03", ((TextView) row.findViewById(R.id.voucher_date)).getText().toString());
        assertEquals("premium", ((TextView) row.findViewById(R.id.voucher_type)).getText().toString());
    }

    @Test
    public void loggedOutNothingIsSentAndAFailedReplyIsToldOf() {
        TestSupport.storedLogin(context, "budi@example.com");
        server.addVoucherCode("HEMAT25");
        redeem("budi@example.com", "hemat25");
        // As Home's logout leaves it: logged out, with the id still in memory.
        GameManager.getInstance(context).setLogin(false);

        VoucherHistoryActivity loggedOut = Robolectric.setupActivity(VoucherHistoryActivity.class);
        // The message appears during setup, before any idling, so the check happens while the
        // screen is created.
        assertEquals("Silahkan login terlebih dahulu", ShadowToast.getTextOfLatestToast());
        // Even after idling, no rows appear, so no list was loaded for the logged-out user.
        idleFor(500);
        assertEquals(0, ((ListView) loggedOut.findViewById(R.id.voucher_list)).getAdapter().getCount());

        TestSupport.storedLogin(context, "budi@example.com");
        // With every request failing, the load shows its failure message and hides the progress
        // bar.
        server.failAll(true);
        VoucherHistoryActivity failed = Robolectric.setupActivity(VoucherHistoryActivity.class);
        idleUntil(() -> "Gagal memuat daftar voucher".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar_voucher_list).getVisibility());
    }
}

/*
 * Tests for KirimHadiahActivity. openSend claims a gift, opens its detail and presses send, which
 * finishes the detail screen and starts this one. When a valid address is confirmed, a snackbar
 * appears and the screen finishes after a delay. The detail screen that follows shows the gift as
 * sent. An invalid address only gets a snackbar. A failed send request keeps the screen open and
 * starts nothing.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.claimGift;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.grey;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.snackbar;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KirimHadiahActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start to the gift's detail, then its send button. */
    private static KirimHadiahActivity openSend() {
        claimGift("budi@example.com");
        HadiahDetailActivity detail = HadiahDetailActivityTest.openGift("budi@example.com");
        detail.findViewById(R.id.btn_send_gift).performClick();
        // On a loaded gift, the send button finishes the detail screen.
        assertTrue(detail.isFinishing());
        return TestSupport.follow(detail);
    }

    private static void send(KirimHadiahActivity kirim, String email) {
        ((EditText) kirim.findViewById(R.id.edt_phone_number)).setText(email);
        kirim.findViewById(R.id.btn_send_gift).performClick();
    }

    @Test
    public void sendingToAnEmailAsksThenReturnsToTheDetailShownAsSent() {
        KirimHadiahActivity kirim = openSend();
        send(kirim, "sari@example.com");
        View popup = latestPopup();
        assertEquals("Kirim Hadiah", text(popup, R.id.textTitle1) + text(popup, R.id.textTitle2));
        assertEquals("Apakah Anda yakin akan mengirimkan hadiah ini ke email sari@example.com?\n"
                + "Hadiah yang sudah dikirim tidak dapat diambil kembali.", text(popup, R.id.textContent));
        // popup_button_kiri confirms the send.
        popup.findViewById(R.id.popup_button_kiri).performClick();

        idleUntil(() -> snackbar(kirim) != null);
        assertEquals("Hadiah berhasil dikirim ke sari@example.com", snackbar(kirim));
        // The screen finishes after a delay. Idling the main looper by 1500 ms moves the clock
        // forward so the delayed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(kirim.isFinishing());

        // follow returns the detail screen that this screen started, which is then checked for the
        // sent state.
        HadiahDetailActivity detail = TestSupport.follow(kirim);
        idleUntil(() -> !text(detail.findViewById(R.id.home_root), R.id.txt_kode).isEmpty());
        // The button text names the recipient's address.
        assertEquals("HADIAH TELAH DIKIRIM KE sari@example.com", text(detail.findViewById(R.id.home_root), R.id.btn_use_gift));
        assertTrue(grey(detail.findViewById(R.id.btn_use_gift)));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_send_gift).getVisibility());
    }

    @Test
    public void anInvalidEmailOrAFailedRequestKeepsTheScreen() {
        KirimHadiahActivity kirim = openSend();
        // An address with no dot in its domain is rejected locally, and no confirmation popup
        // opens.
        send(kirim, "sari@example");
        idleUntil(() -> snackbar(kirim) != null);
        assertEquals("Alamat email tidak valid.", snackbar(kirim));
        assertNull(latestPopup());

        send(kirim, "sari@example.com");
        // Requests fail only after the popup is open, so only the send request fails.
        server.failAll(true);
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        idleFor(500);
        // The same 1500 ms advance as in the success path, to show that no delayed finish is
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(kirim.isFinishing());
        assertNull(shadowOf(kirim).getNextStartedActivity());
    }
}

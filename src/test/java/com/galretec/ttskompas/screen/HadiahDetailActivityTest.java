package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static com.galretec.ttskompas.TestSupport.latestPopup;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.claimGift;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.grey;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.snackbar;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.row;
import static com.galretec.ttskompas.screen.HadiahActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.ApiUseGifts;
import com.galretec.ttskompas.fragment.HadiahKompetisiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HadiahDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** From the start: "Hadiah", the tab "Hadiah Kompetisi", the gift's Detail, loaded. */
    static HadiahDetailActivity openGift(String email) {
        HadiahActivity2 hadiah = HadiahActivity2Test.openHadiah(email);
        ((TabLayout) hadiah.findViewById(R.id.tab_layout)).getTabAt(1).select();
        HadiahActivity2Test.row(HadiahActivity2Test.list(hadiah, HadiahKompetisiFragment.class, 1), 0).findViewById(R.id.btn_detail).performClick();
        // follow returns the HadiahDetailActivity that the Detail click started.
        HadiahDetailActivity detail = TestSupport.follow(hadiah);
        // The kode field stays empty until the detail request answers, so a non-empty value means
        // the gift has loaded.
        idleUntil(() -> !text(detail.findViewById(R.id.home_root), R.id.txt_kode).isEmpty());
        return detail;
    }

    @Test
    public void theDetailShowsTheGiftAndOffersUseAndSend() {
        claimGift("budi@example.com");
        HadiahDetailActivity detail = openGift("budi@example.com");
        View root = detail.findViewById(R.id.home_root);

        assertEquals("Voucher Belanja Rp100.000", text(root, R.id.txt_gift_name));
        assertEquals("Kode", text(root, R.id.txt_info_kode));
        assertEquals("MRDK-102-1001", text(root, R.id.txt_kode));
        assertEquals("Masa Berlaku", text(root, R.id.txt_info_masa_berlaku));
        assertEquals("26 May 2025 - 31 December 2026", text(root, R.id.txt_masa_berlaku));
        assertEquals("Syarat dan Ketentuan", text(root, R.id.txt_info_syarat));
        assertEquals("Berlaku di gerai mitra. Tidak dapat diuangkan. Satu kode untuk satu kali belanja.", text(root, R.id.txt_syarat));
        assertEquals("GUNAKAN HADIAH", text(root, R.id.btn_use_gift));
        assertEquals("KIRIM HADIAH", text(root, R.id.btn_send_gift));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_send_gift).getVisibility());
        // The image loads separately from the text, so the test waits until the view holds a
        // BitmapDrawable.
        idleUntil(() -> ((ImageView) detail.findViewById(R.id.img_item_hadiah)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void sendWithoutTheDetailLoadedStaysOnTheGift() {
        claimGift("budi@example.com");
        HadiahActivity2 hadiah = HadiahActivity2Test.openHadiah("budi@example.com");
        ((TabLayout) hadiah.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The button is looked up before failAll, while the list can still load. This way only the
        // detail request fails.
        View detailButton = row(HadiahActivity2Test.list(hadiah, HadiahKompetisiFragment.class, 1), 0).findViewById(R.id.btn_detail);
        server.failAll(true);
        detailButton.performClick();
        HadiahDetailActivity detail = TestSupport.follow(hadiah);
        // Failing requests change nothing visible, so the test idles for a fixed 300 ms.
        idleFor(300);
        detail.findViewById(R.id.btn_send_gift).performClick();
        assertFalse(detail.isFinishing());
    }

    @Test
    public void usingTheGiftAsksWithTheMerchantWarningThenMarksItUsed() {
        claimGift("budi@example.com");
        HadiahDetailActivity detail = openGift("budi@example.com");

        detail.findViewById(R.id.btn_use_gift).performClick();
        View popup = latestPopup();
        // The popup title is split over two text views, so the test joins them before comparing.
        assertEquals("Gunakan Hadiah", text(popup, R.id.textTitle1) + text(popup, R.id.textTitle2));
        assertEquals("Apakah Anda yakin akan menggunakan hadiah ini?", text(popup, R.id.textContent));
        // The merchant caution appears on the use popup only as a visible extra line.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.textCaution).getVisibility());
        assertEquals("Tombol Gunakan Hadiah hanya ditekan oleh petugas merchant. Berlaku untuk satu kali penggunaan.",
                text(popup, R.id.textCaution));
        popup.findViewById(R.id.popup_button_kiri).performClick();

        // The use request is asynchronous. The snackbar shows that it has finished.
        idleUntil(() -> snackbar(detail) != null);
        assertEquals("Hadiah berhasil digunakan", snackbar(detail));
        assertEquals("HADIAH TELAH DIGUNAKAN", text(detail.findViewById(R.id.home_root), R.id.btn_use_gift));
        // After a successful use, the button is greyed out, its text changes, and the send button
        // is hidden.
        assertTrue(grey(detail.findViewById(R.id.btn_use_gift)));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_send_gift).getVisibility());
    }

    @Test
    public void aUsedGiftShowsTheRepliesMessageInGreyWithoutSendOrUse() {
        claimGift("budi@example.com");
        // The result goes in a one-element array because the anonymous class can only reach
        // effectively final locals.
        boolean[] used = {false};
        // Calls ApiUseGifts directly, with the id shown here, to mark the gift used on the server
        // before the screen opens.
        new ApiUseGifts(RuntimeEnvironment.getApplication(), "budi@example.com", "102") {
            @Override
            public void onFinishRequest(boolean success, String response) {
                used[0] = success;
            }
        }.executeAjax();
        // The screen is opened only after the server has confirmed the use, so the detail loads
        // the used state.
        idleUntil(() -> used[0]);

        HadiahDetailActivity detail = openGift("budi@example.com");
        // Only the fixed prefix is compared. The rest of the button text comes from the loaded
        // record.
        assertTrue(text(detail.findViewById(R.id.home_root), R.id.btn_use_gift).startsWith("HADIAH TELAH DIGUNAKAN PADA "));
        assertTrue(grey(detail.findViewById(R.id.btn_use_gift)));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_send_gift).getVisibility());
        detail.findViewById(R.id.btn_use_gift).performClick();
        // A used gift's button opens no popup.
        assertNull(latestPopup());
    }

    @Test
    public void aFailedUseLeavesTheGiftUnused() {
        claimGift("budi@example.com");
        HadiahDetailActivity detail = openGift("budi@example.com");
        detail.findViewById(R.id.btn_use_gift).performClick();
        // Every request fails only after the popup is open, so the gift has loaded and only the
        // use request fails.
        server.failAll(true);
        latestPopup().findViewById(R.id.popup_button_kiri).performClick();
        // A fixed wait, because a failed use leaves nothing visible to wait for.
        idleFor(500);

        assertNull(snackbar(detail));
        assertEquals("GUNAKAN HADIAH", text(detail.findViewById(R.id.home_root), R.id.btn_use_gift));
        assertFalse(grey(detail.findViewById(R.id.btn_use_gift)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_send_gift).getVisibility());
        detail.findViewById(R.id.btn_use_gift).performClick();
        // The use button still works after the failure and shows the popup again.
        assertTrue(detail.popupWindow.isShowing());
    }
}

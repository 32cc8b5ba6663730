package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.model.VoucherHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KodeVoucherActivityTest {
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

    /**
     * Reads the message from the most recent popup, which each send opens.
     */
    private static String popupText() {
        return ((TextView) TestSupport.latestPopup().findViewById(R.id.textContent)).getText().toString();
    }

    @Test
    public void theDrawersMasukanKodeSendsACodeAndDaftarKodeListsIt() {
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        server.addVoucherCode("HEMAT25");
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_masukan_kode).performClick();
        KodeVoucherActivity kode = TestSupport.follow(main);
        EditText field = (EditText) kode.findViewById(R.id.voucher_kode);
        View send = kode.findViewById(R.id.voucher_kirim);

        // Sending with an empty field gives a prompt instead of a request.
        send.performClick();
        assertEquals("Silahkan masukan kode anda", popupText());
        // popup_button_kanan closes the popup before the next send.
        TestSupport.latestPopup().findViewById(R.id.popup_button_kanan).performClick();

        field.setText("salah99");
        send.performClick();
        // The code is checked on the server, so the test waits for the popup's text to change.
        idleUntil(() -> popupText().equals("Kode voucher tidak valid"));
        assertEquals("salah99", field.getText().toString());
        TestSupport.latestPopup().findViewById(R.id.popup_button_kanan).performClick();

        // The code was registered in upper case. Typing it in lower case is still accepted.
        field.setText("hemat25");
        send.performClick();
        idleUntil(() -> popupText().startsWith("Kode voucher berhasil digunakan"));
        // Only a successful send clears the field. The wrong code stayed in it.
        assertEquals("", field.getText().toString());
        TestSupport.latestPopup().findViewById(R.id.popup_button_kanan).performClick();

        ViewPager pager = (ViewPager) kode.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // getChildAt(1) assumes that the pager's children are laid out in page order.
        ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.voucher_list);
        // The history loads asynchronously. One entry means only the accepted code was recorded.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The stored id is upper case even though it was typed in lower case.
        assertEquals("HEMAT25", ((VoucherHistory) list.getAdapter().getItem(0)).getId_voucher());
    }
}

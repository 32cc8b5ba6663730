/*
 * Drives the profile screen in Robolectric against a server that setUp starts with ads off and
 * tearDown stops, so no server state carries from one test to the next. The first test redeems a
 * voucher code from MainActivity, opens the profile from the drawer, and checks the loaded fields.
 * It then saves an edited name and phone and opens a fresh profile screen to confirm the saved
 * values are loaded again. The second test checks the messages shown when a load fails for an
 * unknown account and when a save fails.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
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
     * Casts to TextView, so this also reads EditText fields, because EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawersProfileShowsTheProfileAndSavesNameAndPhone() {
        TestSupport.storedLogin(context, "budi@example.com");
        // The code is stored in upper case here and typed in lower case below. The premium count
        // of 1 asserted later depends on this redeem.
        server.addVoucherCode("PREMI1");
        MainActivity main = TestSupport.openMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        TestSupport.idleFor(100);
        main.textKode.setText("premi1");
        main.submitVoucher();
        // Waiting for a popup marks that the voucher reply has been handled before the drawer is
        // used.
        idleUntil(() -> TestSupport.latestPopup() != null);

        main.findViewById(R.id.menu_drawer_login).performClick();
        MyProfileActivity profile = TestSupport.follow(main);
        // Only the email is waited for. The other fields are read straight after it, so they must
        // be filled by the same load step.
        idleUntil(() -> text(profile, R.id.profile_email).equals("budi@example.com"));
        assertEquals("Budi Santoso", text(profile, R.id.profile_name));
        assertEquals("081234567890", text(profile, R.id.profile_phone));
        assertEquals("150", text(profile, R.id.profile_points));
        assertEquals("0", text(profile, R.id.profile_gifts));
        assertEquals("1", text(profile, R.id.profile_premium));

        ((EditText) profile.findViewById(R.id.profile_name)).setText(" Budi Baru ");
        ((EditText) profile.findViewById(R.id.profile_phone)).setText("0811222333");
        // The name was entered with spaces on both sides. Reading back "Budi Baru" without them
        // shows the saved name is trimmed.
        profile.findViewById(R.id.profile_save).performClick();
        idleUntil(() -> "Profil tersimpan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Budi Baru", text(profile, R.id.profile_name));

        // A second screen built with no extras must fetch the saved name and phone on its own,
        // proving the save reached the server.
        MyProfileActivity again = Robolectric.setupActivity(MyProfileActivity.class);
        idleUntil(() -> text(again, R.id.profile_name).equals("Budi Baru"));
        assertEquals("0811222333", text(again, R.id.profile_phone));
    }

    @Test
    public void anUnreadableOrFailedReplyShowsItsMessage() {
        TestSupport.storedLogin(context, "nobody@example.com");
        // No account for this login exists on the server, so the load fails, shows its message,
        // and leaves the email empty.
        MyProfileActivity profile = Robolectric.setupActivity(MyProfileActivity.class);
        idleUntil(() -> "Gagal memuat profil".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(profile, R.id.profile_email));

        // From here every request fails. The save must show its own message and hide the progress
        // bar again rather than leave it spinning.
        server.failAll(true);
        profile.findViewById(R.id.profile_save).performClick();
        idleUntil(() -> "Gagal menyimpan profil".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar_profile).getVisibility());
    }
}

/*
 * Checks MainActivity's navigation drawer under Robolectric in two states: first with no stored
 * login, then after TestSupport stores one and a second MainActivity is opened. In each state the
 * test reads the header text and the login entry's label, checks which containers are shown,
 * clicks each entry and compares the next started activity with the screen expected for it. A
 * server is started before each test with ads switched off, and it is stopped afterwards.
 */
package com.galretec.ttskompas.fragment;

import static com.galretec.ttskompas.screen.MainActivityTest.openMain;
import static com.galretec.ttskompas.screen.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.screen.HadiahActivity2;
import com.galretec.ttskompas.screen.InfoActivity;
import com.galretec.ttskompas.screen.KodeVoucherActivity;
import com.galretec.ttskompas.screen.LeaderboardActivity;
import com.galretec.ttskompas.screen.LoginActivity2;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.screen.MyProfileActivity;
import com.galretec.ttskompas.screen.SettingActivity;
import com.galretec.ttskompas.screen.TutorialActivity;
import com.galretec.ttskompas.screen.VoucherHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerFragmentTest {
    /**
     * Created fresh in setUp and released in tearDown. showAd(false) is set before any activity
     * opens, so it holds for every MainActivity the test builds.
     */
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
     * Clicks one entry, then pops the next started intent from the shadow. Because each call
     * consumes the intent it checks, successive calls only see their own click. An entry that
     * starts nothing makes getNextStartedActivity return null, and the chained getComponent call
     * then fails the test.
     */
    private static void assertOpens(MainActivity main, int entry, Class<? extends Activity> screen) {
        main.findViewById(entry).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void theDrawerFollowsTheLoginAndEachEntryOpensItsScreen() {
        // With no stored login, the header reads Kompas ID, the login entry reads Masuk, and the
        // prize and logout containers are GONE.
        MainActivity out = openMain();
        View drawer = out.findViewById(R.id.fragment_drawer);
        assertEquals("Kompas ID", text(drawer, R.id.header_text));
        assertEquals("Masuk", text(drawer, R.id.menu_drawer_login));
        assertEquals(View.GONE, visibility(out, R.id.container_menu_hadiah));
        assertEquals(View.GONE, visibility(out, R.id.container_menu_keluar));
        assertOpens(out, R.id.menu_drawer_klasemen, LeaderboardActivity.class);
        assertOpens(out, R.id.menu_drawer_masukan_kode, KodeVoucherActivity.class);
        assertOpens(out, R.id.menu_drawer_cara_bermain, TutorialActivity.class);
        assertOpens(out, R.id.menu_drawer_tentang, InfoActivity.class);
        assertOpens(out, R.id.menu_drawer_login, LoginActivity2.class);
        assertOpens(out, R.id.menu_drawer_daftar_voucher, VoucherHistoryActivity.class);
        assertOpens(out, R.id.menu_drawer_setting, SettingActivity.class);

        // The login is stored before a new MainActivity is opened, so the drawer of `in` is built
        // with it. The header shows the stored address, both containers become VISIBLE, and the
        // same login entry now leads to MyProfileActivity instead of LoginActivity2.
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        MainActivity in = openMain();
        drawer = in.findViewById(R.id.fragment_drawer);
        assertEquals("budi@example.com", text(drawer, R.id.header_text));
        assertEquals("Profil Saya", text(drawer, R.id.menu_drawer_login));
        assertEquals(View.VISIBLE, visibility(in, R.id.container_menu_hadiah));
        assertEquals(View.VISIBLE, visibility(in, R.id.container_menu_keluar));
        assertOpens(in, R.id.menu_drawer_login, MyProfileActivity.class);
        assertOpens(in, R.id.menu_drawer_hadiah, HadiahActivity2.class);
    }
}

/*
 * Robolectric tests for LoginActivity2: how HomeActivity and MainActivity open it, what a
 * successful login stores in GameManager and keeps across a restart, and how empty fields and
 * refused, failed or unreadable replies are answered with popups. Each test runs against a fresh
 * StandInServer with ads turned off. Login screens are built from the intent the previous activity
 * started, so their controllers can stop and destroy them the way leaving the screen does. For the
 * unreadable case BaseApi's server setting is pointed at a local HttpServer that answers with an
 * HTML page.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.BaseApi;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Ad display is turned off for every test in this class.
        server.showAd(false);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The login screen the given activity started last, as the system would open it. */
    private static ActivityController<LoginActivity2> loginFrom(Activity from) {
        // Checking the component first makes a wrong target fail here, with a clear message,
        // instead of later on a missing view.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity2.class, intent).setup();
    }

    private static void submit(LoginActivity2 login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    private static String popupText() {
        View popup = TestSupport.latestPopup();
        // Null when no popup has been shown, so a test can tell "no popup" apart from a popup with
        // other text.
        return popup == null ? null : ((TextView) popup.findViewById(R.id.textContent)).getText().toString();
    }

    @Test
    public void homesLoginButtonLogsInAndTheLoginOutlivesARestart() {
        GlobalVariable.saveDeviceId(context, "device-1");
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.loginBtn.performClick();
        ActivityController<LoginActivity2> loginController = loginFrom(home);
        // Home is stopped as the system would stop it under the login screen, and restarted below
        // to check it refreshes its button.
        homeController.pause().stop();

        LoginActivity2 login = loginController.get();
        // The leading space and capitals check the input handling: the stored id below is trimmed
        // and lowercased.
        submit(login, " Budi@Example.com", "rahasia123");
        // Finishing the screen is how a successful login ends.
        idleUntil(login::isFinishing);
        loginController.pause().stop().destroy();

        GameManager gameManager = GameManager.getInstance(context);
        assertTrue(gameManager.isLogin());
        assertEquals("budi@example.com", gameManager.getIdUser());
        assertEquals("0", gameManager.getIsPremium());
        String token = gameManager.getTokenUser();
        assertFalse(token.isEmpty());
        // Registration finishes after the login screen has closed, so this waits for the flag
        // rather than asserting it at once.
        idleUntil(() -> GlobalVariable.getRegisterBefore(context));

        homeController.restart().resume();
        // Restarting Home is enough for its button to switch to the logout icon.
        assertEquals(R.drawable.ic_action_ico_logout, shadowOf(home.loginBtn.getDrawable()).getCreatedFromResId());

        // A fresh GameManager has to read the login back from storage, proving it was saved and
        // not only held in memory.
        TestSupport.restartGameManager();
        gameManager = GameManager.getInstance(context);
        assertTrue(gameManager.isLogin());
        assertEquals("budi@example.com", gameManager.getIdUser());
        assertEquals(token, gameManager.getTokenUser());
    }

    @Test
    public void theMainScreensToolbarDrawerAndPremiumTabOpenTheLogin() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.button_start).performClick();
        ActivityController<MainActivity> mainController =
                Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MainActivity main = mainController.get();
        // The short idle lets MainActivity finish its first loads before its buttons are used.
        idleFor(300);

        // While logged out the toolbar button opens the login screen instead of asking to log out.
        main.findViewById(R.id.button_logout).performClick();
        loginFrom(main);
        TextView drawerLogin = (TextView) main.findViewById(R.id.menu_drawer_login);
        assertEquals("Masuk", drawerLogin.getText().toString());
        drawerLogin.performClick();
        loginFrom(main);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        idleFor(100);
        // A code is entered so that the login check, not the empty-code check, answers.
        main.textKode.setText("KODE1");
        main.findViewById(R.id.voucher_kirim).performClick();
        assertEquals("Silahkan login terlebih dahulu", popupText());
        // The right button of the "login first" popup opens the login screen.
        TestSupport.latestPopup().findViewById(R.id.popup_button_kanan).performClick();
        ActivityController<LoginActivity2> loginController = loginFrom(main);
        mainController.pause().stop();

        LoginActivity2 login = loginController.get();
        submit(login, "sari@example.com", "sandi456");
        idleUntil(login::isFinishing);
        loginController.pause().stop().destroy();
        // Resuming MainActivity after the login refreshes the drawer label, its header and the
        // logout entry.
        mainController.restart().resume();

        assertEquals("Profil Saya", drawerLogin.getText().toString());
        assertEquals("sari@example.com", ((TextView) main.findViewById(R.id.header_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_menu_keluar).getVisibility());
    }

    @Test
    public void anEmptyFieldIsAskedForAndNothingIsSent() {
        LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);

        // An email of only spaces counts as empty.
        submit(login, "  ", "rahasia123");
        idleFor(500);
        assertEquals("Silahkan masukan email anda", popupText());

        submit(login, "budi@example.com", "");
        idleFor(500);
        assertEquals("Silahkan masukan password anda", popupText());
        // With no request sent the bar never stays shown and no login is stored.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_login).getVisibility());
        assertFalse(GameManager.getInstance(context).isLogin());
    }

    @Test
    public void aRefusedFailedOrUnreadableLoginKeepsTheScreenAndTheUserLoggedOut() throws Exception {
        LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);

        submit(login, "budi@example.com", "salah");
        // A wrong password gets an answer from the server, shown as the refusal text.
        idleUntil(() -> "Email atau password salah".equals(popupText()));

        // The popup object is remembered because the next popups repeat the same text; waiting for
        // a different popup is what detects a new reply.
        View refused = TestSupport.latestPopup();
        server.failAll(true);
        submit(login, "budi@example.com", "rahasia123");
        idleUntil(() -> TestSupport.latestPopup() != refused);
        assertEquals("Login gagal, silahkan coba lagi", popupText());
        server.failAll(false);

        View failed = TestSupport.latestPopup();
        // Port 0 lets the system pick a free port, read back below.
        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", exchange -> {
            // The reply is a 200 whose body is HTML, so the request succeeds but its body cannot
            // be read as a login answer.
            byte[] page = "<html>Maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        junk.start();
        try {
            // This property redirects the API to the local server for the submit below.
            System.setProperty(BaseApi.SERVER_SETTING, "http://127.0.0.1:" + junk.getAddress().getPort());
            submit(login, "budi@example.com", "rahasia123");
            idleUntil(() -> TestSupport.latestPopup() != failed);
            assertEquals("Login gagal, silahkan coba lagi", popupText());
        } finally {
            junk.stop(0);
        }
        View unreadable = TestSupport.latestPopup();
        // The local server is stopped but the property still names its port, so the connection is
        // refused.
        submit(login, "budi@example.com", "rahasia123"); // refused: a failure with no body
        idleUntil(() -> TestSupport.latestPopup() != unreadable);
        assertEquals("Login gagal, silahkan coba lagi", popupText());

        // After all three failures the screen stays open, the bar is hidden and no user name is
        // saved.
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_login).getVisibility());
        assertFalse(GameManager.getInstance(context).isLogin());
        assertEquals("", context.getSharedPreferences(GameManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(GameManager.PREFS_USERNAME, ""));
    }
}

package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleFor;
import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * Robolectric's shadow records which resource a drawable was made from, so icons are compared
     * by resource id rather than by pixels.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOnTheCharacterPageWithTheLoginButton() {
        // With no ad, nothing holds the animation back.
        server.showAd(false);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The animation starts after an asynchronous step, so the test waits for it.
        idleUntil(() -> home.charAnimation.isRunning());

        assertEquals(0, ((ViewPager) home.findViewById(R.id.pagerHome)).getCurrentItem());
        assertSame(home.charAnimation, home.charBotak.getDrawable());
        assertEquals(12, home.charAnimation.getNumberOfFrames());
        assertEquals(R.drawable.ic_ico_login, resourceOf(home.loginBtn));
        assertEquals(R.drawable.ic_bulet0, resourceOf(home.pageBullet));
    }

    @Test
    public void theAdShowsItsImageAndItsButtonStartsTheAnimation() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // While the ad image is showing, the animation has not started yet.
        idleUntil(() -> home.viewer != null && home.viewer.getDrawable() instanceof BitmapDrawable);
        assertFalse(home.charAnimation.isRunning());

        ((Button) home.findViewById(R.id.button1)).performClick();

        // Pressing the ad's button removes it from the layout, so findViewById returns null, and
        // the animation starts.
        assertNull(home.findViewById(R.id.button1));
        assertTrue(home.charAnimation.isRunning());
    }

    @Test
    public void anAdLinkNoAppCanOpenStartsTheAnimationOnATap() {
        // checkActivities(true) makes Robolectric's startActivity fail when nothing can handle the
        // intent. The tap on the ad link can then open nothing, and the animation must still
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idleUntil(() -> home.viewer != null);
        home.viewer.performClick();
        assertNull(home.findViewById(R.id.button1));
        assertTrue(home.charAnimation.isRunning());
    }

    @Test
    public void withoutAnAdTheAnimationRunsAtOnce() {
        server.showAd(false);
        HomeActivity noAd = Robolectric.setupActivity(HomeActivity.class);
        idleUntil(() -> noAd.charAnimation.isRunning());
        assertNull(noAd.findViewById(R.id.button1));

        // An ad is turned on but every request fails, so the animation must start at once, just as
        // it does with no ad.
        server.showAd(true);
        server.failAll(true);
        HomeActivity noAnswer = Robolectric.setupActivity(HomeActivity.class);
        idleUntil(() -> noAnswer.charAnimation.isRunning());
        assertNull(noAnswer.findViewById(R.id.button1));
    }

    @Test
    public void theTutorialPageSwapsTheBullet() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.pagerHome)).setCurrentItem(1);
        // Gives the pager time to settle before the bullet is read.
        idleFor(100);
        assertEquals(R.drawable.ic_bulet1, resourceOf(home.pageBullet));
    }

    @Test
    public void theAboutPageFillsFromTheServerAndIsCached() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.pagerHome)).setCurrentItem(2);
        // isAboutInfo turns true once the about content has been filled in.
        idleUntil(() -> home.isAboutInfo);

        assertEquals(R.drawable.ic_bulet2, resourceOf(home.pageBullet));
        assertEquals("Kompas TTS", home.title.getText().toString());
        assertEquals("Teka-teki silang harian berbahasa Indonesia 1.5", home.name_desc.getText().toString());
        assertEquals("2025-01-15", home.name_version.getText().toString());
        // Each content item is followed by a single space, the trailing one included.
        String contents = "Isi satu TTS baru setiap hari, unduh dan mainkan tanpa koneksi. "
                + "Ikuti TTS kompetisi dan menangkan hadiah menarik. Kumpulkan poin dan tukarkan dengan hadiah. ";
        assertEquals(contents, home.desc.getText().toString());
        assertEquals("Kunjungi www.example.com", home.web.getText().toString());
        assertEquals("Salam hangat, Tim Kompas TTS", home.signature.getText().toString());
        assertEquals("Hak cipta 2025 Kompas TTS", home.footer.getText().toString());
        // The raw response is kept as a string in GameManager. This check only looks for its
        // top-level key.
        assertTrue(GameManager.getInstance(home).getAboutString().contains("KompasTTSAboutApp"));

        server.failAll(true);
        // With every request failing, the same text can only come from the cached string.
        HomeActivity cached = Robolectric.setupActivity(HomeActivity.class);
        ((ViewPager) cached.findViewById(R.id.pagerHome)).setCurrentItem(2);
        idleFor(300);
        assertEquals(contents, cached.desc.getText().toString());
    }

    @Test
    public void theLoginButtonOffersLogoutWhenLoggedIn() {
        TestSupport.storedLogin(RuntimeEnvironment.getApplication(), "budi@example.com");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(R.drawable.ic_action_ico_logout, resourceOf(home.loginBtn));

        home.loginBtn.performClick();
        // popup_button_kanan cancels: the popup closes and the user stays logged in.
        home.popupWindow.getContentView().findViewById(R.id.popup_button_kanan).performClick();
        assertFalse(home.popupWindow.isShowing());
        assertTrue(GameManager.getInstance(home).isLogin());

        home.loginBtn.performClick();
        assertNotNull(home.popupWindow);
        // popup_button_kiri confirms the logout, and the button goes back to the login icon.
        home.popupWindow.getContentView().findViewById(R.id.popup_button_kiri).performClick();
        assertFalse(GameManager.getInstance(home).isLogin());
        assertEquals(R.drawable.ic_ico_login, resourceOf(home.loginBtn));
    }
}

/*
 * Opens TutorialActivity from two places and checks it each time with one shared helper. The first
 * place is MainActivity's "cara bermain" drawer entry. The second is GameActivity's popup menu,
 * reached by tapping MainActivity's container_root. The helper checks the toolbar title and that
 * the back button finishes the tutorial.
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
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
     * Shared by both routes, so each must reach the same TutorialActivity with the same title and
     * back behaviour.
     */
    private static void showsTheTutorialAndGoesBack(TutorialActivity tutorial) {
        assertEquals("Cara Bermain", ((TextView) tutorial.findViewById(R.id.toolbar_title)).getText().toString());
        tutorial.findViewById(R.id.button_back).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theDrawerAndTheGamesMenuOpenTheTutorial() {
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_cara_bermain).performClick();
        showsTheTutorialAndGoesBack(TestSupport.follow(main));

        // The game starts asynchronously after the tap. peekNextStartedActivity reads the intent
        // without taking it, so follow can still use it.
        main.findViewById(R.id.container_root).performClick();
        idleUntil(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GameActivity.class.getName());
        });
        GameActivity game = TestSupport.follow(main);
        game.findViewById(R.id.imageButton_menu).performClick();
        // The menu button shows a popup menu, and its item handler is called directly with the
        // tutorial item from that popup.
        game.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_tutorial));
        showsTheTutorialAndGoesBack(TestSupport.follow(game));
    }
}

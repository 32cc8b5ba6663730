/*
 * Robolectric tests that a start of the app registers the device for push messages and that the
 * notification badge then counts what was pushed to it. setUp gives each test a StandInServer from
 * TestSupport, and tearDown stops it. register takes the service intent HomeActivity queued, runs
 * RegistrationIntentService on it and waits for GlobalVariable.getRegisterBefore; being public and
 * static, it can be called from other test classes. sariSendsBudiAGift posts a gift for sari and
 * then sends it to budi, waiting for each request before starting the next. badge reads the count
 * once its container is visible.
 */
package com.galretec.ttskompas.utility.gcm;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.api.ApiPostGifts;
import com.galretec.ttskompas.api.ApiSendGifts;
import com.galretec.ttskompas.screen.HadiahDetailActivityFromNotificationBarTest;
import com.galretec.ttskompas.screen.HomeActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.utility.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Runs the service the start page started, as the system would, until the stand-in has answered it. */
    public static void register(HomeActivity home) {
        // Robolectric hands out each started-service intent once, so this consumes the one
        // HomeActivity queued; a later call would return the next one, or null.
        Intent started = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so create() and startCommand(0, 1)
        // call onCreate and onStartCommand for the checked intent, with flags 0 and start id 1.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        idleUntil(() -> GlobalVariable.getRegisterBefore(home));
    }

    /** Sari wins the competition gift and sends it to Budi; the stand-in pushes it to Budi's devices. */
    private static void sariSendsBudiAGift() {
        Context app = RuntimeEnvironment.getApplication();
        // Index 0 is the post and index 1 the send. An array is used because the anonymous
        // callbacks may only capture effectively final locals, while its elements can still be
        // set.
        boolean[] done = {false, false};
        new ApiPostGifts(app, "sari@example.com", "102") {
            @Override
            public void onFinishRequest(boolean success, String response) {
                done[0] = success;
            }
        }.executeAjax();
        // The send starts only after the post has reported success; if it fails, done[0] stays
        // false and this condition is never met.
        idleUntil(() -> done[0]);
        new ApiSendGifts(app, "sari@example.com", "102", "budi@example.com") {
            @Override
            public void onFinishRequest(boolean success, String response) {
                done[1] = success;
            }
        }.executeAjax();
        idleUntil(() -> done[1]);
    }

    private static String badge(MainActivity main) {
        idleUntil(() -> main.findViewById(R.id.container_notification_badges).getVisibility() == View.VISIBLE);
        return ((TextView) main.findViewById(R.id.txt_notification_count)).getText().toString();
    }

    @Test
    public void theStartRegistersTheDeviceWithTheUserAndTheBadgeCountsItsMessages() {
        TestSupport.storedLogin(app, "budi@example.com");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        register(home);

        assertNotNull(GlobalVariable.getDeviceId(app));
        assertNotNull(GlobalVariable.getDeviceRegistrationId(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        // HomeActivity heard "registrationComplete" (LocalBroadcastManager keeps the first test's
        // context, so what it reads there is not this test's)
        idleUntil(() -> !ShadowLog.getLogsForTag("Register GCM").isEmpty());

        sariSendsBudiAGift();
        // StandInServer.postGift also stores a gift push for each device registered with budi, so
        // with this one the device holds two messages, which the badge check below expects.
        server.pushMessage(GlobalVariable.getDeviceId(app), "Halo", "Selamat datang", "tts_dash_msg", "");
        home.findViewById(R.id.button_start).performClick();
        assertEquals("2", badge(TestSupport.follow(home)));
    }

    @Test
    public void aLoginAfterALoggedOutStartBindsTheDeviceToTheUser() {
        // Unlike the test above, there is no TestSupport.storedLogin, so the start runs without a
        // stored login.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        register(home);
        home.findViewById(R.id.button_start).performClick();
        MainActivity main = TestSupport.follow(home);
        main.findViewById(R.id.menu_drawer_login).performClick();
        HadiahDetailActivityFromNotificationBarTest.logIn(shadowOf(main).getNextStartedActivity());
        // the login's own registration has been answered
        idleUntil(() -> ShadowLog.getLogsForTag("Register Device").size() == 2);

        sariSendsBudiAGift();
        // The expected count is 1, not 2, because this test pushes no message of its own. The gift
        // push is the only one, and it reaches this device only once the login's registration has
        // stored budi as the user of the device id, which StandInServer.registerDevice overwrites.
        assertEquals("1", badge(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}

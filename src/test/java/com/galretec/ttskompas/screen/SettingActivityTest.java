/*
 * Checks the notification checkbox on SettingActivity, opened both from MainActivity's drawer and
 * directly. Each switch sends a request, shows "Notification On" or "Notification Off", and stores
 * the state through GlobalVariable. A newly created screen reads that stored state back into the
 * box. When the request fails, the box returns to its previous state and shows "Connection Error".
 */
package com.galretec.ttskompas.screen;

import static com.galretec.ttskompas.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.TestSupport;
import com.galretec.ttskompas.utility.GlobalVariable;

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
public class SettingActivityTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.showAd(false);
        context = RuntimeEnvironment.getApplication();
        // A registration id is stored up front so the switch has an id to send with its request.
        GlobalVariable.saveDeviceRegistrationId(context, "reg-1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void theDrawersSettingSwitchesNotificationsOnAndOff() {
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.menu_drawer_setting).performClick();
        SettingActivity setting = TestSupport.follow(main);
        CheckBox box = (CheckBox) setting.findViewById(R.id.setting_notification);
        // With no state stored, the box starts unchecked.
        assertFalse(box.isChecked());

        box.performClick();
        // The stored state is only asserted after the toast, because the reply arrives
        // asynchronously.
        idleUntil(() -> "Notification On".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GlobalVariable.getNotificationStat(context));

        box.performClick();
        idleUntil(() -> "Notification Off".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalVariable.getNotificationStat(context));

        // The stored state alone decides the box on a new screen, with no request needed.
        GlobalVariable.saveNotificationStat(context, true);
        assertTrue(((CheckBox) Robolectric.setupActivity(SettingActivity.class)
                .findViewById(R.id.setting_notification)).isChecked());
    }

    @Test
    public void aFailedSwitchPutsTheBoxBack() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        CheckBox box = (CheckBox) setting.findViewById(R.id.setting_notification);
        // Failing starts only after setup, so only the switch request is affected.
        server.failAll(true);

        box.performClick();
        // The click checks the box at once. After the failed reply it is unchecked again and the
        // stored state stays false.
        assertTrue(box.isChecked());
        idleUntil(() -> !box.isChecked());
        assertFalse(GlobalVariable.getNotificationStat(context));
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
    }
}

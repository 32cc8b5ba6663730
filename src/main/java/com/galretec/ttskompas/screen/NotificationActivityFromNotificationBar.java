package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galretec.ttskompas.utility.GlobalVariable;

/**
 * Same notification list as NotificationActivity, opened from the notification bar; going back
 * always leads to MainActivity.
 */
public class NotificationActivityFromNotificationBar extends NotificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate has started loading the list. Math.max keeps the count at
        // zero.
        super.onCreate(savedInstanceState);
        // Opening this screen counts as reading one notification.
        int unreadmsg = GlobalVariable.getUnreadMessage(getApplicationContext());
        GlobalVariable.saveUnreadMessage(getApplicationContext(), Math.max(0, unreadmsg - 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back always goes to MainActivity, because the notification bar may have opened this
        // screen with no app screen below it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The toolbar's back button lands here as well.
     */
    @Override
    public void onBackPressed() {
        exitToMain();
    }

    /**
     * Starts MainActivity before finishing, so the app stays open.
     */
    private void exitToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

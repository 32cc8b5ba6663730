/*
 * Shows the push-notification checkbox in the state GlobalVariable holds and sends each change the
 * user makes through ApiOnOffNotification, along with the device registration id. Every
 * programmatic change goes through setNotificationBox. It detaches the listener while it sets the
 * box, so only user taps send a request. After a failed request, the box is set back from the
 * stored state, and that restore sends nothing either.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiOnOffNotification;
import com.galretec.ttskompas.utility.GlobalVariable;

/**
 * The push-notification switch. ApiOnOffNotification toasts and stores the new state itself; a
 * failed request puts the box back to the stored state.
 */
public class SettingActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    private CheckBox checkNotification;

    /**
     * Kept in one field so setNotificationBox can detach and then reattach this same listener
     * instance.
     */
    private final CompoundButton.OnCheckedChangeListener notificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checked state is sent as "1" for on and "0" for off. For example, ticking the
            // box sends "1".
            ApiOnOffNotification apiOnOffNotification = new ApiOnOffNotification(SettingActivity.this,
                    isChecked ? "1" : "0", GlobalVariable.getDeviceRegistrationId(getApplicationContext())) {
                @Override
                public void onFinishRequest(boolean success, String response) {
                    // Called only on failure.
                    if (!success) {
                        // Goes through setNotificationBox so that putting the box back does not
                        // fire this listener and send a second request.
                        setNotificationBox(GlobalVariable.getNotificationStat(getApplicationContext()));
                    }
                }
            };
            apiOnOffNotification.executeAjax();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.account_setting_title);

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        checkNotification = (CheckBox) findViewById(R.id.setting_notification);
        // Also attaches the listener for the first time, after the initial state is set, so
        // opening the screen sends no request.
        setNotificationBox(GlobalVariable.getNotificationStat(this));
    }

    /**
     * Sets the box without sending a request.
     */
    private void setNotificationBox(boolean checked) {
        // Without this detach, setChecked would call notificationListener and send a request for a
        // change the user never made.
        checkNotification.setOnCheckedChangeListener(null);
        checkNotification.setChecked(checked);
        checkNotification.setOnCheckedChangeListener(notificationListener);
    }
}

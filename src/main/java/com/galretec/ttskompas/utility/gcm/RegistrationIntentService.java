package com.galretec.ttskompas.utility.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.api.ApiRegisterDevice;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.google.android.gms.iid.InstanceID;
import com.radyalabs.irfan.util.AppUtility;

/**
 * Gets this device's push token, keeps it with the device id, registers both (and the user, when
 * logged in) with the server, then broadcasts REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "ttskompas";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String deviceId = instanceID.getId();
        // A blocking call. onHandleIntent runs on the service's worker thread, not the main
        // thread.
        String token = instanceID.getToken(SENDER_ID, "GCM", null);
        AppUtility.logD(TAG, "GCM Registration Token: " + token);

        GlobalVariable.saveDeviceId(this, deviceId);
        GlobalVariable.saveDeviceToken(this, token);
        // The token is kept twice. The registration id copy is what SettingActivity sends with the
        // notification switch.
        GlobalVariable.saveDeviceRegistrationId(this, token);
        GlobalVariable.saveRegisterGCMBefore(this, true);

        // Marked as sent before the reply. onFinishRequest then overwrites it with the result.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        GameManager gameManager = GameManager.getInstance(getApplicationContext());
        // Made on this worker thread, the request answers on this thread's looper while the service
        // lives; it reports failures only.
        new ApiRegisterDevice(this, deviceId, gameManager.isLogin() ? gameManager.getIdUser() : "", token) {
            @Override
            public void onFinishRequest(boolean success, String response) {
                PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this).edit()
                        .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, success).apply();
            }
        }.executeAjax();
        // Set without waiting for the reply.
        GlobalVariable.saveRegisterServerBefore(this, true);

        // Sent once the request is started, not once it is answered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}

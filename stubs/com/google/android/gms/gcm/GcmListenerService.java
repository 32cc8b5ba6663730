// Plain stand-in for GCM's GcmListenerService (a push service, not served): an ordinary Service; a test
// or the start hands it a message by calling onMessageReceived as GCM would.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(String from, Bundle data) {
	}
}

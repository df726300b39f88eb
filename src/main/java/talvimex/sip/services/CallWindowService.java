/*
 * Ties the floating call window to this started service: each start command recreates the window
 * through CallWindowManager, and destroying the service removes it. START_NOT_STICKY keeps the
 * system from restarting it after it is killed.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.sip.ui.CallWindowManager;

/**
 * Shows the floating call window while it runs; the window's back button stops it.
 */
public class CallWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CallWindowManager.createBigWindow(getApplicationContext());
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		CallWindowManager.removeBigWindow(getApplicationContext());
		super.onDestroy();
	}
}

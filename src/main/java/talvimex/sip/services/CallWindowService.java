package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shell: finished by a later issue.
 */
public class CallWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		return START_NOT_STICKY;
	}
}

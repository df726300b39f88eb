/*
 * Runs one update check for each start. It reads whether the result dialog is wanted, asks
 * AbstractCallBack for the server reply on a named thread, parses it into an UpdateInfo,
 * broadcasts ACTION_UPDATE and stops the service.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;

/**
 * Asks the platform for a newer version off the UI thread and broadcasts ACTION_UPDATE with the
 * UpdateInfo (null when there is none) and whether the caller wants the "no update" dialog.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Defaults to true when the extra is missing; with START_NOT_STICKY the start intent is
		// not null.
		final boolean showDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
		new Thread("update") {
			@Override
			public void run() {
				Intent i = new Intent(ConstValues.ACTION_UPDATE);
				// getUpdate waits on the server, which is why it runs off the main thread; a null
				// extra means there is no update.
				i.putExtra(ConstValues.DATA_UPDATEINFO, parse(AbstractCallBack.getInstance().getUpdate()));
				i.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, showDialog);
				sendBroadcast(i);
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** "versionCode|versionName|downloadUrl|description" -> UpdateInfo; any other reply ("" = none) -> null. */
	private static UpdateInfo parse(String reply) {
		// The limit of 4 keeps any further | inside the description. For example, "12|1.2|u|a|b"
		// gives code 12 and description "a|b". Fewer than four fields, or an empty or null reply,
		// gives null, and a non-numeric first field makes Integer.parseInt throw.
		String[] f = reply == null ? new String[0] : reply.trim().split("\\|", 4);
		if (f.length < 4) {
			return null;
		}
		UpdateInfo info = new UpdateInfo();
		info.setVersionCode(Integer.parseInt(f[0]));
		info.setVersionName(f[1]);
		info.setDownloadUrl(f[2]);
		info.setDescription(f[3]);
		return info;
	}
}

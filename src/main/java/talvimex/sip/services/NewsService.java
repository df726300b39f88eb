/*
 * Polls for one push message on each start and, if it is new, broadcasts ACTION_SHOW_NOTIFICATION.
 * The NotificationReceiver registered in onCreate turns that broadcast into a notification. A push
 * has the form "id|message", and its id is compared with the one from the last accepted push. A
 * new id updates the stored push, increments the news counter and flags the dialer. The receiver
 * stays registered from onCreate until onDestroy.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class NewsService extends Service {

	public static final String THIS_FILE = "Update Service";

	/**
	 * One instance is kept so that the same object registered in onCreate is the one unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver notificationReceiver = new NotificationReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};

	private void startNewsService() {
		Thread t = new Thread("startNews") {

			@Override
			public void run() {

				String pushStr = AbstractCallBack.getInstance().getPush();
				if (!StringTools.isNull(pushStr)) {
					String separator = "|";
					// For example, "42|Hello" gives id "42" and message "Hello". A push without
					// "|" is ignored.
					int index = pushStr.indexOf(separator);
					if (index > -1) {
						String pushid = pushStr.substring(0, index);
						String oldpushid = StringTools
								.getValue(CallBackPreferencesWrapper
										.getInstance()
										.getPreferenceStringValue(
												CallBackPreferencesWrapper.PREF_PUSHID_KEY), "", "|");
						// An id starting with "-" is never shown, and an id equal to the stored
						// one counts as a repeat, so nothing is saved or sent. The stored value is
						// the whole earlier push string, and it passes through
						// StringTools.getValue with "|" before being compared.
						if (!pushid.startsWith("-") && !pushid.equals(oldpushid)) {
							CallBackPreferencesWrapper.getInstance()
									.setPreferenceStringValue(
											CallBackPreferencesWrapper.PREF_PUSHID_KEY, pushStr);
							String notificationId = pushid;
							String notificationTitle = "系统消息";
							String notificationMessage = pushStr.substring(index
									+ separator.length());

							Intent i = new Intent(ConstValues.ACTION_SHOW_NOTIFICATION);
							i.putExtra(ConstValues.NOTIFICATION_ID, notificationId);
							i.putExtra(ConstValues.NOTIFICATION_TITLE, notificationTitle);
							i.putExtra(ConstValues.NOTIFICATION_MESSAGE, notificationMessage);

							sendBroadcast(i);

							CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
							// The counter is kept as a string preference and incremented by
							// parsing it, so the preference must already hold an integer.
							prefs.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY, String.valueOf(
									Integer.parseInt(prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_NEWSCOUNT_KEY)) + 1));
							if (ActivityDialer.getInstance() != null) {
								ActivityDialer.getInstance().updateNewsStatus(true);
							}
						}
					}
				}
			}

		};
		t.start();
	}

	/**
	 * Also registers the clicked and cleared actions, which NotificationReceiver's onReceive does
	 * not act on.
	 */
	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstValues.ACTION_SHOW_NOTIFICATION);
		filter.addAction(ConstValues.ACTION_NOTIFICATION_CLICKED);
		filter.addAction(ConstValues.ACTION_NOTIFICATION_CLEARED);
		registerReceiver(notificationReceiver, filter);
	}

	private void unregisterNotificationReceiver() {
		unregisterReceiver(notificationReceiver);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerNotificationReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startNewsService();
		return super.onStartCommand(intent, flags, startId);
	};

	@Override
	public void onDestroy() {
		unregisterNotificationReceiver();
		super.onDestroy();
	}

}

/*
 * Posts the app's single notification, always under the same id, so each new one replaces the
 * last. Lights, sound and vibration are on and the toast is off, as fixed by the is*Enabled
 * helpers. A message containing "|" opens its url part in ActivityWebView when tapped. Any other
 * message opens ActivityLauncher.
 */
package talvimex.sip.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityWebView;
import talvimex.sip.utils.ConstValues;

public class Notifier {

	private static final int ID = 12221;

	private NotificationManager notificationManager;

	private Context context;

	public Notifier(Context context) {
		super();
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * notificationMessage must not be null, because it is searched for the separator before any
	 * branch is taken.
	 */
	public void notify(String notificationId, String notificationTitle,
			String notificationMessage) {
		if (isNotificationEnabled()) {
			if (isNotificationToastEnabled()) {
				Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG).show();
			}

			Notification notification = new Notification();
			notification.icon = getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			String notificationText = "";
			String url = "";

			// A message of the form "text|url" opens the url in a web view
			String separator = "|";
			int index = notificationMessage.indexOf(separator);
			if (index > -1) {
				// Splits at the first "|", so "Sale|page" gives text "Sale" and url "page". Any
				// later "|" characters stay in the url.
				notificationText = notificationMessage.substring(0, index);
				url = notificationMessage.substring(index + separator.length());

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				notification.when = System.currentTimeMillis();
				notification.tickerText = notificationText;

				// The web view receives the id, title and url. NEW_TASK lets it start from a
				// non-activity context, and the other flags keep it out of recents and history and
				// reuse an instance that is already on top.
				Intent intent = new Intent(context, ActivityWebView.class);
				intent.putExtra(ConstValues.NOTIFICATION_ID, notificationId);
				intent.putExtra(ConstValues.DATA_WEB_TITLE, notificationTitle);
				intent.putExtra(ConstValues.DATA_WEB_URL, url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
				// its extras, so only the newest url is kept.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Starts a builder from the fields already set on the legacy object (icon,
				// defaults, flags, time and ticker), then adds the title, text and tap intent.
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(notificationTitle).setContentText(notificationText)
						.setContentIntent(contentIntent).build();
				notificationManager.notify(ID, notification);
			} else {
				notificationText = notificationMessage;

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				notification.when = System.currentTimeMillis();
				notification.tickerText = notificationText;

				Intent intent = new Intent(context, ActivityLauncher.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(notificationTitle).setContentText(notificationText)
						.setContentIntent(contentIntent).build();
				notificationManager.notify(ID, notification);
			}
		}
	}

	private int getNotificationIcon() {
		return R.drawable.logo_sys;
	}

	/**
	 * Each of these four settings is parsed from a constant string: notifications, sound and
	 * vibration on, toast off.
	 */
	private boolean isNotificationEnabled() {
		return Boolean.parseBoolean("true");
	}

	private boolean isNotificationSoundEnabled() {
		return Boolean.parseBoolean("true");
	}

	private boolean isNotificationVibrateEnabled() {
		return Boolean.parseBoolean("true");
	}

	private boolean isNotificationToastEnabled() {
		return Boolean.parseBoolean("false");
	}

}

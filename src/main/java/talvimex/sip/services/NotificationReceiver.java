/*
 * Turns an ACTION_SHOW_NOTIFICATION broadcast into a system notification by passing its id, title
 * and message extras to a new Notifier. Every other action, including the clicked and cleared ones
 * NewsService registers, is ignored.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvimex.sip.utils.ConstValues;

public final class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConstValues.ACTION_SHOW_NOTIFICATION.equals(action)) {
			String notificationId = intent
					.getStringExtra(ConstValues.NOTIFICATION_ID);
			String notificationTitle = intent
					.getStringExtra(ConstValues.NOTIFICATION_TITLE);
			String notificationMessage = intent
					.getStringExtra(ConstValues.NOTIFICATION_MESSAGE);
			Notifier notifier = new Notifier(context);
			notifier.notify(notificationId, notificationTitle, notificationMessage);
		}
	}

}

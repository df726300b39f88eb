/*
 * Handles phone-state broadcasts only while the static bListen flag is true, passing each state to
 * the registered observers. Ringing stores the caller's number in preferences, and off-hook clears
 * private call-log entries. Idle ends the listening cycle: it returns to the home screen,
 * relaunches the app if autostart is on, clears logs, and refreshes the dialer balance.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.CallLogManager;

public class CallStatusReceiver extends BroadcastReceiver {
	/**
	 * Shared by all receiver instances. It is created on the first addObserver, and observers are
	 * notified in insertion order.
	 */
	static ArrayList<CallStateReceiverObserver> observers;

	public static void addObserver(CallStateReceiverObserver observer) {
		if (observers == null)
			observers = new ArrayList<CallStateReceiverObserver>();
		observers.add(observer);
	}

	public static void removeObserver(CallStateReceiverObserver observer) {
		if (observers != null)
			observers.remove(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The idle branch resets bListen, so once the flag is set, only one ringing, off-hook and
		// idle cycle is handled.
		if (bListen) {
			String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				String incomingNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				CallBackPreferencesWrapper.getInstance()
						.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_INCOMING_NUMBER,
								incomingNumber);
				if (observers != null)
					for (CallStateReceiverObserver cso : observers) {
						cso.incomingDo(incomingNumber);
					}
			} else if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				if (observers != null)
					for (CallStateReceiverObserver cso : observers) {
						cso.offHookDo();
					}

				CallLogManager.deletePrivateCallLog(context);

			} else if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				bListen = false;
				if (observers != null)
					for (CallStateReceiverObserver cso : observers) {
						cso.idleDo();
					}

				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				// 如果是服务里调用，必须加入new task标识
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				context.startActivity(homeIntent);

				// Relaunches ActivityLauncher only when the application instance exists and the
				// autostart preference is on.
				if (MyApplication.getInstance() != null && CallBackPreferencesWrapper.getInstance()
						.getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY)) {
					context.startActivity(new Intent(MyApplication.getInstance(),
							ActivityLauncher.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}

				CallLogManager.deletePrivateCallLog(context);

				// Waits ten seconds off the main thread, then deletes log entries for the number
				// saved when the phone rang. The deletion sits in finally, so it still runs if the
				// sleep is interrupted.
				Thread t = new Thread("deletecalllog") {
					@Override
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							CallLogManager.deleteCallLog(
									context,
									CallBackPreferencesWrapper
											.getInstance()
											.getPreferenceStringValue(
													CallBackPreferencesWrapper.PREF_INCOMING_NUMBER));
						}
					}
				};
				t.start();

				if (ActivityDialer.getInstance() != null) {
					ActivityDialer.getInstance().updateBalance();
				}
			}
		}
	}

	/**
	 * Gate read by onReceive. Code outside this class sets it to true, and the idle state sets it
	 * back to false.
	 */
	public static boolean bListen = false;

	public interface CallStateReceiverObserver {
		public void incomingDo(String incomingNumber);

		public void idleDo();

		public void offHookDo();
	}
}

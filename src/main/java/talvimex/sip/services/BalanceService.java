/*
 * Fetches the account balance on a worker thread each time the service is started, broadcasts it
 * as ACTION_BALANCE with a DATA_BALANCE extra, then stops itself. If no phone number is stored, a
 * localized message is sent instead of a balance. A null result is sent as an empty string, so
 * receivers always get a non-null extra.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.changliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class BalanceService extends Service {

	public static final String THIS_FILE = "Balance Service";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};

	private void startGetBalanceService() {
		Thread t = new Thread("startGetBalance") {

			@Override
			public void run() {

				String balance;
				String number = CallBackPreferencesWrapper.getInstance()
						.getPhoneNumber();

				if (StringTools.isNull(number)) {
					balance = getString(R.string.login_number_null);
				} else {
					balance = AbstractCallBack.getInstance().getBalance(number);
				}

				balance = balance == null ? "" : balance;

				Intent i = new Intent(ConstValues.ACTION_BALANCE);
				i.putExtra(ConstValues.DATA_BALANCE, balance);
				sendBroadcast(i);

				// Called from the worker thread only after the broadcast is sent, so the service
				// stays alive until the result has gone out.
				stopSelf();
			}

		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startGetBalanceService();
		return super.onStartCommand(intent, flags, startId);
	};

}

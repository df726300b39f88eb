/*
 * Answers the currently ringing call on the IntentService worker thread by asking the telecom
 * service to accept it, one attempt for each start.
 */
package talvimex.sip.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

/**
 * Answers the ringing call (the platform's callback) through the telecom service.
 */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
	}
}

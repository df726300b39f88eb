package talvimex.sip.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Shell: finished by a later issue.
 */
public class AutoAnswerIntentService2 extends IntentService {

	public AutoAnswerIntentService2() {
		super("AutoAnswerIntentService2");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}

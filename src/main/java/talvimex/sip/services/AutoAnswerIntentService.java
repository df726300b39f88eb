package talvimex.sip.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Shell: finished by a later issue.
 */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}

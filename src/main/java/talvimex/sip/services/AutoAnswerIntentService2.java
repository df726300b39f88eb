/*
 * Answers the ringing call by sending one headset hook press, a down event followed by an up
 * event, through the audio service's media key dispatch on the IntentService worker thread.
 */
package talvimex.sip.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Answers the ringing call (the platform's callback) as a press of a headset's hook button does.
 */
public class AutoAnswerIntentService2 extends IntentService {

	public AutoAnswerIntentService2() {
		super("AutoAnswerIntentService2");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The down and up events together make one full press; a down without its up would leave
		// the key held.
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	}
}

/*
 * Handles dial pad key clicks: the key's first character replaces the number field's selection, or
 * goes at the end when there is no cursor. The preference wrapper then decides whether a DTMF tone
 * and a vibration follow.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * A dial pad key: puts the first character of its text into the number field at the cursor, with
 * a key tone and a short vibration when the settings ask for them.
 */
public class Digit extends Button implements AddressAware, View.OnClickListener {
	/**
	 * Shared by every key and created on the first tone, so one generator serves the whole pad.
	 */
	private static ToneGenerator toneGenerator;
	private AddressText mAddress;

	public Digit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}

	@Override
	public void onClick(View v) {
		char c = getText().charAt(0);
		if (mAddress != null) {
			Editable text = mAddress.getText();
			int start = Math.min(mAddress.getSelectionStart(), mAddress.getSelectionEnd());
			int end = Math.max(mAddress.getSelectionStart(), mAddress.getSelectionEnd());
			// A negative start means the field has no cursor, so the digit is appended.
			if (start < 0) {
				start = end = text.length();
			}
			text.replace(start, end, String.valueOf(c));
		}
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		if (prefs.dialPressTone()) {
			playTone(c);
		}
		if (prefs.dialPressVibrate()) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		}
	}

	private static void playTone(char c) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		// The digit tone constants are consecutive, so '5' gives TONE_DTMF_0 + 5; star and pound
		// have their own tones.
		int tone = c == '*' ? ToneGenerator.TONE_DTMF_S
				: c == '#' ? ToneGenerator.TONE_DTMF_P : ToneGenerator.TONE_DTMF_0 + (c - '0');
		toneGenerator.startTone(tone, 150);
	}
}

// Stand-in for the outside XMPP chat library's com.way.activity.ChatActivity (not served by any registry):
// a plain screen naming the chat partner.
package com.way.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

	public static final String INTENT_EXTRA_USERNAME = "chat_username";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("在线客服：" + getIntent().getStringExtra(INTENT_EXTRA_USERNAME));
		setContentView(tv);
	}
}

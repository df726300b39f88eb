/*
 * Lists the phone's call log through CallLogManager and sends a tapped entry's number to the
 * dialer tab through TabHomeActivity.setNumberToDial.
 */
package talvimex.sip.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import talvimex.changliao.R;
import talvimex.sip.utils.CallLogManager;

/**
 * The call logs tab: the phone's call log, one entry a number, newest first.
 */
public class ActivityCallLogsList extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_calls);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Building the adapter in onResume, not onCreate, makes calls placed while the tab was
		// hidden appear when it comes back.
		setListAdapter(CallLogManager.createSimpleAdapter(this,
				CallLogManager.getAllCallLog(this), true));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) l.getItemAtPosition(position);
		// Items are the maps CallLogManager built, so the number is read under the
		// LIST_ITEM_NUMBER key.
		TabHomeActivity.setNumberToDial(item.get(CallLogManager.LIST_ITEM_NUMBER).toString());
	}
}

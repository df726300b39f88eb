/*
 * Places a callback call off the UI thread and reacts to the server's answer on it. doInBackground
 * reads the user's number, puts the stored area code in front of short dialled numbers, optionally
 * writes an outgoing entry to the system call log, and calls AbstractCallBack.call. onPostExecute
 * matches the returned text against string resources to choose between a logout prompt, starting
 * the call window and showing the message.
 */
package talvimex.sip.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.widget.Toast;

import talvimex.changliao.R;
import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.services.CallWindowService;
import talvimex.sip.ui.CallWindowBigView;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;

public class AsyncCallBack extends AsyncTask<String, String, String> {

	/**
	 * Set in doInBackground and read in onPostExecute; dial_number keeps the number as typed,
	 * before any area code is added.
	 */
	private String my_number = "";
	private String dial_number = "";

	@Override
	protected String doInBackground(String... params) {
		my_number = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		dial_number = params[0];

		String call_number = dial_number;

		if (!StringTools.isNull(call_number)) {
			// Numbers of 5 to 8 characters get the area-code preference in front. Example: with
			// area code 010, 12345678 is sent as 01012345678, while an 11-character mobile number
			// is sent unchanged.
			if (call_number.length() > 4
					&& call_number.length() < 9) {
				// 短号码加上区号
				call_number = CallBackPreferencesWrapper.getInstance()
						.getPreferenceStringValue(
								CallBackPreferencesWrapper.PREF_AREA_CODE_KEY)
						+ call_number;
			}
		}

		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				CallBackPreferencesWrapper.INTEGRATE_WITH_CALLLOGS)) {
			MyCallLogInfo callLog = new MyCallLogInfo(MyApplication
					.getContext());
			// The log entry records the number as typed, not the prefixed form sent to the server.
			callLog.setNumber(dial_number);
			callLog.setType(CallLog.Calls.OUTGOING_TYPE);
			callLog.insertCallLog(true);
		}
		return AbstractCallBack.getInstance().call(my_number,
				call_number);
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		// 如果是提示需要登录，则弹出对话框提示
		if (result.equals(MyApplication.getContext().getString(
				R.string.call_caller_null))) {
			if (TabHomeActivity.getInstance() != null) {
				TalvimexDialog dialog = new TalvimexDialog(TabHomeActivity
						.getInstance(), new TalvimexDialog.TalvimexDialogListener() {

					// Confirming the warning logs the user out.
					public void onOkClick() {
						TabHomeActivity.getInstance().logout();
					}

					public void onCancelClick() {
					}

				}, MyApplication.getContext().getString(R.string.title_warning),
						result, true, false, false);
				dialog.show();
			} else {
				Toast.makeText(MyApplication.getContext(), result,
						Toast.LENGTH_LONG).show();
			}

		} else if (result.equals(MyApplication.getContext().getString(
				R.string.call_success))) {
			CallStatusReceiver.bListen = true;
			if (ActivityWaiting.getInstance() != null)
				ActivityWaiting.getInstance().tvStatus.setText(result);
			// Stores the number as typed, not the area-code form, for the call window started
			// next.
			CallWindowBigView.callNumber = dial_number;
			MyApplication.getContext().startService(new Intent(MyApplication.getContext(), CallWindowService.class));
		} else {
			// Any other reply goes to the waiting screen if it exists, otherwise to a dialog on
			// the home tab, otherwise to a toast.
			if (ActivityWaiting.getInstance() != null)
				ActivityWaiting.getInstance().tvStatus.setText(result);
			else if (TabHomeActivity.getInstance() != null) {
				new TalvimexDialog(TabHomeActivity.getInstance(), null,
						MyApplication.getContext().getString(
								R.string.title_warning), result, true, false,
						false).show();
			} else {

				Toast.makeText(MyApplication.getContext(), result,
						Toast.LENGTH_LONG).show();
			}
		}
		// Runs after every branch.
		MyCacheManager.clearCache(MyApplication.getContext());
	}

}

/*
 * Checks the texts AbstractCallBack.call returns for each makeCall reply of PlatformServer,
 * raising the caller's balance between calls and stopping the platform last.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.changliao.R;
import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;

/** MyCallBack.call: the platform's reply codes to a callback request, as the waiting screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class CallRepliesTest {

	@Test
	public void callRepliesByPlatformCode() {
		PlatformServer platform = PhoneStandIn.install();
		Context app = RuntimeEnvironment.getApplication();
		AbstractCallBack callBack = AbstractCallBack.getInstance();
		String me = PhoneStandIn.LINE1_NUMBER, success = app.getString(R.string.call_success);

		assertEquals(app.getString(R.string.call_param_null), callBack.call(me, "+86"));
		assertEquals(app.getString(R.string.call_fail, "参数不对"), callBack.call("", "13800201234"));
		// PlatformServer checks caller and callee formats before the balance, so at balance 0 this
		// call gets -1, while the callee 12 below fails the three-digit check first.
		assertEquals(app.getString(R.string.call_fail, "余额不足，不能进行通话"), callBack.call(me, "13800201234"));
		assertEquals(app.getString(R.string.call_fail, "被叫格式不对"), callBack.call(me, "12"));
		// A balance of 3 is above 0 but below 5, so the call goes through with -4 and the
		// low-balance hint; adding 10 makes 13, plain success.
		platform.addCredit(me, 3);
		assertEquals(success + "\n提示：您的余额低于5 元，请及时充值！", callBack.call(me, "13800201234"));
		platform.addCredit(me, 10);
		assertEquals(success, callBack.call(me, "13800201234"));
		platform.stop();
		assertEquals(app.getString(R.string.call_http_get_error), callBack.call(me, "13800201234"));
	}
}

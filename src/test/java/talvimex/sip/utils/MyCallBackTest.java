/*
 * Sends AbstractCallBack's account requests to PlatformServer with one registered account: first
 * for the refusal texts, then, with the platform stopped, for the network-error texts.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvimex.host.PhoneStandIn;
import talvimex.host.PlatformServer;

/** MyCallBack's texts for the platform's reply codes (those the screens' tests do not reach) and for no reply. */
@RunWith(RobolectricTestRunner.class)
public class MyCallBackTest {

	@Test
	public void replyCodesOfTheAccountRequests() {
		PlatformServer platform = PhoneStandIn.install();
		platform.addAccount("13800138000", "secret1");
		AbstractCallBack cb = AbstractCallBack.getInstance();

		// 12345 fails PlatformServer's eleven-digit mobile pattern and gets -2; the empty number
		// below is expected to get a different text.
		assertEquals("获取验证码失败：非法手机号码", cb.getCode("12345"));
		assertEquals("请输入手机号码！", cb.getCode(""));
		assertEquals("注册参数不完整！", cb.register("13912345678", "", "changliao", "", "1"));
		assertEquals("找回密码失败：用户不存在", cb.getPassword("13912345678"));
		assertEquals("找回密码失败：号码为空", cb.getPassword(""));
		assertEquals("修改密码失败：旧密码错误，修改不成功", cb.changePassword("13800138000", "wrong1", "newpass1"));
		assertEquals("修改密码失败：旧密码错误，修改不成功", cb.changePassword("13912345678", "secret1", "newpass1"));
		// With the right old password PlatformServer would store an empty new one, so the check
		// below shows this request changed nothing.
		assertEquals("请输入完整的密码信息！", cb.changePassword("13800138000", "secret1", ""));
		assertEquals("secret1", platform.password("13800138000"));

		platform.stop();
		assertEquals("获取验证码失败，网络连接错误！", cb.getCode("13912345678"));
		assertEquals("注册失败，网络连接错误！", cb.register("13912345678", "secret1", "changliao", "", "1"));
		assertEquals("修改密码失败，网络连接错误！", cb.changePassword("13800138000", "secret1", "newpass1"));
		assertEquals("找回密码失败：网络连接错误", cb.getPassword("13800138000"));
	}
}

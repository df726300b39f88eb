/*
 * Hosts the four tabs of the main screen and drives start-up. It starts and binds XXService, then
 * takes one of two paths: if a stored flag says an earlier login succeeded, it builds the tabs and
 * logs in to XMPP after a delay; otherwise it opens ActivityLogin for a result and, on RESULT_OK,
 * builds the tabs, registers and logs in. A static instance reference lets other screens reach the
 * activity and is cleared on finish or exit. A receiver for update-check broadcasts stays
 * registered from onCreate to onDestroy and either shows a no-update dialog or hands the result to
 * DownLoadManager. Tab icons are swapped by child position, so the tab order in fillTabHost and
 * the indexes in onTabChanged must match.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.way.service.IConnectionStatusCallback;
import com.way.service.XXService;
import com.way.util.L;
import com.way.util.PreferenceUtils;

import talvimex.changliao.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.services.NewsService;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

public class TabHomeActivity extends TabActivity implements
		TabHost.OnTabChangeListener, IConnectionStatusCallback {

	public final static String TAB_DIALER = "dialer";
	public final static String TAB_CONTACT = "contact";
	public final static String TAB_PARAM = "settings";
	public final static String TAB_CONGZHI = "congzhi";
	public static final int FIRST_LOGIN_ACTIVITY = 101;
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";
	private static final int CHANGE_PREFS = 1;

	/**
	 * Set in onCreate and cleared by onPause when finishing and by exit; static callers read it
	 * through getInstance.
	 */
	private static TabHomeActivity instance;
	private static boolean useMenuSettings;
	private static boolean useMenuAbout;
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private static final int COLOR_ACTIVE = 0xFF6FC3E9;
	private static final int COLOR_INACTIVE = 0xFFFFFFFF;

	// 加入一个广播接收器 和action
	private BroadcastReceiver receiver;

	/**
	 * Index of the tab last selected through onTabChanged, 0 to 3 following the order tabs are
	 * added.
	 */
	private int mCurSelectTabIndex = 0;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; xmppLogin and
	 * xmppRegister skip the service call while it is null.
	 */
	private XXService mXxService;
	// 还是在这里实现ConnectionStatusCallback，因为我们要做的就是activity界面的connectionStatus的变化
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the service's binder to be an XXService.XXBinder; this activity
			// then becomes the service's connection status callback.
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(TabHomeActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The callback is dropped before the reference is cleared.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * unbindService throws IllegalArgumentException when the connection isn't bound; it is caught
	 * and logged, so onDestroy can call this without checking.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(TabHomeActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(TabHomeActivity.class, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		L.i(TabHomeActivity.class, "[SERVICE] Unbind");
		Intent serviceIntent = new Intent(this, XXService.class);
		serviceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if needed; because onCreate also starts it, the
		// service keeps running after unbind.
		bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE
				| BIND_DEBUG_UNBIND);
	}

	public static final TabHomeActivity getInstance() {
		return instance;
	}

	public static int getWindowWidth() {
		// Returns 0 while no instance is set; the same holds for getWindowHeight.
		return instance == null ? 0 : instance.getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	public static int getWindowHeight() {
		return instance == null ? 0 : instance.getWindowManager()
				.getDefaultDisplay().getHeight();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		instance = this;
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();

		useMenuSettings = MyConfig.useMenuSettings();
		useMenuAbout = MyConfig.useMenuAbout();

		startService(new Intent(this, XXService.class));
		bindXMPPService();

		// A stored successful login skips the login screen.
		Boolean firstLaunched = CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY);
		if (firstLaunched) {
			fillTabHost();

			// 延时登录XMPP
			new Thread("xmpplogin") {
				@Override
				public void run() {
					super.run();
					// The login runs in finally, so an interrupt only shortens the five-second
					// wait. If the bind has not set mXxService by then, xmppLogin still writes the
					// preferences but skips the login.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						xmppLogin();
					}
				}
			}.start();

		} else {
			// The result arrives in onActivityResult under FIRST_LOGIN_ACTIVITY.
			startActivityForResult(new Intent(this, ActivityLogin.class),
					FIRST_LOGIN_ACTIVITY);
		}

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstValues.ACTION_UPDATE)) {
					try {
						UpdateInfo updateInfo = (UpdateInfo) intent
								.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
						boolean bShowDialog = intent.getBooleanExtra(
								ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG,
								true);

						// Closes the dialog ActivityMoreSettings holds, when that screen exists
						// and has one, before any result is shown.
						if (ActivityMoreSettings.getInstance() != null
								&& ActivityMoreSettings.getInstance().dialog != null) {
							ActivityMoreSettings.getInstance().dialog.dismiss();
						}

						// A null UpdateInfo means no update. The no-update dialog appears only
						// when the sender asked for it; the flag defaults to true when the extra
						// is absent.
						if (updateInfo == null) { // 没有更新
							if (bShowDialog) {// 没有更新时，是否显示无需更新对话框
								new TalvimexDialog(TabHomeActivity.this,
										null,
										TabHomeActivity.this
												.getString(R.string.title_warning),
										TabHomeActivity.this
												.getString(R.string.download_no_update),
										true, false, false).show();

							}

						} else {// 有更新

							// 无论是否显示没有更新对话框，是否自动下载更新文件时是主动进行的。
							DownLoadManager dm = new DownLoadManager(
									TabHomeActivity.this, updateInfo, bShowDialog);
							// DownLoadManager receives the same show-dialog flag along with the
							// update info.
							dm.check(updateInfo);

						}
					} catch (Exception e) {
						// Any failure, including a bad cast of the extra, is printed and ignored
						// so the receiver does not throw.
						e.printStackTrace();
					}

				}

			}
		};
		// Registered for the activity's whole life: the manual update check runs while another
		// screen is in front, and its result must still arrive.
		registerReceiver(receiver, new IntentFilter(ConstValues.ACTION_UPDATE));
		Intent intent = new Intent(TabHomeActivity.this, UpdateService.class);
		// The start-up check passes false, so finding no update stays silent; a found update still
		// reaches the receiver above.
		intent.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false);
		startService(intent);
		startService(new Intent(this, NewsService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Used both by the first launch and by logout. On success the tabs are built (nothing
		// happens if they already exist), the account is registered and logged in on the service,
		// and the dialer is shown. Any other result exits.
		case (FIRST_LOGIN_ACTIVITY):
			if (resultCode == Activity.RESULT_OK) {
				fillTabHost();
				xmppRegister();
				xmppLogin();
				selectDialerTab();
			} else {
				exit();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private synchronized void fillTabHost() {
		// Tabs for the TabHost

		TabWidget wtabs = findViewById(android.R.id.tabs);

		// Together with synchronized, this child-count check means a second call adds no duplicate
		// tabs. The order used here fixes the child indexes 0 to 3 that selectDialerTab and
		// onTabChanged rely on, and the dialer gets the launching intent's data.
		if (wtabs.getChildCount() == 0) {
			// Dialpad
			startActivityInTab(TAB_DIALER,
					new Intent(this, ActivityDialer.class)
							.setData(getIntent().getData()),
					R.string.tab_dialer,
					R.drawable.tab_unselected_dialer_pressed_up
			);

			// Call logs
			startActivityInTab(TAB_CONGZHI,
					new Intent(this, ActivityCallLogsList.class),
					R.string.tab_calllogs,
					R.drawable.tab_unselected_recent
			);

			// Contacts
			startActivityInTab(TAB_CONTACT,
					new Intent(this, ActivityPhoneBook.class),
					R.string.tab_contact,
					R.drawable.tab_unselected_contacts
			);

			startActivityInTab(TAB_PARAM,
					new Intent(this, ActivityMore.class),
					R.string.tab_more,
					R.drawable.tab_unselected_settings
			);

			// Set only after all four tabs exist, because onTabChanged reads children 0 to 3.
			mTabHost.setOnTabChangedListener(this);

			// setCurrentTab
			selectDialerTab();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents with data are handled. If the dialer is loaded, it places the call and the
		// data is removed; otherwise a toast is shown. Either way setIntent stores the intent as
		// the activity's current one.
		if (intent.getData() != null) {
			if (ActivityDialer.getInstance() != null) {
				ActivityDialer.getInstance().newOutgoingCall(intent);
				intent.setData(null);
			} else {
				Toast.makeText(this,
						getString(R.string.dialer_null_on_new_intent),
						Toast.LENGTH_LONG).show();
			}
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static reference only when the activity is really going away, not on an
		// ordinary pause.
		if (isFinishing()) {
			instance = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_menu, menu);

		// Settings shows only when the configuration allows it and the SIP preference is on; the
		// about item depends on the configuration alone.
		menu.findItem(R.id.menu_settings).setVisible(
				useMenuSettings
						&& CallBackPreferencesWrapper.getInstance()
								.getPreferenceBooleanValue(
										CallBackPreferencesWrapper.PREF_USE_SIP_KEY));

		menu.findItem(R.id.menu_about).setVisible(useMenuAbout);

		return true;
	}

	public void logout() {
		// Clears the stored login flag so the next launch shows the login screen, then opens it
		// with the first-launch request code; disconnect(false) leaves the activity running.
		CallBackPreferencesWrapper.getInstance()
				.setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, false);
		startActivityForResult(new Intent(this, ActivityLogin.class),
				FIRST_LOGIN_ACTIVITY);
		disconnect(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_about:
			startActivity(new Intent(this, ActivityAbout.class));
			break;
		case R.id.menu_logout:
			logout();
			break;
		case R.id.menu_exit:
			exit();
			break;
		}
		return false;
	}

	public void disconnect(boolean stopService) {
		// Only true finishes the activity; false does nothing.
		if (stopService) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// The first Back press, down action with no repeat, exits the app instead of navigating
		// back, and the event is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			exit();
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void setAddressAndGoToDialer(String number, String displayName,
			Uri person) {
		// Fills the dialer's address and cursor position, then switches to its tab.
		ActivityDialer.getInstance().setContactAddress(number, displayName,
				person);
		ActivityDialer.getInstance().setAddressCursorIndex();
		selectDialerTab();
	}

	public void selectDialerTab() {
		// The dialer is child 0, the first tab added in fillTabHost; its selected icon is set here
		// directly.
		mTabHost.setCurrentTabByTag(TAB_DIALER);

		LinearLayout currentTab = (LinearLayout) mTabWidget.getChildAt(0);
		ImageView image = (ImageView) currentTab.getChildAt(0);
		image.setImageResource(R.drawable.tab_selected_dialer_pressed_up);
	}

	public void selectRechargesTab() {
		mTabHost.setCurrentTabByTag(TAB_CONGZHI);
	}

	private void startActivityInTab(String tag, Intent intent, int labelId,
			int drawableId) {
		// The indicator is a custom view from composeLayout, and the tab content is the activity
		// started from the intent.
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag)
				.setIndicator(composeLayout(getString(labelId), drawableId))
				.setContent(intent);

		mTabHost.addTab(spec);
	}

	/**
	 * 用自定义的View替换TabWidget中的标签，采用编程的方式编写
	 */
	public View composeLayout(String strText, int drawableId) {

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView iv = new ImageView(this);
		iv.setImageResource(drawableId);// 设置图片显示
		// The icon gets weight 1 and takes the remaining height; the label below gets weight 0
		// with wrap-content height, one line at size 12 with 2 pixels of bottom padding.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);
		layout.addView(iv, lp);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(strText);
		tv.setTextSize(12);

		tv.setPadding(0, 0, 0, 2);
		tv.setTextColor(Color.WHITE);
		lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 0);

		layout.addView(tv, lp);

		return layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		// All four icons are first reset to their unselected images. Then the tab whose tag
		// matches case-insensitively gets its selected image and its index is recorded. An unknown
		// tag leaves all four unselected and mCurSelectTabIndex unchanged.
		LinearLayout currentTab = (LinearLayout) mTabWidget.getChildAt(0);
		ImageView image = (ImageView) currentTab.getChildAt(0);
		image.setImageResource(R.drawable.tab_unselected_dialer_pressed_up);

		LinearLayout currentTab1 = (LinearLayout) mTabWidget.getChildAt(1);
		ImageView image1 = (ImageView) currentTab1.getChildAt(0);
		image1.setImageResource(R.drawable.tab_unselected_recent);

		LinearLayout currentTab2 = (LinearLayout) mTabWidget.getChildAt(2);
		ImageView image2 = (ImageView) currentTab2.getChildAt(0);
		image2.setImageResource(R.drawable.tab_unselected_contacts);

		LinearLayout currentTab3 = (LinearLayout) mTabWidget.getChildAt(3);
		ImageView image3 = (ImageView) currentTab3.getChildAt(0);
		image3.setImageResource(R.drawable.tab_unselected_settings);

		if (tabId.equalsIgnoreCase(TAB_DIALER)) {
			LinearLayout currentTab_dialer = (LinearLayout) mTabWidget
					.getChildAt(0);
			ImageView image_dialer = (ImageView) currentTab_dialer
					.getChildAt(0);
			image_dialer
					.setImageResource(R.drawable.tab_selected_dialer_pressed_up);

			mCurSelectTabIndex = 0;
		} else if (tabId.equalsIgnoreCase(TAB_CONGZHI)) {
			LinearLayout currentTab_recent = (LinearLayout) mTabWidget
					.getChildAt(1);
			ImageView image_recent = (ImageView) currentTab_recent
					.getChildAt(0);
			image_recent.setImageResource(R.drawable.tab_selected_recent);

			mCurSelectTabIndex = 1;
		} else if (tabId.equalsIgnoreCase(TAB_CONTACT)) {
			LinearLayout currentTab_contact = (LinearLayout) mTabWidget
					.getChildAt(2);
			ImageView image_contact = (ImageView) currentTab_contact
					.getChildAt(0);
			image_contact.setImageResource(R.drawable.tab_selected_contacts);

			mCurSelectTabIndex = 2;
		} else if (tabId.equalsIgnoreCase(TAB_PARAM)) {
			LinearLayout currentTab_param = (LinearLayout) mTabWidget
					.getChildAt(3);
			ImageView image_param = (ImageView) currentTab_param.getChildAt(0);
			image_param.setImageResource(R.drawable.tab_selected_settings);

			mCurSelectTabIndex = 3;
		}

	}

	public static void setNumberToDial(String numberToDial) {
		// Goes through the static instance, so TabHomeActivity must exist when this is called.
		getInstance().setAddressAndGoToDialer(numberToDial, null, null);
	}

	private void stopServices() {
	}

	public static void exit() {
		// Static so any screen can close the app: it finishes this activity through
		// disconnect(true) and clears the instance. When there is no instance it does nothing.
		if (getInstance() != null) {
			getInstance().stopServices();
			getInstance().disconnect(true);
			instance = null;
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver and bindXMPPService in onCreate.
		unregisterReceiver(receiver);
		unbindXMPPService();
		super.onDestroy();
	}

	private void xmppLogin() {
		// Copies the stored phone number and password into the account and password preferences
		// and sets the custom server preference to a fixed value. It then logs in with the values
		// read back from those preferences, using the same stored values as fallbacks.
		PreferenceUtils.setPrefString(
				this,
				"account",
				CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		PreferenceUtils.setPrefString(this, "password",
				CallBackPreferencesWrapper.getInstance().getPassword());

		PreferenceUtils.setPrefString(this, "account_customserver",
				"im.xmpp-server.example");

		if (mXxService != null) {
			mXxService.Login(
					PreferenceUtils
							.getPrefString(
									TabHomeActivity.this,
									"account",
									CallBackPreferencesWrapper.getInstance()
											.getPhoneNumber()),
					PreferenceUtils.getPrefString(TabHomeActivity.this,
							"password", CallBackPreferencesWrapper.getInstance().getPassword()));
		}
	}

	private void xmppRegister() {
		// Same preference steps as xmppLogin, but calls register on the service; onActivityResult
		// runs it before xmppLogin.
		PreferenceUtils.setPrefString(
				this,
				"account",
				CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		PreferenceUtils.setPrefString(this, "password",
				CallBackPreferencesWrapper.getInstance().getPassword());

		PreferenceUtils.setPrefString(this, "account_customserver",
				"im.xmpp-server.example");

		if (mXxService != null) {
			mXxService.register(
					PreferenceUtils
							.getPrefString(
									TabHomeActivity.this,
									"account",
									CallBackPreferencesWrapper.getInstance()
											.getPhoneNumber()),
					PreferenceUtils.getPrefString(TabHomeActivity.this,
							"password", CallBackPreferencesWrapper.getInstance().getPassword()));
		}
	}

}

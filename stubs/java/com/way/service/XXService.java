// Stand-in for the outside XMPP chat library's com.way.service.XXService (not served by any registry):
// a plain IM client that keeps the account and reports each step to the callback, no network.
package com.way.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.way.util.L;

public class XXService extends Service {

	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int DISCONNECTED = -1;

	private final IBinder mBinder = new XXBinder();
	private IConnectionStatusCallback mConnectionStatusCallback;
	private String mAccount;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	public String getAccount() {
		return mAccount;
	}

	public void register(String account, String password) {
		report(CONNECTING, "register " + account);
		mAccount = account;
		report(CONNECTED, "registered " + account);
	}

	public void Login(String account, String password) {
		report(CONNECTING, "login " + account);
		mAccount = account;
		report(CONNECTED, "logged in " + account);
	}

	private void report(int state, String reason) {
		L.i(XXService.class, reason);
		if (mConnectionStatusCallback != null)
			mConnectionStatusCallback.connectionStatusChanged(state, reason);
	}
}

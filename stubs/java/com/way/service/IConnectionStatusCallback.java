// Stand-in for the outside XMPP chat library's com.way.service.IConnectionStatusCallback (not served by any registry).
package com.way.service;

public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}

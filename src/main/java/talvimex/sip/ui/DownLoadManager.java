package talvimex.sip.ui;

import android.content.Context;

import talvimex.sip.models.UpdateInfo;

/**
 * Shell: finished by a later issue.
 */
public class DownLoadManager {

	public DownLoadManager(Context context, UpdateInfo info, boolean showDialog) {
	}

	public void check(UpdateInfo info) {
	}
}

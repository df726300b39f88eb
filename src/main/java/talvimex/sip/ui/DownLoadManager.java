/*
 * Compares an offered version with the installed one and, when it is newer, asks the user and
 * downloads it. check runs on the main thread: handler takes the constructing thread's looper, and
 * the dialogs are shown directly. download streams the package on a worker thread into the app's
 * external files directory as update.apk, then posts back through handler to close the progress
 * dialog and either report the failure or start the installer.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import talvimex.changliao.R;
import talvimex.sip.models.UpdateInfo;

/**
 * Offers a newer version: asks in a TalvimexDialog, downloads the package off the UI thread and
 * hands it to the package installer (ACTION_VIEW).
 */
public class DownLoadManager {
	private Context context;
	private boolean showDialog;
	private Handler handler = new Handler();

	public DownLoadManager(Context context, UpdateInfo info, boolean showDialog) {
		this.context = context;
		this.showDialog = showDialog;
	}

	public void check(final UpdateInfo info) {
		// An equal or lower code counts as no update; for example, 12 offered against 12 installed
		// shows only the optional notice.
		if (info.getVersionCode() <= MyApplication.getInstance().getVersionCode()) {
			// 不是新版本：只有手动检查时才提示
			if (showDialog) {
				new TalvimexDialog(context, null, context.getString(R.string.title_warning),
						context.getString(R.string.download_no_update), true, false).show();
			}
			return;
		}
		new TalvimexDialog(context, new TalvimexDialog.TalvimexDialogListener() {
			@Override
			public void onOkClick() {
				download(info);
			}

			@Override
			public void onCancelClick() {
			}
		}, "发现新版本 " + info.getVersionName(), info.getDescription(), true, false, true).show();
	}

	private void download(final UpdateInfo info) {
		final TalvimexDialog progress = new TalvimexDialog(context, null,
				context.getString(R.string.title_warning), "正在下载新版本...", false, true);
		progress.show();
		new Thread("download") {
			@Override
			public void run() {
				// Every download writes the same file name, and FileOutputStream truncates it, so
				// only the latest package is kept.
				final File file = new File(context.getExternalFilesDir(null), "update.apk");
				boolean ok = true;
				try {
					InputStream in = new URL(info.getDownloadUrl()).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream, which stops the loop; data is
					// copied in 8 KB chunks.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
				// Copied into a final local so the Runnable below can capture it.
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (!done) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Uri.fromFile gives a file address for the installer;
						// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
						// activity.
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}
}

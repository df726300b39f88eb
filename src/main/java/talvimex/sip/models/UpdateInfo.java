/*
 * Carries an offered version from UpdateService, which fills it from the server reply, to
 * DownLoadManager, which compares versionCode with the installed one and downloads from
 * downloadUrl. It is Serializable so it can travel as an Intent extra in the ACTION_UPDATE
 * broadcast.
 */
package talvimex.sip.models;

import java.io.Serializable;

/**
 * A version the update server offers: code, name, download address and description.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String description;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

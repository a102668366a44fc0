/*
 * Carries the result of an update check: a needUpdate flag, the latest version code as a string,
 * the file size as an int and a download URL, all with getters only.
 */
package com.renvovan.rainbowchat.common.dto;

public class AutoUpdateInfoFromServer {
	private boolean needUpdate;
	private String latestClientAPKVercionCode;
	private int latestClientAPKFileSize;
	private String latestClientAPKURL;

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public String getLatestClientAPKVercionCode() {
		return latestClientAPKVercionCode;
	}

	public int getLatestClientAPKFileSize() {
		return latestClientAPKFileSize;
	}

	public String getLatestClientAPKURL() {
		return latestClientAPKURL;
	}
}

/*
 * Pairs a sessionId and an int sessionType with a settingJson of type setMySetting.DataDTO.
 * settingJson has a getter only, so it is null unless filled reflectively.
 */
package com.renvovan.rainbowchat.bean;

public class LineSetting {
	private String sessionId;
	private int sessionType;
	private setMySetting.DataDTO settingJson;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public setMySetting.DataDTO getSettingJson() {
		return settingJson;
	}
}

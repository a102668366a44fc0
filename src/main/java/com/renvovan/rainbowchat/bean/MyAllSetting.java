/*
 * Wraps a response code and a list of per-session settings, each with a session id, an int session
 * type and a setMySetting.DataDTO of flags.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class MyAllSetting {
	private int code;
	private List<DataDTO> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<DataDTO> getData() {
		return data;
	}

	public void setData(List<DataDTO> data) {
		this.data = data;
	}

	public static class DataDTO {
		private String sessionId;
		private int sessionType;
		/**
		 * Reuses setMySetting.DataDTO, whose Boolean flags can be null; this field has a getter
		 * only.
		 */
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
}

/*
 * Holds a session id and session type as strings plus a DataDTO of three Boolean flags: top, dnd
 * and showNickname.
 */
package com.renvovan.rainbowchat.bean;

public class setMySetting {
	private String sessionId;
	private String sessionType;
	/**
	 * setting has a setter but no getter; MyAllSetting reads the same DataDTO type through
	 * settingJson.
	 */
	private DataDTO setting;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}

	public void setSetting(DataDTO setting) {
		this.setting = setting;
	}

	public static class DataDTO {
		/**
		 * Boxed Booleans allow null as well as true and false, and unboxing a null value throws
		 * NullPointerException.
		 */
		private Boolean top;
		private Boolean dnd;
		private Boolean showNickname;

		public Boolean getTop() {
			return top;
		}

		public void setTop(Boolean top) {
			this.top = top;
		}

		public Boolean getDnd() {
			return dnd;
		}

		public void setDnd(Boolean dnd) {
			this.dnd = dnd;
		}

		public Boolean getShowNickname() {
			return showNickname;
		}

		public void setShowNickname(Boolean showNickname) {
			this.showNickname = showNickname;
		}
	}
}

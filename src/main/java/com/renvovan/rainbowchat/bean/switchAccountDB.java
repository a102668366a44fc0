/*
 * Saves an account entry as a LitePal row: a uuid, user ids, account, password and avatar URL.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class switchAccountDB extends LitePalSupport {
	/**
	 * LitePal assigns this long id as the primary key, so it has no setter.
	 */
	private long id;
	private String uuid;
	private String userId;
	private String idStr;
	private String userAccount;
	private String userPassword;
	private String userFaceUrl;

	public long getId() {
		return id;
	}

	/**
	 * uuid has a setter only, so it is stored but cannot be read back through this class.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserFaceUrl() {
		return userFaceUrl;
	}

	public void setUserFaceUrl(String userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}
}

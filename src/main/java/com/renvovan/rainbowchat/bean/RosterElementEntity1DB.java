/*
 * Stores a user profile as a LitePal table row: login name, user ids, account, email, phone and
 * phone code, avatar URL, sex, nickname, remarks and token, each with a getter and setter. It
 * holds a subset of RosterElementEntity1's fields plus loginName, with no conversion method
 * between the two classes.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class RosterElementEntity1DB extends LitePalSupport {
	/**
	 * LitePal uses the long id as the auto-increment primary key; it has no setter, so its value
	 * comes from LitePal once the row is saved.
	 */
	private long id;
	private String loginName;
	private String userId;
	private String idStr;
	private String userAccount;
	private String userEmail;
	private String userPhone;
	private String userPhoneCode;
	private String userFaceUrl;
	/**
	 * userSex is a primitive int, so it reads 0 when never set.
	 */
	private int userSex;
	private String userNickname;
	private String remarks;
	private String token;

	public long getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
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

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPhoneCode() {
		return userPhoneCode;
	}

	public void setUserPhoneCode(String userPhoneCode) {
		this.userPhoneCode = userPhoneCode;
	}

	public String getUserFaceUrl() {
		return userFaceUrl;
	}

	public void setUserFaceUrl(String userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

/*
 * Describes a user or contact: ids in several forms, account, nickname, avatar URL, sex, email,
 * phone and phone code, remarks, token, create time, a black flag, relationship, login details and
 * devices, a friend alias and online state. It implements Serializable and has no logic of its
 * own. userExpend, relationship, lookLoginInfo and the last-login and device fields have getters
 * only, so only deserialization or reflection-based filling gives them values.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class RosterElementEntity1 implements Serializable {
	private String id;
	private String userId;
	private String idStr;
	private String userAccount;
	private String userNickname;
	private String userFaceUrl;
	/**
	 * userSex is an int code and reads 0 when it was never set.
	 */
	private int userSex;
	private String userEmail;
	private String userPhone;
	private String userPhoneCode;
	private String remarks;
	private String token;
	private String userExpend;
	private String createTime;
	/**
	 * black is a boxed Boolean and can be null; unboxing a null getBlack() result into a boolean
	 * throws NullPointerException.
	 */
	private Boolean black;
	private String relationship;
	/**
	 * A primitive boolean that defaults to false when the source omits it; its getter is
	 * getLookLoginInfo, not isLookLoginInfo.
	 */
	private boolean lookLoginInfo;
	private String lastLoginIp;
	private String lastLoginAddr;
	private String loginDevice;
	private String regDevice;
	private String userFriendAlias;
	/**
	 * isOnline is an int code, not a boolean, with a default of 0.
	 */
	private int isOnline;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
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

	public String getUserExpend() {
		return userExpend;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Boolean getBlack() {
		return black;
	}

	public void setBlack(Boolean black) {
		this.black = black;
	}

	public String getRelationship() {
		return relationship;
	}

	public boolean getLookLoginInfo() {
		return lookLoginInfo;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public String getLastLoginAddr() {
		return lastLoginAddr;
	}

	public String getLoginDevice() {
		return loginDevice;
	}

	public String getRegDevice() {
		return regDevice;
	}

	public String getUserFriendAlias() {
		return userFriendAlias;
	}

	public void setUserFriendAlias(String userFriendAlias) {
		this.userFriendAlias = userFriendAlias;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
}

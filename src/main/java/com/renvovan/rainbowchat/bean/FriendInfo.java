/*
 * Serializable profile of a friend as seen by the logged-in user: ids, account, nickname, face
 * URL, mail, sex, remarks, creation time and status, plus relation data such as the blocked flag,
 * alias, relationship time, online state and an icon flag. Sex, status and online state are held
 * as strings, not numbers or booleans.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable {
	private String id;
	private String idStr;
	private String userAccount;
	private String userNickname;
	private String userFaceUrl;
	private String userEmail;
	private String userSex;
	private String remarks;
	private String createTime;
	private String status;
	/**
	 * Boxed Boolean and isBlack returns it as such, so it may be null; writing if (info.isBlack())
	 * throws NullPointerException when unset.
	 */
	private Boolean black;
	private String userFriendAlias;
	/**
	 * A long, reading 0 when unset.
	 */
	private long relationshipTime;
	private String isOnline;
	/**
	 * Primitive, so it reads false when unset.
	 */
	private boolean icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns Boolean, not boolean, so callers must allow for null.
	 */
	public Boolean isBlack() {
		return black;
	}

	public void setBlack(Boolean black) {
		this.black = black;
	}

	public String getUserFriendAlias() {
		return userFriendAlias;
	}

	public void setUserFriendAlias(String userFriendAlias) {
		this.userFriendAlias = userFriendAlias;
	}

	public long getRelationshipTime() {
		return relationshipTime;
	}

	public void setRelationshipTime(long relationshipTime) {
		this.relationshipTime = relationshipTime;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}
}

/*
 * LitePal-stored copy of a friend's profile for local lookup, keyed by userid and useridfriendid
 * strings next to LitePal's own long id. It mirrors most of FriendInfo's fields but not
 * FriendInfo's String id, of which only idStr is kept, and it adds frblack. id has only a getter,
 * while userid and useridfriendid have only setters.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class FriendInfoDB extends LitePalSupport {
	/**
	 * LitePal's row id, a long; it has no setter here.
	 */
	private long id;
	private String useridfriendid;
	private String userid;
	private String idStr;
	private String userAccount;
	private String userEmail;
	private String userNickname;
	private String userFaceUrl;
	private String remarks;
	private String createTime;
	private String userSex;
	private String isOnline;
	private String status;
	/**
	 * Boxed Boolean, so a stored row may hold null; unboxing it throws NullPointerException.
	 */
	private Boolean black;
	/**
	 * Boxed Integer kept beside black; it may also be null.
	 */
	private Integer frblack;
	private String userFriendAlias;
	/**
	 * A long, reading 0 when unset.
	 */
	private long relationshipTime;
	/**
	 * Primitive, reading false when unset.
	 */
	private boolean icon;

	public long getId() {
		return id;
	}

	public void setUseridfriendid(String useridfriendid) {
		this.useridfriendid = useridfriendid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getBlack() {
		return black;
	}

	public void setBlack(Boolean black) {
		this.black = black;
	}

	public Integer getFrblack() {
		return frblack;
	}

	public void setFrblack(Integer frblack) {
		this.frblack = frblack;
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

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}
}

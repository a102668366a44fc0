/*
 * LitePal-backed row pairing a userid with a userFaceUrl. userid has only a setter, and LitePal
 * fills id when the row is saved.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class GroupMemberIconDB extends LitePalSupport {
	private long id;
	private String userid;
	private String userFaceUrl;

	public long getId() {
		return id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserFaceUrl() {
		return userFaceUrl;
	}

	public void setUserFaceUrl(String userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}
}

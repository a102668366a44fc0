/*
 * Reply to a friend application: the applicant's uid and a numeric status.
 */
package com.renvovan.rainbowchat.bean;

public class FriendHandle {
	private String fromUid;
	private int status;

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

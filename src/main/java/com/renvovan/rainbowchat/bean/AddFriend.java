/*
 * Request body for adding a friend: the target uid and a note to send with it.
 */
package com.renvovan.rainbowchat.bean;

public class AddFriend {
	private String toUid;
	private String description;

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Carries an add-friend request: the local user's uid, the friend's uid and a free-text
 * description, each set through a setter.
 */
package com.renvovan.rainbowchat.im.dto;

public class CMDBody4AddFriendRequest {
	private String localUserUid;
	private String friendUserUid;
	private String desc;

	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	public void setFriendUserUid(String friendUserUid) {
		this.friendUserUid = friendUserUid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

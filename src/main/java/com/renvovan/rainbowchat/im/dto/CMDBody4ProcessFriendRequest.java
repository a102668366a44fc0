/*
 * Carries the reply to a friend request: the local user's uid and nickname and the srcUserUid,
 * each set through its own setter.
 */
package com.renvovan.rainbowchat.im.dto;

public class CMDBody4ProcessFriendRequest {
	private String localUserUid;
	private String localUserNickName;
	private String srcUserUid;

	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	public void setLocalUserNickName(String localUserNickName) {
		this.localUserNickName = localUserNickName;
	}

	public void setSrcUserUid(String srcUserUid) {
		this.srcUserUid = srcUserUid;
	}
}

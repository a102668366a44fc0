/*
 * Per-group record of the last message seen: group id, last message id and its time, all held as
 * strings.
 */
package com.renvovan.rainbowchat.bean;

public class BigGroupMessage {
	private String groupId;
	private String lastMessageId;
	private String lastMessageTime;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public String getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(String lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}
}

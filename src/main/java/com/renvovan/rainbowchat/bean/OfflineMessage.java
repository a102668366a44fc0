/*
 * Models a batch of offline messages: a lastOffLineCreateTime string plus a list of entries. Each
 * entry has sender and receiver uids, group id and name, sender nickname, chat type, command and
 * message type codes, content, fingerprint, remarks, create time and status. The outer class has
 * getters only, so both of its fields are filled from outside by reflection-based mapping and can
 * be null when never filled.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class OfflineMessage {
	/**
	 * Kept as text, not a number, so any ordering against createTime values has to parse or
	 * compare strings.
	 */
	private String lastOffLineCreateTime;
	private List<OffLineMsgsDTO> offLineMsgs;

	public String getLastOffLineCreateTime() {
		return lastOffLineCreateTime;
	}

	public List<OffLineMsgsDTO> getOffLineMsgs() {
		return offLineMsgs;
	}

	public static class OffLineMsgsDTO {
		private String fromUid;
		private String toUid;
		private String groupId;
		private String groupName;
		private String userNickname;
		private String chatType;
		private int cmd;
		private int msgType;
		private String msgContent;
		/**
		 * fingerprint has no setter in this nested class, unlike the fields around it.
		 */
		private String fingerprint;
		private String remarks;
		/**
		 * createTime is a String here, whereas MsgIO keeps create as a long, so moving a value
		 * between them needs parsing.
		 */
		private String createTime;
		/**
		 * A primitive int, so it reads 0 when the source gave no status.
		 */
		private int status;

		public String getFromUid() {
			return fromUid;
		}

		public void setFromUid(String fromUid) {
			this.fromUid = fromUid;
		}

		public String getToUid() {
			return toUid;
		}

		public void setToUid(String toUid) {
			this.toUid = toUid;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
		}

		public String getChatType() {
			return chatType;
		}

		public void setChatType(String chatType) {
			this.chatType = chatType;
		}

		public int getCmd() {
			return cmd;
		}

		public void setCmd(int cmd) {
			this.cmd = cmd;
		}

		public int getMsgType() {
			return msgType;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public String getMsgContent() {
			return msgContent;
		}

		public void setMsgContent(String msgContent) {
			this.msgContent = msgContent;
		}

		public String getFingerprint() {
			return fingerprint;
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

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}

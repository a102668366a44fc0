/*
 * A batch of messages from one group: the group id plus a list of message entries, each with
 * sender, chat type, numeric message type, content, creation time, fingerprint, remarks, reply
 * content and a flag. Some fields, such as the list and the time and fingerprint, have getters but
 * no setters here.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class BigGroupMSG {
	private String groupId;
	/**
	 * Has no setter; null until filled by whatever builds the object.
	 */
	private List<MessagesDTO> messages;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<MessagesDTO> getMessages() {
		return messages;
	}

	public static class MessagesDTO {
		private String id;
		private String fromUid;
		private String chatType;
		/**
		 * An int, so it reads 0 when absent.
		 */
		private int msgType;
		private String msgContent;
		/**
		 * Kept as a string, not a number.
		 */
		private String createTimestamp;
		private String fingerprint;
		private String remarks;
		private String replyContent;
		/**
		 * Defaults to false until set.
		 */
		private boolean already;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFromUid() {
			return fromUid;
		}

		public void setFromUid(String fromUid) {
			this.fromUid = fromUid;
		}

		public String getChatType() {
			return chatType;
		}

		public void setChatType(String chatType) {
			this.chatType = chatType;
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

		public String getCreateTimestamp() {
			return createTimestamp;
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

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public boolean isAlready() {
			return already;
		}

		public void setAlready(boolean already) {
			this.already = already;
		}
	}
}

/*
 * Describes one conversation entry: a single flag, the user or group ids and names, the last
 * message time and id, an unread count and a nested LastMessageDTO. It has the same fields as
 * GetSessionInfoPage.SessionList and LastMessageByMyGroups.DataDTO but is a separate type, so
 * values move between them only by copying each field.
 */
package com.renvovan.rainbowchat.bean;

public class LastMessageBy {
	/**
	 * Boxed Boolean, so it is null when never set. Using getSingle directly in an if or with !
	 * unboxes it and throws NullPointerException on null, so compare with Boolean.TRUE or check
	 * for null first.
	 */
	private Boolean single;
	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String lastMessageTime;
	private String lastMessageId;
	/**
	 * No setter: defaults to 0, and only reflective filling can change it.
	 */
	private int unReadCount;
	/**
	 * No setter either, so it is null unless filled reflectively; check it before reading its
	 * fields.
	 */
	private LastMessageDTO lastMessage;

	public Boolean getSingle() {
		return single;
	}

	public void setSingle(Boolean single) {
		this.single = single;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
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

	public String getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(String lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public LastMessageDTO getLastMessage() {
		return lastMessage;
	}

	public static class LastMessageDTO {
		private String fromUid;
		private int msgType;
		private String msgContent;
		private String createTimestamp;
		/**
		 * Getter only, as is createTimestamp, so both stay null on hand-built instances.
		 */
		private String fingerprint;
		private String seqId;
		private int status;
		private int cmd;
		private String remarks;

		public String getFromUid() {
			return fromUid;
		}

		public void setFromUid(String fromUid) {
			this.fromUid = fromUid;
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

		public String getSeqId() {
			return seqId;
		}

		public void setSeqId(String seqId) {
			this.seqId = seqId;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getCmd() {
			return cmd;
		}

		public void setCmd(int cmd) {
			this.cmd = cmd;
		}

		public String getRemarks() {
			return remarks;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}
	}
}

/*
 * Holds one message record with its ids, sender and receiver uids, chat type, command and message
 * type codes, content, creation timestamp, fingerprint, remarks, reply content and a status,
 * exposed through getters and setters with no logic of their own.
 */
package com.renvovan.rainbowchat.bean;

public class MessageListByIdData {
	private String id;
	private String seqId;
	private String fromUid;
	private String toUid;
	private String chatType;
	/**
	 * cmd, msgType and status are primitive ints, so an instance whose values were never set reads
	 * 0 for them, not null.
	 */
	private int cmd;
	private int msgType;
	private String msgContent;
	/**
	 * createTimestamp and fingerprint have getters but no setters, so only reflection-based
	 * filling from outside can give them values; otherwise they stay null.
	 */
	private String createTimestamp;
	private String fingerprint;
	private String remarks;
	private String replyContent;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

/*
 * Carries a chat message: sender and receiver, an optional group, a fingerprint, command, chat
 * type and message type codes, text content, extras, reply content and a creation time.
 * Implementing Serializable lets instances be written with Java object serialization.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class MsgIO implements Serializable {
	private String from;
	private String to;
	private String group;
	private String finger;
	private int cmd;
	/**
	 * chatType is an int here, while MessageListByIdData and OfflineMessage hold it as a String,
	 * so values have to be converted when copying between them.
	 */
	private int chatType;
	private int msgType;
	private String content;
	private String extras;
	private String replyContent;
	/**
	 * create has a getter only, so it stays 0 unless deserialization or reflection fills it.
	 */
	private long create;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getFinger() {
		return finger;
	}

	public void setFinger(String finger) {
		this.finger = finger;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public long getCreate() {
		return create;
	}
}

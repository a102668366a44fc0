/*
 * LitePal-backed row for one stored chat message. It holds the protocol fingerprint, a
 * useridfriendid key, message and sender ids, sender name, a date, text, msgType, two send-status
 * ints, an extra string and a nullable readdate. LitePal supplies the save and query methods and
 * fills id on save. isOutgoing compares senderId with the local user taken from the application
 * singleton.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.MyApplication;
import org.litepal.crud.LitePalSupport;

public class MessageDB extends LitePalSupport {
	private long id;
	private String fingerPrintOfProtocal;
	private String useridfriendid;
	private String messageId;
	private String senderId;
	private String senderDisplayName;
	/**
	 * Primitive long, so an unset date reads 0, while readdate is a Long that stays null until
	 * set.
	 */
	private long date;
	private String text;
	private int msgType;
	private int sendStatus;
	private int sendStatusSecondary;
	private String extra;
	private Long readdate;

	public long getId() {
		return id;
	}

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}

	public void setFingerPrintOfProtocal(String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
	}

	public void setUseridfriendid(String useridfriendid) {
		this.useridfriendid = useridfriendid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSendStatusSecondary() {
		return sendStatusSecondary;
	}

	public void setSendStatusSecondary(int sendStatusSecondary) {
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Long getReaddate() {
		return readdate;
	}

	public void setReaddate(Long readdate) {
		this.readdate = readdate;
	}

	/** A message is outgoing when the local user sent it. */
	public boolean isOutgoing() {
		// Looked up on every call rather than cached, so the result follows whichever local user
		// is current.
		RosterElementEntity1 u = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// Returns false when no local user or no local id is known. equals is called on the local
		// id, so a null senderId also yields false instead of throwing.
		return u != null && u.getId() != null && u.getId().equals(senderId);
	}
}

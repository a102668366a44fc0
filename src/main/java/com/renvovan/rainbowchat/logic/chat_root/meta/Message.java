/*
 * Represents one chat message. The sender id, time in milliseconds, text and msgType are the core
 * fields, and the meaning of the text depends on msgType. Outgoing messages also carry a protocol
 * fingerprint plus a primary and secondary send status, and the secondary status has its own
 * progress. getTextObject decodes structured payloads by type, isOutgoing compares the sender with
 * the logged-in user, and a transient download status is created on demand.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message implements Serializable {
	private String senderId;
	private String senderDisplayName;
	private long date;
	private String text;
	private int msgType;
	private String fingerPrintOfProtocal;
	private int sendStatus;
	private int sendStatusSecondary;
	private int sendStatusSecondaryProgress;
	private boolean messageRead;
	private String extra;
	private String seqId;
	private String messageId;
	/**
	 * Boxed and starting at 0L, but setReaddate accepts null, so getReaddate can return null.
	 */
	private Long readdate = 0L;
	private int receive;
	private int type;
	private int location;
	private boolean multiple;
	private boolean showTopTime;
	private String userAvatarFileNameForBBSCome;
	private String msgContent;
	private long sysdate;
	/**
	 * Transient, so it is dropped by Java serialization and skipped by Gson by default. The lazy
	 * getter recreates it after either.
	 */
	private transient DownloadStatus downloadStatus;

	public Message() {
	}

	/**
	 * Every field not passed here keeps its default: sendStatus 0, messageRead false, readdate 0L.
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType) {
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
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

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}

	public void setFingerPrintOfProtocal(String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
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

	public int getSendStatusSecondaryProgress() {
		return sendStatusSecondaryProgress;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress) {
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}

	public boolean isMessageRead() {
		return messageRead;
	}

	public void setMessageRead(boolean messageRead) {
		this.messageRead = messageRead;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Long getReaddate() {
		return readdate;
	}

	public void setReaddate(Long readdate) {
		this.readdate = readdate;
	}

	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isShowTopTime() {
		return showTopTime;
	}

	public void setShowTopTime(boolean showTopTime) {
		this.showTopTime = showTopTime;
	}

	public String getUserAvatarFileNameForBBSCome() {
		return userAvatarFileNameForBBSCome;
	}

	public void setUserAvatarFileNameForBBSCome(String userAvatarFileNameForBBSCome) {
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getSysdate() {
		return sysdate;
	}

	public void setSysdate(long sysdate) {
		this.sysdate = sysdate;
	}

	/** A message is outgoing when the local user sent it. */
	public boolean isOutgoing() {
		RosterElementEntity1 u = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// With no local user or no id the message counts as incoming.
		return u != null && u.getId() != null && u.getId().equals(senderId);
	}

	public String getDateHuman() {
		// A new formatter per call, because SimpleDateFormat instances are not safe to share
		// between threads. It uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
	}

	/** The text parsed by message type: FileMeta for files and short videos, ContactMeta for cards, LocationMeta for locations, else the text. */
	public Object getTextObject() {
		// Callers must cast the result according to msgType. Malformed JSON in types 5 to 8 throws
		// JsonSyntaxException, and a null text yields null.
		switch (msgType) {
			case 5:
			case 6:
				return FileMeta.fromJSON(text);
			case 7:
				return ContactMeta.fromJSON(text);
			case 8:
				return LocationMeta.fromJSON(text);
			default:
				return text;
		}
	}

	public DownloadStatus getDownloadStatus() {
		// Created on first access, so callers never get null and repeated calls share one object
		// per message.
		if (downloadStatus == null)
			downloadStatus = new DownloadStatus();
		return downloadStatus;
	}

	/** Callbacks of an upload that runs before a message is sent. */
	public interface SendStatusSecondaryResult {
		void processing();

		void processOk();

		void processFaild();
	}

	/**
	 * Both values start at 0. This class only stores them and places no limits on them.
	 */
	public static class DownloadStatus implements Serializable {
		private int status;
		private int progress;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}
}

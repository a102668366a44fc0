/*
 * Holds one alarm entry as a mutable bean: its owner and alarm type, title and content, the sender
 * and friend ids, nickname, url and remarks, message identifiers, the flags alwaysTop, sfzj and
 * aite, and two long timestamps. Every field has a plain getter and setter with no checks, so null
 * and zero values pass through unchanged. getDateHuman is the only derived value.
 */
package com.renvovan.rainbowchat.logic.alarm.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmDto {
	private String userid;
	private int alarmType;
	private String dataId;
	private String title;
	private String alarmContent;
	/**
	 * Milliseconds since the epoch, which is how getDateHuman passes it to Date.
	 */
	private long date;
	private String flagNum;
	private String extraString1;
	private boolean alwaysTop;
	private String sendUserId;
	/**
	 * A second timestamp field; getDateHuman reads only date and ignores this one.
	 */
	private long sysdate;
	private int type;
	private String finger;
	private String seqId;
	private String friendid;
	private String userNickname;
	private String url;
	private String remarks;
	private int status;
	private boolean sfzj;
	private boolean aite;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getFlagNum() {
		return flagNum;
	}

	public void setFlagNum(String flagNum) {
		this.flagNum = flagNum;
	}

	public String getExtraString1() {
		return extraString1;
	}

	public void setExtraString1(String extraString1) {
		this.extraString1 = extraString1;
	}

	public boolean isAlwaysTop() {
		return alwaysTop;
	}

	public void setAlwaysTop(boolean alwaysTop) {
		this.alwaysTop = alwaysTop;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public long getSysdate() {
		return sysdate;
	}

	public void setSysdate(long sysdate) {
		this.sysdate = sysdate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFinger() {
		return finger;
	}

	public void setFinger(String finger) {
		this.finger = finger;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSfzj() {
		return sfzj;
	}

	public void setSfzj(boolean sfzj) {
		this.sfzj = sfzj;
	}

	public boolean isAite() {
		return aite;
	}

	public void setAite(boolean aite) {
		this.aite = aite;
	}

	public String getDateHuman() {
		// Formats date in the device's default time zone, e.g. a time of half past two in the
		// afternoon gives the day followed by "14:30". A new formatter is made on each call, so no
		// SimpleDateFormat state is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
	}
}

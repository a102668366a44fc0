/*
 * Persists a start and end time pair for a message id as a LitePal table row, with both times kept
 * as strings.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class MessageTimeDB extends LitePalSupport {
	private long id;
	private String message_id;
	private String startTime;
	private String endTime;

	public long getId() {
		return id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

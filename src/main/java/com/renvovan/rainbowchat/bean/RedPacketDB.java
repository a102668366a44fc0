/*
 * Stores a status string keyed to a message id as a LitePal row.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class RedPacketDB extends LitePalSupport {
	/**
	 * LitePal assigns this long id as the primary key.
	 */
	private long id;
	private String message_id;
	private String statue;

	public long getId() {
		return id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}
}

/*
 * Holds a friend message body as the single string field m.
 */
package com.renvovan.rainbowchat.im.dto;

public class MsgBody4Friend {
	private String m;

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}
}

/*
 * Holds the sender and receiver uids of a friend application, with getters only.
 */
package com.renvovan.rainbowchat.bean;

public class friendApplyS {
	private String fromUid;
	private String toUid;

	public String getFromUid() {
		return fromUid;
	}

	public String getToUid() {
		return toUid;
	}
}

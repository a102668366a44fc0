/*
 * Exposes two int limits, redPacketMaxAmount and redPacketMaxLength, both 0 when never filled.
 */
package com.renvovan.rainbowchat.bean;

public class walletConfig {
	private int redPacketMaxAmount;
	private int redPacketMaxLength;

	public int getRedPacketMaxAmount() {
		return redPacketMaxAmount;
	}

	public int getRedPacketMaxLength() {
		return redPacketMaxLength;
	}
}

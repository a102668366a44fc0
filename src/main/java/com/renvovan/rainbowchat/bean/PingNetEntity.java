/*
 * Bundles the inputs of a ping run (target ip, count and timeout) with a StringBuffer for output,
 * plus a ping time string and a boolean result that are set afterwards.
 */
package com.renvovan.rainbowchat.bean;

public class PingNetEntity {
	private String ip;
	private int pingCount;
	private int timeOut;
	/**
	 * The caller's buffer is stored by reference, so text appended through getResultBuffer is
	 * visible to the caller as well.
	 */
	private StringBuffer resultBuffer;
	private String pingTime;
	private boolean result;

	public PingNetEntity(String ip, int pingCount, int timeOut, StringBuffer resultBuffer) {
		this.ip = ip;
		this.pingCount = pingCount;
		this.timeOut = timeOut;
		this.resultBuffer = resultBuffer;
	}

	public String getIp() {
		return ip;
	}

	public int getPingCount() {
		return pingCount;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public StringBuffer getResultBuffer() {
		return resultBuffer;
	}

	public String getPingTime() {
		return pingTime;
	}

	public void setPingTime(String pingTime) {
		this.pingTime = pingTime;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}

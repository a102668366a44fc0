/*
 * Request holder for fetching the messages of one session, identified by sessionId and
 * sessionType. It also carries a searchType, a seqIds array and max and min sequence bounds; these
 * last four have setters only.
 */
package com.renvovan.rainbowchat.bean;

public class MessageListById {
	private String sessionId;
	private int sessionType;
	private String searchType;
	/**
	 * setSeqIds stores the caller's array reference, so later changes to that array show here.
	 * maxSeqId and minSeqId are ints and read 0 when unset.
	 */
	private Long[] seqIds;
	private int maxSeqId;
	private int minSeqId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public void setSeqIds(Long[] seqIds) {
		this.seqIds = seqIds;
	}

	public void setMaxSeqId(int maxSeqId) {
		this.maxSeqId = maxSeqId;
	}

	public void setMinSeqId(int minSeqId) {
		this.minSeqId = minSeqId;
	}
}

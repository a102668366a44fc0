/*
 * Pairs a describe text and a jurisdiction string with a select flag, which setSelect changes and
 * isSelect reads.
 */
package com.renvovan.rainbowchat.bean;

public class jurisdiction {
	private String describe;
	private String jurisdiction;
	private boolean select;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getJurisdiction() {
		return jurisdiction;
	}

	public void setJurisdiction(String jurisdiction) {
		this.jurisdiction = jurisdiction;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

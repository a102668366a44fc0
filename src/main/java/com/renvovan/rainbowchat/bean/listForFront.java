/*
 * Wraps an int response code and a list of name and value string pairs.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class listForFront {
	private int code;
	/**
	 * The list stays null if it is never set, so callers should check for null before iterating.
	 */
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}

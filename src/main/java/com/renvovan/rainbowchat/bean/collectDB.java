/*
 * Records a collected image as a LitePal row: a file name, width and height as strings, ids and
 * account, and a separate fileuserAccount. CollectAdapter shows each row by loading getFile() from
 * local storage or a download URL.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class collectDB extends LitePalSupport {
	private long id;
	/**
	 * fileuserAccount has a setter only.
	 */
	private String fileuserAccount;
	private String file;
	private String idStr;
	private String userAccount;
	/**
	 * Width and height are strings, so they must be parsed before any numeric sizing.
	 */
	private String width;
	private String height;

	public long getId() {
		return id;
	}

	public void setFileuserAccount(String fileuserAccount) {
		this.fileuserAccount = fileuserAccount;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}

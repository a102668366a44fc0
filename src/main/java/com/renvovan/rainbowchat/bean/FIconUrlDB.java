/*
 * LitePal-stored row holding an icon URL under a key string, useridfriendid; id has only a getter
 * and the key only a setter.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class FIconUrlDB extends LitePalSupport {
	private long id;
	private String useridfriendid;
	private String url;

	public long getId() {
		return id;
	}

	public void setUseridfriendid(String useridfriendid) {
		this.useridfriendid = useridfriendid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

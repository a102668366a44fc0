/*
 * LitePal-backed table row that stores a url and a groupMaxCount under two key strings,
 * useridgroupid and useridfriendid. LitePal supplies the save and query methods and fills id when
 * the row is saved.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class GIconUrlDB extends LitePalSupport {
	private long id;
	private String useridgroupid;
	private String useridfriendid;
	private String url;
	/**
	 * Boxed Integer, so an unset value stays null in the row rather than 0.
	 */
	private Integer groupMaxCount;

	public long getId() {
		return id;
	}

	public void setUseridgroupid(String useridgroupid) {
		this.useridgroupid = useridgroupid;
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

	public Integer getGroupMaxCount() {
		return groupMaxCount;
	}

	public void setGroupMaxCount(Integer groupMaxCount) {
		this.groupMaxCount = groupMaxCount;
	}
}

/*
 * LitePal-backed row that stores a group's details locally. It mirrors most GroupInfo fields and
 * adds the keys g_iduserid and userid and two flags, groupannouncement and grouptopmessage.
 * LitePal supplies the save, update and query methods on instances and fills id when a row is
 * saved. Several fields have setters only, so they are written for storage, and this class offers
 * no way to read them back.
 */
package com.renvovan.rainbowchat.bean;

import org.litepal.crud.LitePalSupport;

public class GroupInfoDB extends LitePalSupport {
	/**
	 * Set by LitePal when the row is saved; a new, unsaved instance reads 0.
	 */
	private long id;
	/**
	 * Setter only: the value is stored but cannot be read back through this class.
	 */
	private String g_iduserid;
	private String userid;
	private String g_id;
	private String g_name;
	private String groupName;
	private String groupNum;
	private String groupOwnerUid;
	private String groupCreateUid;
	/**
	 * The boxed types groupMaxCount, mutestatus and taboo can be null, and unboxing a null into an
	 * int throws NullPointerException.
	 */
	private Integer groupMaxCount;
	/**
	 * Stored as text, unlike groupMaxCount, so any numeric use needs parsing.
	 */
	private String groupMemberCount;
	private String picture;
	private String createTime;
	private String updateTime;
	private String status;
	private Integer mutestatus;
	/**
	 * Integer here but boolean in GroupInfo, so copying between the two needs an explicit mapping,
	 * and a null here has no boolean equivalent.
	 */
	private Integer taboo;
	private String myGroupRole;
	private String permission;
	private String messageContent;
	private String remarks;
	/**
	 * groupannouncement and grouptopmessage have setters only and default to false until set.
	 */
	private boolean groupannouncement;
	private boolean grouptopmessage;
	/**
	 * Primitive boolean with a getter and setter; a fresh instance reads false.
	 */
	private boolean icon;

	public long getId() {
		return id;
	}

	public void setG_iduserid(String g_iduserid) {
		this.g_iduserid = g_iduserid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public String getG_name() {
		return g_name;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(String groupNum) {
		this.groupNum = groupNum;
	}

	public String getGroupOwnerUid() {
		return groupOwnerUid;
	}

	public void setGroupOwnerUid(String groupOwnerUid) {
		this.groupOwnerUid = groupOwnerUid;
	}

	public String getGroupCreateUid() {
		return groupCreateUid;
	}

	public void setGroupCreateUid(String groupCreateUid) {
		this.groupCreateUid = groupCreateUid;
	}

	public Integer getGroupMaxCount() {
		return groupMaxCount;
	}

	public void setGroupMaxCount(Integer groupMaxCount) {
		this.groupMaxCount = groupMaxCount;
	}

	public String getGroupMemberCount() {
		return groupMemberCount;
	}

	public void setGroupMemberCount(String groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getMutestatus() {
		return mutestatus;
	}

	public void setMutestatus(Integer mutestatus) {
		this.mutestatus = mutestatus;
	}

	public Integer getTaboo() {
		return taboo;
	}

	public void setTaboo(Integer taboo) {
		this.taboo = taboo;
	}

	public String getMyGroupRole() {
		return myGroupRole;
	}

	public void setMyGroupRole(String myGroupRole) {
		this.myGroupRole = myGroupRole;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setGroupannouncement(boolean groupannouncement) {
		this.groupannouncement = groupannouncement;
	}

	public void setGrouptopmessage(boolean grouptopmessage) {
		this.grouptopmessage = grouptopmessage;
	}

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}
}

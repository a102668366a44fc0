/*
 * Request or result body for a group: creator uid, name, initial members, group id, member ids,
 * role, permission and a numeric type. Arrays are stored as the passed references, so later
 * changes to the caller's array show through. defaultAddUser and role have setters only; type
 * reads 0 when unset.
 */
package com.renvovan.rainbowchat.bean;

public class CreatGroup {
	private String groupCreateUid;
	private String groupName;
	private String[] defaultAddUser;
	private String groupId;
	private String[] userIds;
	private String role;
	private String permission;
	private int type;

	public String getGroupCreateUid() {
		return groupCreateUid;
	}

	public void setGroupCreateUid(String groupCreateUid) {
		this.groupCreateUid = groupCreateUid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setDefaultAddUser(String[] defaultAddUser) {
		this.defaultAddUser = defaultAddUser;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String[] getUserIds() {
		return userIds;
	}

	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Carries the details of one group and, optionally, its member list, as plain fields with getters
 * and setters. Both the class and its nested MembersDTO implement Serializable, so a whole
 * GroupInfo with its ArrayList of members can be written and read back with Java serialization.
 * imIsInGroup and members have only getters and can be filled only by reflection, as a JSON mapper
 * does.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * fields makes previously serialized instances fail to deserialize with InvalidClassException.
 */
public class GroupInfo implements Serializable {
	/**
	 * id and g_id are separate values, and nothing here keeps them equal, so each one must be
	 * copied explicitly.
	 */
	private String id;
	private String g_id;
	private String g_name;
	/**
	 * groupName and g_name are likewise independent, and neither setter updates the other.
	 */
	private String groupName;
	private String groupNum;
	private String groupOwnerUid;
	private String groupCreateUid;
	private String groupOwnerName;
	/**
	 * Integer rather than int, so an unknown maximum stays null; unboxing it into an int without a
	 * check throws NullPointerException.
	 */
	private Integer groupMaxCount;
	/**
	 * Held as a String while groupMaxCount is an Integer, so comparing the two needs
	 * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
	 */
	private String groupMemberCount;
	private String picture;
	private String createTime;
	private String updateTime;
	private Integer mutestatus;
	/**
	 * Primitive boolean here, while GroupInfoDB stores taboo as an Integer, so copying between the
	 * two needs an explicit conversion.
	 */
	private boolean taboo;
	private String myGroupRole;
	private String permission;
	private String myGroupAlias;
	private String messageContent;
	private String remarks;
	private String status;
	/**
	 * An int with only a getter: it defaults to 0 unless filled reflectively, and code that builds
	 * a GroupInfo by hand cannot set it.
	 */
	private int imIsInGroup;
	private boolean icon;
	/**
	 * ArrayList implements Serializable, which the outer class needs for its fields. There is no
	 * setter, so the list stays null unless filled reflectively, and callers must check before
	 * iterating.
	 */
	private ArrayList<MembersDTO> members;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getGroupOwnerName() {
		return groupOwnerName;
	}

	public void setGroupOwnerName(String groupOwnerName) {
		this.groupOwnerName = groupOwnerName;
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

	public Integer getMutestatus() {
		return mutestatus;
	}

	public void setMutestatus(Integer mutestatus) {
		this.mutestatus = mutestatus;
	}

	public boolean isTaboo() {
		return taboo;
	}

	public void setTaboo(boolean taboo) {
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

	public String getMyGroupAlias() {
		return myGroupAlias;
	}

	public void setMyGroupAlias(String myGroupAlias) {
		this.myGroupAlias = myGroupAlias;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getImIsInGroup() {
		return imIsInGroup;
	}

	public boolean isIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		this.icon = icon;
	}

	public ArrayList<MembersDTO> getMembers() {
		return members;
	}

	/**
	 * Must stay Serializable, because members is serialized along with the outer GroupInfo; a
	 * non-serializable element would make writing the object throw NotSerializableException.
	 */
	public static class MembersDTO implements Serializable {
		private String id;
		private String userId;
		private String groupId;
		private String groupAlias;
		private String groupRole;
		private String userAvatarFileName;
		private String userAccount;
		private int status;
		private String permission;
		/**
		 * selected and sfyq are booleans with setters that default to false, and they travel with
		 * the object when it is serialized.
		 */
		private boolean selected;
		private boolean sfyq;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public String getGroupAlias() {
			return groupAlias;
		}

		public void setGroupAlias(String groupAlias) {
			this.groupAlias = groupAlias;
		}

		public String getGroupRole() {
			return groupRole;
		}

		public void setGroupRole(String groupRole) {
			this.groupRole = groupRole;
		}

		public String getUserAvatarFileName() {
			return userAvatarFileName;
		}

		public void setUserAvatarFileName(String userAvatarFileName) {
			this.userAvatarFileName = userAvatarFileName;
		}

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getPermission() {
			return permission;
		}

		public void setPermission(String permission) {
			this.permission = permission;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSfyq() {
			return sfyq;
		}

		public void setSfyq(boolean sfyq) {
			this.sfyq = sfyq;
		}
	}
}

/*
 * Pairs a group id with a list of members; each member has a user id, a group alias and an avatar
 * file name.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class groupRtcs {
	private String groupId;
	/**
	 * The list has a getter but no setter, so it stays null until filled from outside; its element
	 * type is the nested class of the same name.
	 */
	private List<members> members;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<members> getMembers() {
		return members;
	}

	public static class members {
		private String userId;
		private String groupAlias;
		private String userAvatarFileName;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getGroupAlias() {
			return groupAlias;
		}

		public void setGroupAlias(String groupAlias) {
			this.groupAlias = groupAlias;
		}

		public String getUserAvatarFileName() {
			return userAvatarFileName;
		}

		public void setUserAvatarFileName(String userAvatarFileName) {
			this.userAvatarFileName = userAvatarFileName;
		}
	}
}

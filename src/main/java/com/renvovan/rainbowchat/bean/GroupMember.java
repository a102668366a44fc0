/*
 * Holds one page of group members as read from JSON. pages and total give the paging counts, and
 * records lists the members, each with ids, alias, role, account and avatar file name. The outer
 * class has getters only, so its fields stay at 0 and null unless filled reflectively, as a JSON
 * mapper does.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class GroupMember {
	private int pages;
	private int total;
	/**
	 * Null rather than empty when the key is absent, so check before iterating.
	 */
	private List<RecordsDTO> records;

	public int getPages() {
		return pages;
	}

	public int getTotal() {
		return total;
	}

	public List<RecordsDTO> getRecords() {
		return records;
	}

	public static class RecordsDTO {
		private String userId;
		private String groupId;
		private String groupAlias;
		private String groupRole;
		private String userAccount;
		private String userAvatarFileName;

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

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}

		public String getUserAvatarFileName() {
			return userAvatarFileName;
		}

		public void setUserAvatarFileName(String userAvatarFileName) {
			this.userAvatarFileName = userAvatarFileName;
		}
	}
}

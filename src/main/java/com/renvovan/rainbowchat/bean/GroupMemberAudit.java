/*
 * Wraps a response with a code, a msg and a DataDTO page of records. Each record pairs an id and
 * an int status with the inviteFromUser and inviteToUser entries.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class GroupMemberAudit {
	private int code;
	private String msg;
	private DataDTO data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public DataDTO getData() {
		return data;
	}

	public void setData(DataDTO data) {
		this.data = data;
	}

	/**
	 * Getters only: pages defaults to 0 and records to null unless filled reflectively.
	 */
	public static class DataDTO {
		private int pages;
		private List<RecordsDTO> records;

		public int getPages() {
			return pages;
		}

		public List<RecordsDTO> getRecords() {
			return records;
		}

		public static class RecordsDTO {
			private String id;
			/**
			 * Has a setter, so a record's status can be changed locally after parsing.
			 */
			private int status;
			private FriendInfo inviteFromUser;
			private FriendInfo inviteToUser;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public FriendInfo getInviteFromUser() {
				return inviteFromUser;
			}

			public FriendInfo getInviteToUser() {
				return inviteToUser;
			}
		}
	}
}

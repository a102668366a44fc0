/*
 * Friend applications as a list of records, each with sender and receiver uids, their user
 * objects, a note, a status, a creation time, a nickname and a list of message entries. Every
 * class here is Serializable, which Java serialization needs for each nested object that is not
 * null, or it throws NotSerializableException. Adding a field of a type that is not Serializable
 * would break that.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Only records is held; it has a getter but no setter.
 */
public class FriendApply implements Serializable {
	private List<RecordsDTO> records;

	public List<RecordsDTO> getRecords() {
		return records;
	}

	public static class RecordsDTO implements Serializable {
		private String id;
		private String fromUid;
		private String toUid;
		private FromUserDTO fromUser;
		/**
		 * Reuses FromUserDTO for the receiving user; it has a getter only.
		 */
		private FromUserDTO toUser;
		private String description;
		/**
		 * Boxed Integer, so it is null when absent and unboxing it into an int throws
		 * NullPointerException.
		 */
		private Integer status;
		private String createTime;
		private String userNickname;
		/**
		 * Message entries attached to this application; may be null.
		 */
		private List<MsgsResVosDTO> msgsResVos;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFromUid() {
			return fromUid;
		}

		public void setFromUid(String fromUid) {
			this.fromUid = fromUid;
		}

		public String getToUid() {
			return toUid;
		}

		public void setToUid(String toUid) {
			this.toUid = toUid;
		}

		public FromUserDTO getFromUser() {
			return fromUser;
		}

		public void setFromUser(FromUserDTO fromUser) {
			this.fromUser = fromUser;
		}

		public FromUserDTO getToUser() {
			return toUser;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public Integer getStatus() {
			return status;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
		}

		public List<MsgsResVosDTO> getMsgsResVos() {
			return msgsResVos;
		}

		public void setMsgsResVos(List<MsgsResVosDTO> msgsResVos) {
			this.msgsResVos = msgsResVos;
		}

		/**
		 * User profile used for both sides of an application.
		 */
		public static class FromUserDTO implements Serializable {
			private String id;
			private String idStr;
			private String userAccount;
			private String userNickname;
			private String userFaceUrl;
			private String userEmail;
			/**
			 * An int here, reading 0 when unset, while FriendInfo keeps sex as a String.
			 */
			private int userSex;
			private String remarks;
			private String createTime;
			/**
			 * A String here, while the record's own status is an Integer.
			 */
			private String status;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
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

			public String getUserNickname() {
				return userNickname;
			}

			public void setUserNickname(String userNickname) {
				this.userNickname = userNickname;
			}

			public String getUserFaceUrl() {
				return userFaceUrl;
			}

			public void setUserFaceUrl(String userFaceUrl) {
				this.userFaceUrl = userFaceUrl;
			}

			public String getUserEmail() {
				return userEmail;
			}

			public void setUserEmail(String userEmail) {
				this.userEmail = userEmail;
			}

			public int getUserSex() {
				return userSex;
			}

			public void setUserSex(int userSex) {
				this.userSex = userSex;
			}

			public String getRemarks() {
				return remarks;
			}

			public void setRemarks(String remarks) {
				this.remarks = remarks;
			}

			public String getCreateTime() {
				return createTime;
			}

			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}

		/**
		 * One message line under an application: sender uid, content, sender face URL and an end
		 * flag.
		 */
		public static class MsgsResVosDTO implements Serializable {
			private String fromUid;
			private String msgContent;
			private String fromFaceUrl;
			/**
			 * Boxed Boolean, so it may be null; unboxing it in a condition throws
			 * NullPointerException.
			 */
			private Boolean end;

			public String getFromUid() {
				return fromUid;
			}

			public void setFromUid(String fromUid) {
				this.fromUid = fromUid;
			}

			public String getMsgContent() {
				return msgContent;
			}

			public void setMsgContent(String msgContent) {
				this.msgContent = msgContent;
			}

			public String getFromFaceUrl() {
				return fromFaceUrl;
			}

			public Boolean getEnd() {
				return end;
			}

			public void setEnd(Boolean end) {
				this.end = end;
			}
		}
	}
}

/*
 * Response wrapper for collected images: a numeric code and data holding a list of entries, each
 * with an id string, an emoji URL and an update time. The list and two of the entry fields have
 * getters only.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class CollectImg {
	private int code;
	private DataDTO data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DataDTO getData() {
		return data;
	}

	public void setData(DataDTO data) {
		this.data = data;
	}

	public static class DataDTO {
		private List<ListDTO> list;

		public List<ListDTO> getList() {
			return list;
		}

		public static class ListDTO {
			private String idStr;
			private String emojiUrl;
			private String updateTimestamp;

			public String getIdStr() {
				return idStr;
			}

			public void setIdStr(String idStr) {
				this.idStr = idStr;
			}

			public String getEmojiUrl() {
				return emojiUrl;
			}

			public String getUpdateTimestamp() {
				return updateTimestamp;
			}
		}
	}
}

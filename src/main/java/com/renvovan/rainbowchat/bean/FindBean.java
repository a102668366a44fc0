/*
 * Page of link records: the page count and a list of entries, each with title, description, icon
 * and URL, all exposed through getters only.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class FindBean {
	private int pages;
	private List<RecordsDTO> records;

	public int getPages() {
		return pages;
	}

	public List<RecordsDTO> getRecords() {
		return records;
	}

	public static class RecordsDTO {
		private String linkTitle;
		private String linkDesc;
		private String linkIcon;
		private String linkUrl;

		public String getLinkTitle() {
			return linkTitle;
		}

		public String getLinkDesc() {
			return linkDesc;
		}

		public String getLinkIcon() {
			return linkIcon;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}
}

/*
 * Wraps an int response code and a data block with a code, a package size and an installation
 * package, all kept as strings.
 */
package com.renvovan.rainbowchat.bean;

public class Update {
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
		/**
		 * This nested code is a String, separate from the outer int code.
		 */
		private String code;
		private String packageSize;
		private String installationPackage;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getPackageSize() {
			return packageSize;
		}

		public String getInstallationPackage() {
			return installationPackage;
		}
	}
}

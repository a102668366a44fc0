/*
 * Describes a transferred file by name, MD5, length and local path. It is Serializable and is
 * stored as Gson JSON in the text of file and short-video messages.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;
import java.io.Serializable;

public class FileMeta implements Serializable {
	private String fileName;
	private String fileMd5;
	/**
	 * There is no setter, so this changes only through the constructor or Gson, which sets fields
	 * directly.
	 */
	private long fileLength;
	private String filePath;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath) {
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Gson fills the fields by reflection without calling the four-argument constructor.
	 */
	public static FileMeta fromJSON(String json) {
		return new Gson().fromJson(json, FileMeta.class);
	}
}

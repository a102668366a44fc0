/*
 * Callbacks for chunked upload state. In the upload task, chunkSize receives the total number of
 * slices and progress is a whole percent.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

/**
 * 大文件分块上传的状态监听器（chunk序号从1开始，currentChunck为下一个要传的块）。
 */
public interface BigFileUploadTaskListener
{
	void onUploading(String fileName, String fileMd5, String filePath, int progress, int currentChunck, int chunkSize);

	void onUploadSuccess(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize);

	void onError(String fileName, String fileMd5, String filePath, int errorCode, int currentChunkNum, int chunkSize);

	void onPause(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize);
}

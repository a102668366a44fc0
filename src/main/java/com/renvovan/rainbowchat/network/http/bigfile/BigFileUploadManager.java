/*
 * Runs chunked upload tasks on a thread pool and keeps each one in a concurrent map under its id,
 * so an id that is already present cannot be queued again. addUploadTask links the task back to
 * this manager. The task calls taskDone when it ends, which frees the id for a new upload of the
 * same file.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;

import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大文件上传管理器：以任务id（文件md5）为键管理正在进行的分块上传任务。
 */
public class BigFileUploadManager
{
	private Context context;
	private final Map<String, BigFileUploadTask> tasks = new ConcurrentHashMap<>();
	/**
	 * The pool has two threads, so a third upload waits in the pool's queue until one of the
	 * running uploads finishes.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/** 上传状态变化时通知当前聊天界面的观察者（update的data为{fileName, fileMd5, filePath}） */
	private Observer fileStatusChangedObserver;

	public BigFileUploadManager(Context context)
	{
		this.context = context;
	}

	public boolean isUploading(String id)
	{
		return id != null && tasks.containsKey(id);
	}

	public void addUploadTask(BigFileUploadTask task)
	{
		if(task == null || isUploading(task.getId()))
			return;
		task.manager = this;
		tasks.put(task.getId(), task);
		executor.execute(task);
	}

	void taskDone(String id)
	{
		if(id != null)
			tasks.remove(id);
	}

	public Observer getFileStatusChangedObserver()
	{
		return fileStatusChangedObserver;
	}

	public void setFileStatusChangedObserver(Observer fileStatusChangedObserver)
	{
		this.fileStatusChangedObserver = fileStatusChangedObserver;
	}
}

/*
 * Keeps in-flight downloads as futures under string keys so that all of them can be stopped
 * together.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * 大文件下载管理器：记录进行中的下载，退出登录时{@link #clear()}全部取消。
 */
public class BigFileDownloadManager
{
	private Context context;
	private final Map<String, Future<?>> downloads = new ConcurrentHashMap<>();

	public BigFileDownloadManager(Context context)
	{
		this.context = context;
	}

	/** 取消并清除所有下载任务。 */
	public void clear()
	{
		// cancel(true) also interrupts a download that is already running, and the map is emptied
		// only after every future has been cancelled.
		for(Future<?> f : downloads.values())
			f.cancel(true);
		downloads.clear();
	}
}

/*
 * Logs the uncaught throwable with the failing thread's name at error level, then kills its own
 * process by pid, without passing the exception on to any other handler.
 */
package com.renvovan.rainbowchat.webrtc.utils;

import android.util.Log;

/**
 * 未捕捉异常的最终处理器：记录异常日志后结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "CrashHandler";

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e(TAG, "线程" + thread.getName() + "出现未捕捉异常", ex);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

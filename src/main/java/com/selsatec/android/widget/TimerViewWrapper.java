/*
 * Measures elapsed time on the monotonic clock from start() and reports it to timerChanged once a
 * second through a main-looper Handler. The ticker reposts itself, and stop() removes the pending
 * post to end the loop.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 计时器：start()后每秒在主线程回调一次已过时长（"mm:ss"或"h:mm:ss"），stop()结束。
 */
public abstract class TimerViewWrapper
{
	protected Activity parentActivity;
	private long startTime = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			// Whole seconds since start; for example, 3725 s shows as 1:02:05, while 125 s shows
			// as 02:05.
			long s = (SystemClock.elapsedRealtime() - startTime) / 1000;
			timerChanged(s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
					: String.format("%02d:%02d", s / 60, s % 60));
			handler.postDelayed(this, 1000);
		}
	};

	public TimerViewWrapper(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	public void start()
	{
		// Stopping first keeps a repeated start() from running two tick loops.
		stop();
		startTime = SystemClock.elapsedRealtime();
		handler.post(ticker);
	}

	public void stop()
	{
		handler.removeCallbacks(ticker);
	}

	/** 计时刷新回调 */
	protected abstract void timerChanged(String timeStr);
}

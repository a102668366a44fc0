/*
 * Posts fireRun once to the main looper, counting the delay from construction. The same Runnable
 * instance is kept so that stop can remove exactly that pending post.
 */
package com.selsatec.android;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时执行器：创建后即开始计时，经过指定毫秒数在主线程执行fireRun()，stop()可取消。
 */
public abstract class DelayedHandler
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			fireRun();
		}
	};

	public DelayedHandler(long delay)
	{
		handler.postDelayed(runnable, delay);
	}

	public void stop()
	{
		handler.removeCallbacks(runnable);
	}

	protected abstract void fireRun();
}

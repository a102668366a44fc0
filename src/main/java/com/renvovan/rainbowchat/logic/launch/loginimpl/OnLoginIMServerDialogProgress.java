/*
 * Shows a "connecting" dialog on the parent activity. While it is shown with auto-retry, a
 * callback is scheduled that calls the retry observer after RETRY_DELAY milliseconds. getInstance
 * keeps one shared instance. Calling showProgressDialogForPairing(false) cancels the pending
 * callback, dismisses the dialog and drops all references, so the next getInstance call builds a
 * fresh instance. The observer is read when the callback fires, not when it is posted.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.selsatec.android.widget.AProgressDialog;
import com.renvovan.rainbowchat.R;

import java.util.Observer;

/**
 * 用户进度对话框封装的类。
 * 说明：因为本类是具备自动重试特性的，为此，本类请务必是“单例”的，否则
 * 会导致内部定时机制会被启动多次的问题。
 * 
 *
 */
public class OnLoginIMServerDialogProgress
{
	private static final String TAG = OnLoginIMServerDialogProgress.class.getSimpleName();
	/** 重尝试时间间隔 */
	public static final int RETRY_DELAY = 6000;

	/** 单例实例对象 */
	private static OnLoginIMServerDialogProgress instance = null;
	/** 用于实现“尝试等待指定间隔后再通过观察者重试”的实现类 */
	private Handler handler = null; 
	/**
	 * Posted once per showProgressDialogForPairing(true) call; it does not repost itself, so each
	 * further retry needs another such call.
	 */
	private Runnable runnable = null; 
	private Observer retryObsrver = null;

	/** 不知道啥时侯才配对成功的等待对话框 */
	private AProgressDialog progressDialogForPairing = null;


	/**
	 * After showProgressDialogForPairing(false) clears parentActivity, this builds a new instance
	 * with its own Handler and dialog.
	 */
	public static OnLoginIMServerDialogProgress getInstance(final Activity ctx)
	{
		// A new instance is made when none exists, ctx is null, or the earlier one has been
		// cleared. Otherwise the passed activity is ignored and the earlier one is kept.
		if (instance == null || ctx == null || instance.parentActivity == null)
			instance = new OnLoginIMServerDialogProgress(ctx);
		return instance;
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread, so the instance must be
	 * created on a looper thread such as the UI thread.
	 */
	private void init()
	{
		this.progressDialogForPairing = 
				new AProgressDialog(this.parentActivity,
						parentActivity.getString(R.string.login_form_connect_chat_server));
		this.progressDialogForPairing.setTitle(R.string.general_connecting);
		this.progressDialogForPairing.setCanceledOnTouchOutside(false);
		
		handler = new Handler();
		runnable = () -> {
			// RETRY_DELAY 毫秒后调一次重试的观察者
			if(retryObsrver != null)
			{
				retryObsrver.update(null, null);
			}
		};
	}
	
	/**
	 * 父activity对象。
	 */
	private Activity parentActivity = null;
	
	private OnLoginIMServerDialogProgress(final Activity ctx)
	{
		this.parentActivity = ctx;
		init();
	}
	
	public void showProgressDialogForPairing(boolean autoRetry)
	{
		if(autoRetry)
		{
			//  检查parentActivity是否为null或是否已经提前被销毁
			try
			{
				// The dialog is shown only for a live activity, but the retry is still scheduled
				// either way.
				if(this.parentActivity != null && !this.parentActivity.isFinishing())
				{
					this.progressDialogForPairing.show();
				}
				
				// show() runs before postDelayed, so when it throws BadTokenException no retry is
				// scheduled.
				handler.postDelayed(runnable, RETRY_DELAY);
			}
			catch (WindowManager.BadTokenException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		else
		{
			// 取消定时
			handler.removeCallbacks(runnable);
			// removeCallbacks drops every pending post of the runnable, so no retry fires after
			// this point.
			retryObsrver = null;
			
			//  检查parentActivity是否为null或是否已经提前被销毁
			if(this.parentActivity != null && !this.parentActivity.isFinishing())
			{
				this.progressDialogForPairing.dismiss();
			}
			
			// The dialog and activity references become null here, so this instance can no longer
			// show anything; getInstance replaces it.
			tryClearForWeak();
		}
	}

	/**
	 * @return the retryObsrver
	 */
	public Observer getRetryObsrver() {
		return retryObsrver;
	}

	/**
	 * @param retryObsrver the retryObsrver to set
	 */
	public void setRetryObsrver(Observer retryObsrver) {
		// Because the runnable reads this field when it fires, an observer set after posting still
		// receives the retry.
		this.retryObsrver = retryObsrver;
	}
	
	/** 释放对观察者、定时任务、对话框和Activity的引用，
	 * 防止Activity销毁后仍被此处引用。 */
	private void tryClearForWeak()
	{
		if(this.retryObsrver != null)
			this.retryObsrver = null;
		if(this.handler != null)
			this.handler.removeCallbacks(this.runnable);
		if(this.progressDialogForPairing != null)
			this.progressDialogForPairing = null;
		if(this.parentActivity != null)
			this.parentActivity = null;
	}
}

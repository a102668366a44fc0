/*
 * Wraps AsyncTask so that a progress dialog shows from onPreExecute until the result or a cancel
 * arrives on the main thread. The result is then sorted into the success or the failure hook. The
 * protected context is shared by subclasses, the dialog and the default failure toast. It must be
 * an Activity for the dialog to appear and for getParentActivity to work.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.R;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 带加载进度提示的异步任务。
 * <p>
 * doInBackground()在后台执行，结果回到主线程后：若结果是DataFromServer，成功时把其返回值
 * （文本时以String）交给onPostExecuteImpl()，失败时交给onPostExecuteFailImpl()；其它类型的结果
 * 直接交给onPostExecuteImpl()；没有结果（null）时按失败处理。
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context context;
	private String progressMessage;
	private boolean showProgress;
	private AProgressDialog progressDialog = null;

	public DataLoadingAsyncTask(Context context, String progressMessage)
	{
		this.context = context;
		this.progressMessage = progressMessage;
		this.showProgress = true;
	}

	public DataLoadingAsyncTask(Context context, boolean showProgress)
	{
		// Fills in the default loading text, then replaces the showProgress value of true that the
		// other constructor set.
		this(context, context.getString(R.string.general_loading));
		this.showProgress = showProgress;
	}

	public void setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
	}

	public Activity getParentActivity()
	{
		// Throws ClassCastException when the task was built with a context that is not an
		// Activity.
		return (Activity)context;
	}

	@Override
	protected void onPreExecute()
	{
		// Skips the dialog when progress is off, when the context is not an Activity, or when the
		// activity is already finishing and its window is going away.
		if(showProgress && context instanceof Activity && !((Activity)context).isFinishing())
		{
			progressDialog = new AProgressDialog(context, progressMessage);
			progressDialog.show();
		}
	}

	@Override
	protected void onCancelled(Result result)
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cleared in both onCancelled and onPostExecute, so whichever one runs leaves no dialog
		// reference behind.
		progressDialog = null;
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(Result result)
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;

		if(result == null)
			onPostExecuteFailImpl(null);
		else if(result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer)result;
			// Any CharSequence return value, such as a StringBuilder, becomes a String so
			// subclasses can cast to String; other values, including null, pass through unchanged.
			Object ret = dfs.getReturnValue() instanceof CharSequence ? dfs.getReturnValue().toString() : dfs.getReturnValue();
			if(dfs.isSuccess())
				onPostExecuteImpl(ret);
			else
				onPostExecuteFailImpl(ret);
		}
		else
			onPostExecuteImpl(result);
	}

	/** 处理成功的结果（主线程） */
	protected abstract void onPostExecuteImpl(Object result);

	/** 处理失败的结果（主线程），默认提示失败 */
	protected void onPostExecuteFailImpl(Object result)
	{
		// Ignores the result and shows a warning toast, which WidgetUtils drops if the WARN bit is
		// cleared in its mask.
		WidgetUtils.showToast(context, context.getString(R.string.general_faild), WidgetUtils.ToastType.WARN);
	}
}

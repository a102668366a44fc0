/*
 * Base screen class that runs its data fetch through two subclass hooks. queryData runs on a
 * background thread and refreshToView runs on the main thread. loadData joins them with an
 * AsyncTask and keeps a progress dialog up for the whole fetch.
 */
package com.selsatec.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 需要从网络加载数据的Activity基类。
 * <p>
 * onCreate中依次调用initDataFromIntent()、initViews()、initListeners()，然后（除非子类在initViews中
 * 调用了setLoadDataOnCreate(false)）调用loadData()：在后台执行queryData()（同时显示加载进度提示），
 * 成功后在主线程把返回值交给refreshToView()。
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	/**
	 * This flag is read only in onCreate, right after initViews. setLoadDataOnCreate therefore has
	 * an effect only when it is called before that point, for example from initViews.
	 */
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();
		if(isLoadDataOnCreate())
			loadData();
	}

	/** 是否在onCreate时加载数据（默认true） */
	public boolean isLoadDataOnCreate()
	{
		return loadDataOnCreate;
	}

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/**
	 * 在后台加载数据并刷新界面。
	 */
	protected void loadData(final String... params)
	{
		// The dialog is shown before the task starts and dismissed in onPostExecute, so it covers
		// the entire background query.
		final AProgressDialog pd = new AProgressDialog(this, $$(R.string.general_data_loading));
		pd.show();
		// The task captures params from the enclosing call. Nothing is passed to execute, so objs
		// is empty and unused.
		new AsyncTask<Object, Integer, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(Object... objs)
			{
				return queryData(params);
			}

			@Override
			protected void onPostExecute(DataFromServer result)
			{
				if(pd.isShowing())
					pd.dismiss();
				// The dialog is dismissed before this check, so it is never left up when the
				// screen closes mid-load. Views of a finishing screen are not touched.
				if(isFinishing())
					return;
				// a screen that loads nothing here (queryData gives null) still gets refreshToView(null)
				if(result == null || result.isSuccess())
					refreshToView(result == null ? null : result.getReturnValue());
				else
					WidgetUtils.showToast(DataLoadableActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}

	/** 解析传入本界面的Intent数据（在initViews之前调用） */
	protected void initDataFromIntent()
	{
	}

	/** 初始化界面 */
	protected void initViews(Bundle savedInstanceState)
	{
	}

	/** 设置各界面组件的事件监听器 */
	protected void initListeners()
	{
	}

	/** 在后台线程中加载数据 */
	protected abstract DataFromServer queryData(String... params);

	/** 用加载到的数据（DataFromServer的返回值）刷新界面，在主线程中调用 */
	protected abstract void refreshToView(Object dataToView);
}

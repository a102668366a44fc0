/*
 * Downloads a new APK with a percentage progress dialog, then hands the saved file to the system
 * installer. doUpdate starts a HttpFileDownloadHelper.DownloadAsyncRoot whose progress, success
 * and failure callbacks are overridden here. Progress updates the dialog text, success closes it
 * and starts an ACTION_VIEW install, and failure closes it and shows the exception message in a
 * toast.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;

/**
 * 新版本自动更新：下载新版APK（显示进度），完成后交给系统安装程序。
 */
public class AutoUpdateDaemon
{
	private final static String TAG = AutoUpdateDaemon.class.getSimpleName();

	private final Activity parentActivity;
	private final String latestVersionCode;
	/**
	 * Used only in the log line; the download does not check it.
	 */
	private final int apkFileSize;
	private final String apkUrl;

	public AutoUpdateDaemon(Activity parentActivity, String latestVersionCode, int apkFileSize, String apkUrl)
	{
		this.parentActivity = parentActivity;
		this.latestVersionCode = latestVersionCode;
		this.apkFileSize = apkFileSize;
		this.apkUrl = apkUrl;
	}

	public void doUpdate()
	{
		Log.i(TAG, "开始下载新版本" + latestVersionCode + "（" + apkFileSize + "字节）：" + apkUrl);
		final AProgressDialog pd = new AProgressDialog(parentActivity, "0%");
		pd.show();
		// Saves into app-specific external storage, which needs no storage permission on current
		// Android versions.
		new HttpFileDownloadHelper.DownloadAsyncRoot(parentActivity, apkUrl, parentActivity.getExternalFilesDir(null).getAbsolutePath())
		{
			@Override
			protected void onProgressUpdate(Integer... values)
			{
				// The first progress value is shown as the percentage.
				pd.setMessage(values[0] + "%");
			}

			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				pd.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savedFilePath)), "application/vnd.android.package-archive");
				// NEW_TASK starts the installer as a separate task, and the grant flag lets it
				// read the file.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				parentActivity.startActivity(intent);
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				pd.dismiss();
				Log.w(TAG, "新版本下载失败", e);
				WidgetUtils.showToast(parentActivity, e.getMessage(), WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
}

/*
 * Shows one big file's name, size and local path, and opens it with an external app when the
 * content is tapped. onCreate reads five intent parameters and resolves the file location, falling
 * back to an external-cache subfolder. When the file is missing and downloading is allowed, it
 * downloads the file from the file server with a progress display and switches to the saved path
 * on success.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.HttpFileDownloadHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 大文件查看界面：显示文件名、大小和本地位置；本地没有且允许下载时从文件服务器下载，点击内容用系统应用打开。
 */
public class BigFileViewerActivity extends Activity
{
	private TextView tvContent;
	/**
	 * Replaced after a download, so that showFile and open use the path the downloader reports.
	 */
	private File file;
	private long fileLength;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ArrayList params = IntentFactory.parseBigFileViewerIntent(getIntent());
		String fileName = (String)params.get(0);
		String fileDir = (String)params.get(1);
		String fileMd5 = (String)params.get(2);
		// Parameter 3 must be a non-null Long; unboxing a null throws NullPointerException.
		fileLength = (Long)params.get(3);
		boolean canDownload = (Boolean)params.get(4);
		// If both the passed directory and the external cache are null, new File(null, name)
		// resolves the name against the process working directory.
		if(fileDir == null && getExternalCacheDir() != null)
			fileDir = getExternalCacheDir().getAbsolutePath() + "/bros_pro/file";
		file = new File(fileDir, fileName);

		setContentView(R.layout.activity_plain_page);
		((TextView)findViewById(R.id.tv_title)).setText(fileName);
		tvContent = findViewById(R.id.tv_content);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		tvContent.setOnClickListener(v -> open());
		// The display is first shown from the local state, before any download starts.
		showFile();

		if(!file.exists() && canDownload)
		{
			// The file name is URI-encoded but the MD5 is appended as is. A missing local user
			// makes getId throw here.
			String url = MyApplication.BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT
					+ "?user_uid=" + MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getId()
					+ "&file_name=" + Uri.encode(fileName) + "&file_md5=" + fileMd5;
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, url, fileDir)
			{
				@Override
				protected void onProgressUpdate(Integer... progress)
				{
					// Shows the known total size followed by the current percentage, not the bytes
					// received.
					tvContent.setText(Formatter.formatFileSize(context, fileLength) + "  " + progress[0] + "%");
				}

				@Override
				protected void onPostExecute_onSucess(String savedFilePath)
				{
					file = new File(savedFilePath);
					showFile();
				}

				@Override
				protected void onPostExecute_onException(Exception e)
				{
					// On failure the display keeps the last progress text; only the toast signals
					// the error.
					Toast.makeText(context, R.string.general_faild, Toast.LENGTH_SHORT).show();
				}
			}.execute();
		}
	}

	private void showFile()
	{
		// The path line appears only once the file exists, so it doubles as a downloaded marker.
		tvContent.setText(Formatter.formatFileSize(this, fileLength) + (file.exists() ? "\n" + file.getAbsolutePath() : ""));
	}

	private void open()
	{
		if(!file.exists())
			return;
		try
		{
			// The wildcard MIME type leaves the choice of app to the system. Any failure to start
			// one, including no matching app, shows the generic failure toast.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "*/*"));
		}
		catch (Exception e)
		{
			Toast.makeText(this, R.string.general_faild, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Downloads an HTTP resource into a local directory. The body is streamed into a per-thread
 * temporary file, which is renamed to the target only after the download completes.
 * DownloadAsyncRoot runs download on a background thread and passes itself in, so percent progress
 * reaches publishProgress. It then turns the returned path or the caught exception into one of two
 * main-thread callbacks.
 */
package com.selsatec.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP文件下载辅助类。
 */
public class HttpFileDownloadHelper
{
	/**
	 * 把URL指向的文件下载到本地目录：文件名取URL中的file_name参数，没有时取路径最后一段。
	 *
	 * @return 保存后的文件完整路径
	 */
	public static String download(String remoteUrl, String localSaveDir, DownloadAsyncRoot progressTask) throws Exception
	{
		Uri uri = Uri.parse(remoteUrl);
		String fileName = uri.getQueryParameter("file_name");
		if(fileName == null || fileName.length() == 0)
			fileName = uri.getLastPathSegment();
		File dir = new File(localSaveDir);
		if(!dir.exists())
			dir.mkdirs();
		File target = new File(dir, fileName);
		// 每次下载用自己的临时文件（同一文件可能被同时下载），完成后原子地替换目标文件
		File temp = new File(dir, fileName + "." + Thread.currentThread().getId() + ".tmp");

		// The status check and the streaming are inside the try, so any failure there removes the
		// partial temp file before the exception is rethrown.
		HttpURLConnection conn = (HttpURLConnection)new URL(remoteUrl).openConnection();
		try
		{
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			if(MyApplication.AVATAR_TOKEN != null && MyApplication.AVATAR_TOKEN.length() > 0)
				conn.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);
			int code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + code + " for " + remoteUrl);
			// getContentLength returns -1 when the server sends no length, and progress is then
			// never published.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try
			{
				FileOutputStream out = new FileOutputStream(temp);
				try
				{
					byte[] buf = new byte[8192];
					long done = 0;
					int len;
					while((len = in.read(buf)) != -1)
					{
						out.write(buf, 0, len);
						done += len;
						if(progressTask != null && total > 0)
							progressTask.publish((int)(done * 100 / total));
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			temp.delete();
			throw e;
		}
		finally
		{
			conn.disconnect();
		}
		// The rename runs only after both streams are closed and the connection is released, so
		// the target name appears only for a complete file.
		if(!temp.renameTo(target))
			throw new Exception("无法保存下载的文件：" + target);
		return target.getAbsolutePath();
	}

	/**
	 * 异步下载任务：成功时回调onPostExecute_onSucess(保存路径)，失败时回调onPostExecute_onException。
	 */
	public static abstract class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		protected Context context;
		protected String remoteUrl;
		protected String localSaveDir;

		public DownloadAsyncRoot(Context context, String remoteUrl, String localSaveDir)
		{
			this.context = context;
			this.remoteUrl = remoteUrl;
			this.localSaveDir = localSaveDir;
		}

		void publish(int percent)
		{
			publishProgress(percent);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				return download(remoteUrl, localSaveDir, this);
			}
			catch (Exception e)
			{
				// The exception is returned as a value, so onPostExecute can report it on the main
				// thread instead of losing it on the worker.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// download returns a String path on success, so any other result is the Exception
			// caught above.
			if(result instanceof String)
				onPostExecute_onSucess((String)result);
			else
				onPostExecute_onException((Exception)result);
		}

		protected abstract void onPostExecute_onSucess(String savedFilePath);

		protected abstract void onPostExecute_onException(Exception e);
	}
}

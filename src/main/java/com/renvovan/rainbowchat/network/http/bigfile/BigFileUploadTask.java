/*
 * Uploads one file in 1 MiB slices with one HTTP POST per slice, starting at a given slice so that
 * an interrupted upload can resume. run() executes on a pool thread, reads each slice with a
 * RandomAccessFile and sends it as a multipart form, then posts progress, success or error to the
 * listener on the main thread. The first failed slice ends the loop, and the manager is told that
 * the task ended whether it succeeded or failed.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个大文件的分块上传任务：从第chunck块起逐块以multipart/form-data POST到url，
 * 表单字段file_name、file_md5、chunk（块序号，从1起）、chunks（总块数）及文件块"file"。
 */
public class BigFileUploadTask implements Runnable
{
	private static final String TAG = BigFileUploadTask.class.getSimpleName();
	/** 每块大小（字节） */
	public static final int CHUNK_SIZE = 1024 * 1024;

	private String id;
	private String url;
	private String fileName;
	private String filePath;
	private String fileMd5;
	/**
	 * This is the next 1-based slice to send. The builder can set it to resume an upload, and it
	 * advances only after a slice got HTTP 200.
	 */
	private int chunck = 1;
	private BigFileUploadTaskListener listener;
	BigFileUploadManager manager;

	public String getId()
	{
		return id;
	}

	@Override
	public void run()
	{
		File f = new File(filePath);
		// Ceiling division with a floor of one slice: a 2.5 MiB file gives 3 slices, and an empty
		// file gives 1 slice with no bytes.
		final int chunks = (int)Math.max(1, (f.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
		// the listener updates the chat's views: it is called on the main thread
		Handler ui = new Handler(Looper.getMainLooper());
		try
		{
			while(chunck <= chunks)
			{
				uploadChunk(f, chunck, chunks);
				chunck++;
				// Copied into a final local because the lambda runs later on the main thread while
				// chunck keeps changing. With 5 slices, after slice 2 done is 3 and progress is
				// (3-1)*100/5 = 40.
				final int done = chunck;
				if(listener != null)
					ui.post(() -> listener.onUploading(fileName, fileMd5, filePath, (done - 1) * 100 / chunks, done, chunks));
			}
			final int done = chunck;
			if(listener != null)
				ui.post(() -> listener.onUploadSuccess(fileName, fileMd5, filePath, done, chunks));
		}
		catch (Exception e)
		{
			Log.w(TAG, "大文件" + filePath + "上传失败：" + e.getMessage(), e);
			// Here chunck is still the slice that failed, because the increment was skipped. The
			// error code passed is -1.
			final int done = chunck;
			if(listener != null)
				ui.post(() -> listener.onError(fileName, fileMd5, filePath, -1, done, chunks));
		}
		finally
		{
			// Runs after success and after failure, so the id leaves the manager's map either way.
			if(manager != null)
				manager.taskDone(id);
		}
	}

	private void uploadChunk(File f, int chunk, int chunks) throws Exception
	{
		byte[] buf;
		try(RandomAccessFile raf = new RandomAccessFile(f, "r"))
		{
			// Uses long arithmetic because in int, slice 2049 would give 2048 * 1048576 = 2^31 and
			// overflow.
			long start = (long)(chunk - 1) * CHUNK_SIZE;
			// The last slice holds only the remaining bytes, for example 512 KiB for a 2.5 MiB
			// file.
			buf = new byte[(int)Math.min(CHUNK_SIZE, Math.max(0, f.length() - start))];
			raf.seek(start);
			raf.readFully(buf);
		}
		String boundary = "----bigfile" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		int code;
		try
		{
			try(DataOutputStream out = new DataOutputStream(conn.getOutputStream()))
			{
				String[][] fields = {{"file_name", fileName}, {"file_md5", fileMd5}, {"chunk", "" + chunk}, {"chunks", "" + chunks}};
				for(String[] fd : fields)
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fd[0] + "\"\r\n\r\n" + fd[1] + "\r\n").getBytes("UTF-8"));
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(buf);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			code = conn.getResponseCode();
		}
		finally
		{
			conn.disconnect();
		}
		// A non-200 reply becomes an exception, which run() reports through onError.
		if(code != 200)
			throw new Exception("HTTP " + code);
	}

	public static class Builder
	{
		private BigFileUploadTask t = new BigFileUploadTask();

		public Builder setId(String id){ t.id = id; return this; }
		public Builder setUrl(String url){ t.url = url; return this; }
		public Builder setFileName(String fileName){ t.fileName = fileName; return this; }
		public Builder setFilePath(String filePath){ t.filePath = filePath; return this; }
		public Builder setFileMd5(String fileMd5){ t.fileMd5 = fileMd5; return this; }
		public Builder setChunck(int chunck){ t.chunck = chunck; return this; }
		public Builder setListener(BigFileUploadTaskListener listener){ t.listener = listener; return this; }

		public BigFileUploadTask build()
		{
			return t;
		}
	}
}

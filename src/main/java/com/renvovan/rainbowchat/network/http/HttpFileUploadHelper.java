/*
 * Uploads one local file with its form fields in a single multipart POST and reports whether the
 * server answered 200. The body is written by hand: one part per parameter, then the file part
 * named "file" streamed in 8 KB chunks, then the closing boundary. Any exception is logged and
 * turned into false, and the connection is always disconnected.
 */
package com.renvovan.rainbowchat.network.http;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传辅助类：以multipart/form-data方式把文件及表单参数提交给上传controller。
 */
public class HttpFileUploadHelper
{
	private final static String TAG = HttpFileUploadHelper.class.getSimpleName();

	/**
	 * 上传文件。
	 *
	 * @param filePath 要上传的本地文件路径
	 * @param fileName 文件在表单中的文件名
	 * @param serverURL 上传controller的完整URL
	 * @param params 随文件提交的表单参数
	 * @return true表示服务端接收成功
	 */
	public static boolean uploadFile(String filePath, String fileName, String serverURL, HashMap<String, String> params, Context context)
	{
		// The timestamp makes the boundary differ per call; the boundary text must not occur
		// inside the file or the field values.
		String boundary = "----rbchat" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try
		{
			File f = new File(filePath);
			conn = (HttpURLConnection)new URL(serverURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The token header is sent only when the token is non-empty.
			if(MyApplication.AVATAR_TOKEN != null && MyApplication.AVATAR_TOKEN.length() > 0)
				conn.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if(params != null)
			{
				for(Map.Entry<String, String> e : params.entrySet())
				{
					// Each field is written as a boundary line, a disposition header, a blank
					// line, the value and a CRLF, all in UTF-8.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(f);
			try
			{
				byte[] buf = new byte[8192];
				int len;
				while((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
			}
			finally
			{
				in.close();
			}
			// The leading CRLF ends the file data, and the trailing "--" marks the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			Log.d(TAG, "文件" + filePath + "上传到" + serverURL + "，HTTP响应码：" + code);
			return code == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			Log.w(TAG, "文件上传失败：" + e.getMessage(), e);
			return false;
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}
}

/*
 * Sends JSON requests to the app server over HttpURLConnection and wraps each answer in a
 * DataFromServer. One lazily created instance holds one HttpService. Both sendObjToServer variants
 * resolve a URL and call the shared send method, which adds the stored token header, posts or
 * gets, and reads the body even when the status is an error. The legacy variant posts the whole
 * request object to a fixed path and returns the body as a String; the REST variant returns it as
 * a StringBuilder.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.MyApplication;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP服务工厂：以JSON方式向应用服务端提交请求并取回响应。
 */
public class HttpServiceFactory4AJASONImpl
{
	private final static String TAG = HttpServiceFactory4AJASONImpl.class.getSimpleName();

	/** 无路径（按处理器id路由）的旧式请求所提交的地址（相对HTTP服务根地址） */
	public final static String LEGACY_PROCESSOR_PATH = "/rest_post";

	private static HttpServiceFactory4AJASONImpl instance = null;

	private final HttpService defaultService = new HttpService();

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized HttpServiceFactory4AJASONImpl getInstance()
	{
		if(instance == null)
			instance = new HttpServiceFactory4AJASONImpl();
		return instance;
	}

	public HttpService getDefaultService()
	{
		return defaultService;
	}

	public static class HttpService
	{
		/**
		 * 旧式请求：整个DataFromClient以JSON提交，返回值为响应体文本（String）。
		 */
		public DataFromServer sendObjToServer(DataFromClient dfc)
		{
			DataFromServer dfs = send(MyApplication.HTTP_SERVER_ROOT_URL + LEGACY_PROCESSOR_PATH, JSON.toJSONString(dfc), true);
			// send stores a StringBuilder, and converting it here gives legacy callers a String.
			if(dfs.getReturnValue() != null)
				dfs.setReturnValue(dfs.getReturnValue().toString());
			return dfs;
		}

		/**
		 * REST请求：path为相对HTTP服务根地址的路径或完整URL；isPost为true时以POST提交JSON数据，
		 * 否则以GET请求。返回值为响应体（StringBuilder）。
		 */
		public DataFromServer sendObjToServer(DataFromClient dfc, boolean needResponse, int retryCount, String path, boolean isPost)
		{
			String url = path;
			// For example, "user/info" and "/user/info" both become the root URL plus
			// "/user/info", while an http or https URL is used unchanged.
			if(!path.startsWith("http://") && !path.startsWith("https://"))
				url = MyApplication.HTTP_SERVER_ROOT_URL + (path.startsWith("/") ? "" : "/") + path;
			return send(url, isPost ? dfc.getNewData() : null, isPost);
		}

		private DataFromServer send(String url, String body, boolean isPost)
		{
			DataFromServer dfs = new DataFromServer();
			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection)new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(isPost ? "POST" : "GET");
				if(MyApplication.AVATAR_TOKEN != null && MyApplication.AVATAR_TOKEN.length() > 0)
					conn.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);
				if(isPost)
				{
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write((body == null ? "" : body).getBytes("UTF-8"));
					os.close();
				}
				int code = conn.getResponseCode();
				// A status of 400 or above is read from the error stream, so the server's error
				// body still reaches the caller; success is set only for 200.
				InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				if(is != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while((len = is.read(buf)) != -1)
						bos.write(buf, 0, len);
					is.close();
					sb.append(bos.toString("UTF-8"));
				}
				dfs.setSuccess(code == HttpURLConnection.HTTP_OK);
				dfs.setReturnValue(sb);
			}
			catch (Exception e)
			{
				Log.w(TAG, "HTTP请求失败：" + url + ", " + e.getMessage());
				// On any failure the return value stays as the new DataFromServer had it, and
				// success is false.
				dfs.setSuccess(false);
			}
			finally
			{
				if(conn != null)
					conn.disconnect();
			}
			return dfs;
		}
	}
}

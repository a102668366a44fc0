/*
 * Keeps the request implementation passed to init in a static field, so the last call to init
 * wins.
 */
package com.renvovan.rainbowchat.webrtc.net;

import com.renvovan.rainbowchat.webrtc.net.urlconn.UrlConnRequest;

/**
 * 音视频模块的HTTP请求入口：持有应用启动时设置的请求实现。
 */
public class HttpRequestPresenter
{
	private static UrlConnRequest request;

	public static void init(UrlConnRequest httpRequest)
	{
		request = httpRequest;
	}
}

package com.renvovan.rainbowchat.webrtc.net.urlconn;

/**
 * 基于HttpURLConnection的HTTP请求实现（由HttpRequestPresenter.init登记）。
 */
public class UrlConnRequest
{
}

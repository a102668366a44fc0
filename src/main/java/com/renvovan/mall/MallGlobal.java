/*
 * Abstract bridge through which the host app gives the mall its logged-in user id and mail, PayPal
 * Express Checkout settings, an exit action and the directory for cached goods pictures; the two
 * root URLs are fixed at construction and left to subclasses. The host's Application hands the
 * instance out through RobotimeMallProvider.
 */
package com.renvovan.mall;

import android.app.Activity;

import java.util.Map;

/**
 * 企业商城功能所需的全局数据接口：由宿主应用提供登录用户、支付配置等。
 */
public abstract class MallGlobal
{
	/** 商城HTTP服务根地址 */
	protected String httpServerRootUrl;
	/** 商品图片根地址 */
	protected String goodsPicsUrlRoot;

	public MallGlobal(String httpServerRootUrl, String goodsPicsUrlRoot)
	{
		this.httpServerRootUrl = httpServerRootUrl;
		this.goodsPicsUrlRoot = goodsPicsUrlRoot;
	}

	public abstract String getLoginedUserUid();

	public abstract String getLoginedUserMail();

	public abstract Map<String, String> getPayPalExpressCheckOutConfig();

	public abstract void doExit(Activity context);

	public abstract String getGoodPicsCachedDirPath();

	/** 宿主应用（Application）实现此接口以向商城提供MallGlobal。 */
	public interface RobotimeMallProvider
	{
		MallGlobal getRobotimeMall();
	}
}

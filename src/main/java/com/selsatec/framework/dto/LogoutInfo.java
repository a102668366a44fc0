/*
 * Serializable holder for a single uid string, which stays null unless the constructor or the
 * setter supplies one.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 注销登陆时提交给服务端的信息。
 */
public class LogoutInfo implements Serializable
{
	private String uid = null;

	public LogoutInfo()
	{
	}

	public LogoutInfo(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}
}

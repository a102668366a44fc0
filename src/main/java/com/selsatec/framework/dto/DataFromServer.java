/*
 * Serializable result holder that pairs a success flag with any return value. A new instance,
 * which is what createDefaultFailed() returns, starts as failed with no value.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 服务端返回给客户端的数据封装：处理成功与否，以及返回的数据（REST调用时为响应体）。
 */
public class DataFromServer implements Serializable
{
	private boolean success = false;
	private Object returnValue = null;

	public static DataFromServer createDefaultFailed()
	{
		return new DataFromServer();
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}

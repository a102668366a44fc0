/*
 * Serializable request payload built by chaining: n() creates it and each setter returns the same
 * object, so all fields can be set in one expression. The ids default to 0, newData to null and
 * doInput to true.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 客户端提交给服务端的数据封装。
 */
public class DataFromClient implements Serializable
{
	private int processorId = 0;
	private int jobDispatchId = 0;
	private int actionId = 0;
	private String newData = null;
	private boolean doInput = true;

	public static DataFromClient n()
	{
		return new DataFromClient();
	}

	public int getProcessorId()
	{
		return processorId;
	}

	public DataFromClient setProcessorId(int processorId)
	{
		this.processorId = processorId;
		return this;
	}

	public int getJobDispatchId()
	{
		return jobDispatchId;
	}

	public DataFromClient setJobDispatchId(int jobDispatchId)
	{
		this.jobDispatchId = jobDispatchId;
		return this;
	}

	public int getActionId()
	{
		return actionId;
	}

	public DataFromClient setActionId(int actionId)
	{
		this.actionId = actionId;
		return this;
	}

	public String getNewData()
	{
		return newData;
	}

	public DataFromClient setNewData(String newData)
	{
		this.newData = newData;
		return this;
	}

	public boolean isDoInput()
	{
		return doInput;
	}

	public DataFromClient setDoInput(boolean doInput)
	{
		this.doInput = doInput;
		return this;
	}
}

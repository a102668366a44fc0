/*
 * A HashMap whose n() and p() build a map in one chained expression, because p returns the map
 * itself rather than the previous value.
 */
package com.selsatec.epc.common.util;

import java.util.HashMap;

/**
 * 可链式放入键值的HashMap，用于构造REST请求的JSON数据。
 */
public class RestHashMap extends HashMap<String, Object>
{
	public static RestHashMap n()
	{
		return new RestHashMap();
	}

	public RestHashMap p(String key, Object value)
	{
		this.put(key, value);
		return this;
	}
}

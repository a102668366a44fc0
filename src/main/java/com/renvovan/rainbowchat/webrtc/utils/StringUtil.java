/*
 * Joins a list into a single comma-separated string with a StringBuilder, writing the comma before
 * each item except the first.
 */
package com.renvovan.rainbowchat.webrtc.utils;

import java.util.List;

/**
 * 字符串工具。
 */
public class StringUtil
{
	/** 把list各项以逗号连成一个字符串，如[a,b] -> "a,b"；null视为空串。 */
	public static String listToString(List<String> list)
	{
		StringBuilder sb = new StringBuilder();
		if(list != null)
		{
			for(String s : list)
			{
				if(sb.length() > 0)
					sb.append(',');
				// A null item is appended as the text "null", so [a, null] gives "a,null".
				sb.append(s);
			}
		}
		return sb.toString();
	}
}

/*
 * Runs the system ping binary with the count, timeout and host taken from the entity. It copies
 * every output line into the entity's result buffer and stores the parsed average round-trip time.
 * Any exception sets pingTime to null.
 */
package com.renvovan.rainbowchat.utils;

import com.renvovan.rainbowchat.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用系统ping测量到某主机的延迟：结果行写入resultBuffer，平均往返时间（毫秒）写入pingTime，
 * 不通时pingTime为null。
 */
public class PingNet
{
	/**
	 * Matches the "= min/avg/max/..." summary and captures avg: "= 10.1/12.6/15.0/2.1 ms" gives
	 * 12.6, which is stored rounded as "13".
	 */
	private static final Pattern AVG = Pattern.compile("= *[\\d.]+/([\\d.]+)/");

	public static PingNetEntity ping(PingNetEntity entity)
	{
		try
		{
			Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "" + entity.getPingCount()
					, "-W", "" + entity.getTimeOut(), entity.getIp()});
			try(BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				String line;
				while((line = r.readLine()) != null)
				{
					if(entity.getResultBuffer() != null)
						entity.getResultBuffer().append(line).append('\n');
					Matcher m = AVG.matcher(line);
					if(m.find())
						entity.setPingTime(String.valueOf(Math.round(Double.parseDouble(m.group(1)))));
				}
			}
			p.waitFor();
		}
		catch (Exception e)
		{
			entity.setPingTime(null);
		}
		return entity;
	}
}

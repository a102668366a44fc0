/*
 * A socket.io Ack with an optional daemon timer that calls call("No Ack") on the timer's thread
 * once the timeout passes. A timeout of 0 or less starts no timer, and cancelTimer then does
 * nothing.
 */
package com.renvovan.rainbowchat.socketio;

import java.util.Timer;
import java.util.TimerTask;

import io.socket.client.Ack;

/**
 * 带超时的socket.io应答：timeout毫秒内未收到服务端应答时以参数"No Ack"调用{@link #call(Object...)}；
 * 收到真实应答的子类调用{@link #cancelTimer()}停止计时。
 */
public abstract class AckWithTimeOut implements Ack
{
	private Timer timer;

	public AckWithTimeOut(long timeout)
	{
		if(timeout <= 0)
			return;
		timer = new Timer(true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				call("No Ack");
			}
		}, timeout);
	}

	public void cancelTimer()
	{
		if(timer != null)
			timer.cancel();
	}
}

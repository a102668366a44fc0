/*
 * Wraps content into a MsgIO, serializes it to JSON with Gson and emits it on the socket.io
 * notification event. The five-argument overload generates a fresh fingerprint first. A result of
 * 0 means only that the emit was made, not that the server acknowledged it.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONObject;

import io.socket.client.Socket;

/**
 * 经socket.io（notificationEvent）发出一条指令/数据消息，typeu为消息类型（MsgIO.msgType）。
 * 返回0表示已发出，-1表示未连接或发送出错。
 */
public class SendDataHelper
{
	private static final String TAG = SendDataHelper.class.getSimpleName();

	public static int sendMessageImpl(Context context, String toId, String content, boolean qos, int typeu)
	{
		return sendMessageImpl(context, toId, content, qos, Protocal.genFingerPrint(), typeu);
	}

	public static int sendMessageImpl(Context context, String toId, String content, boolean qos, String fingerPrint, int typeu)
	{
		Socket socket = MyApplication.mSocket;
		// Returns -1 without sending when there is no socket, when the socket is disconnected, or
		// when no local user is logged in.
		if(socket == null || !socket.connected() || MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null)
			return -1;
		try
		{
			MsgIO msgIO = new MsgIO();
			msgIO.setFrom(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getId());
			msgIO.setTo(toId);
			msgIO.setContent(content);
			msgIO.setFinger(fingerPrint);
			msgIO.setMsgType(typeu);
			socket.emit(MyApplication.getInstance(context).getSocketIoManger().notificationEvent
					, new JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(qos ? 120000 : 0)
			{
				@Override
				public void call(Object... args)
				{
					cancelTimer();
				}
			});
			return 0;
		}
		catch (Exception e)
		{
			Log.w(TAG, "发送数据失败：" + e.getMessage(), e);
			return -1;
		}
	}
}

/*
 * Routes the voice call request, abort and reject commands to MessageHelper's shared
 * video-and-voice senders, passing context, toId and fromUid, and returns their int results
 * unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

/**
 * 实时语音通话的请求、取消、拒绝指令（与视频通话共用同一组指令）。
 */
public class RealTimeVoiceMessageHelper
{
	public static int sendRealTimeVoiceRequest$Requestting_from$a(Context context, String toId, String fromUid, boolean busy, int reason)
	{
		return MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(context, toId, fromUid);
	}

	public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String toId, String fromUid)
	{
		return MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(context, toId, fromUid);
	}

	public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String toId, String fromUid, boolean busy, int reason)
	{
		return MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(context, toId, fromUid);
	}
}

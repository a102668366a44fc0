/*
 * Subclass of VoicePlayer that adds nothing; it passes the context and speaker flag straight to
 * the parent constructor.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.content.Context;

import com.selsatec.android.VoicePlayer;

/**
 * 聊天中播放语音消息（如被引用的语音）的播放器。
 */
public class VoicePlayerEx extends VoicePlayer
{
	public VoicePlayerEx(Context context, boolean speakerOn)
	{
		super(context, speakerOn);
	}
}

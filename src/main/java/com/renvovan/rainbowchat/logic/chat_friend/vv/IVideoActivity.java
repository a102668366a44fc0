/*
 * Lets other code switch a video call screen between voice-only and voice-plus-video, and show it
 * a hint.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

/**
 * 视频通话界面对外提供的操作：切换音视频模式和显示提示。
 */
public interface IVideoActivity
{
	void switchToVoiceAndVideo(boolean ignorevideoOrOnlyVoiceSwitchBtnEvent);

	void switchToVoiceOnly(boolean ignorevideoOrOnlyVoiceSwitchBtnEvent);

	void showHint(String msg, boolean isPlayPromt);
}

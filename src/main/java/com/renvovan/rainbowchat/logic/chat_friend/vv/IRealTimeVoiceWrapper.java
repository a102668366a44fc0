package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.view.View;

/**
 * 聊天界面中的实时语音通话封装。
 */
public interface IRealTimeVoiceWrapper
{
	/** @return 通话操作条（接听/挂断等）的布局 */
	View getLayoutOfRealTimeVoiceOpr();

	/**
	 * 不经确认直接结束通话。
	 *
	 * @param release true表示同时释放音频资源
	 */
	void stopNoConfirm(boolean release);
}

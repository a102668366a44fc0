/*
 * Backs the call bar with an empty LinearLayout that starts hidden, plus a VoiceAloneProvider;
 * both are built from the parent activity. Stopping hides the bar again, and it releases the voice
 * provider only when release is true.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 实时语音通话封装：持有通话操作条和语音通话的音频资源。
 */
public class RealTimeVoiceWrapper implements IRealTimeVoiceWrapper
{
	private VoiceAloneProvider voiceProvider;
	private View layoutOfRealTimeVoiceOpr;

	public RealTimeVoiceWrapper(Activity parentActivity)
	{
		voiceProvider = new VoiceAloneProvider(parentActivity);
		layoutOfRealTimeVoiceOpr = new LinearLayout(parentActivity);
		layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
	}

	@Override
	public View getLayoutOfRealTimeVoiceOpr()
	{
		return layoutOfRealTimeVoiceOpr;
	}

	@Override
	public void stopNoConfirm(boolean release)
	{
		layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
		if(release)
			voiceProvider.release();
	}
}

/*
 * Reuses the base panel with a five-row table, so grid positions 0 to 4 send the function numbers
 * 1, 2, 6, 7 and 8.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.R;

/**
 * 群发消息界面的更多功能面板：1 相册图片，2 拍照，6 文件，7 小视频，8 名片。
 */
public abstract class MoreUIWrapperXGroupSend extends MoreUIWrapperX
{
	public MoreUIWrapperXGroupSend(Activity parentActivity, ViewGroup layoutbottomContent)
	{
		super(parentActivity, layoutbottomContent, new int[][]{
			{1, R.string.general_image_desc}, {2, R.string.more_function_camera}, {6, R.string.general_bigfile_desc},
			{7, R.string.more_function_short_video}, {8, R.string.general_contact_desc}});
	}
}

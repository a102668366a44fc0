/*
 * Reuses the friend-chat more-functions panel for stranger chats by giving it five {id, label
 * resource} rows in display order.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;

/**
 * 陌生人聊天的更多功能面板：1 相册图片，2 拍照，3 文件，4 小视频，5 名片。
 */
public abstract class TMoreUIWrapperX extends MoreUIWrapperX
{
	public TMoreUIWrapperX(Activity parentActivity, ViewGroup layoutbottomContent)
	{
		super(parentActivity, layoutbottomContent, new int[][]{
			{1, R.string.general_image_desc}, {2, R.string.more_function_camera}, {3, R.string.general_bigfile_desc},
			{4, R.string.more_function_short_video}, {5, R.string.general_contact_desc}});
	}
}

/*
 * Builds the secret chat's more-functions panel by handing a fixed table of item ids and label
 * string resources to the parent wrapper.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;

/**
 * 密聊的更多功能面板：1 相册图片，2 拍照，3 语音通话，4 视频通话，5 礼物，6 文件，7 小视频，8 名片。
 */
public abstract class MoreUIWrapperSecretX extends MoreUIWrapperX
{
	public MoreUIWrapperSecretX(Activity parentActivity, ViewGroup layoutbottomContent, int chatType)
	{
		// Each row pairs an item id with its label resource, and the rows are passed to the parent
		// in this order.
		super(parentActivity, layoutbottomContent, new int[][]{
			{1, R.string.general_image_desc}, {2, R.string.more_function_camera}, {3, R.string.more_function_voice_call},
			{4, R.string.more_function_video_call}, {5, R.string.more_function_gift}, {6, R.string.general_bigfile_desc},
			{7, R.string.more_function_short_video}, {8, R.string.general_contact_desc}});
	}
}

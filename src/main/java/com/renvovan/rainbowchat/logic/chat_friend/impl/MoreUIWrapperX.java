/*
 * Fills a bottom container with a four-column grid of chat function names and hands the tapped
 * function number to the subclass through fireChatFunctionsAction. Each table row pairs a number
 * with a string resource, and the grid shows the names in row order, so a grid position maps back
 * to the number in the same row. Subclasses may pass their own table. The panel starts hidden, and
 * auto toggles it.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 聊天界面“+”号展开的更多功能面板：点中某功能后回调{@link #fireChatFunctionsAction(int)}。
 * 单聊的功能号：1 相册图片，2 拍照，3 语音通话，4 视频通话，5 礼物，6 文件，7 小视频，8 名片，10 密聊，11 红包。
 */
public abstract class MoreUIWrapperX
{
	private static final int[][] FUNCTIONS = {
		{1, R.string.general_image_desc}, {2, R.string.more_function_camera}, {3, R.string.more_function_voice_call},
		{4, R.string.more_function_video_call}, {5, R.string.more_function_gift}, {6, R.string.general_bigfile_desc},
		{7, R.string.more_function_short_video}, {8, R.string.general_contact_desc}, {10, R.string.more_function_secret},
		{11, R.string.more_function_red_packet},
	};

	private ViewGroup layoutbottomContent;

	public MoreUIWrapperX(Activity parentActivity, ViewGroup layoutbottomContent)
	{
		this(parentActivity, layoutbottomContent, FUNCTIONS);
	}

	/**
	 * @param functions 每项为{功能号, 名称字符串资源id}
	 */
	protected MoreUIWrapperX(Activity parentActivity, ViewGroup layoutbottomContent, final int[][] functions)
	{
		this.layoutbottomContent = layoutbottomContent;
		ArrayList<String> names = new ArrayList<String>();
		for(int[] f : functions)
			names.add(parentActivity.getString(f[1]));
		GridView grid = new GridView(parentActivity);
		grid.setNumColumns(4);
		grid.setAdapter(new ArrayAdapter<String>(parentActivity, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In the default table, position 8 gives 10, not 9, because the numbers skip 9.
				// The subclass receives the number, not the position.
				fireChatFunctionsAction(functions[position][0]);
			}
		});
		// Views already in the container are removed first, so the grid is its only child.
		layoutbottomContent.removeAllViews();
		layoutbottomContent.addView(grid);
		hide();
	}

	protected abstract void fireChatFunctionsAction(int functionId);

	/** 面板显示时收起，收起时显示 */
	public void auto()
	{
		layoutbottomContent.setVisibility(layoutbottomContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hide()
	{
		layoutbottomContent.setVisibility(View.GONE);
	}
}

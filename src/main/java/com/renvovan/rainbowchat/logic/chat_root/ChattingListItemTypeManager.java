/*
 * Maps a message type and its direction to a dense adapter view-type number, so that incoming and
 * outgoing rows of one type never share a recycled view.
 */
package com.renvovan.rainbowchat.logic.chat_root;

/**
 * 聊天列表行的View类型：每种消息类型的收、发两个方向各占一个类型（行布局不同，不可互相复用）。
 */
public class ChattingListItemTypeManager
{
	/** 0文本 1图片 2语音 3带说明的图片 4红包 5文件 6短视频 7名片 8位置 9动画表情 90系统消息 100已撤回 */
	private static final int[] MSG_TYPES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 90, 100};

	private static final ChattingListItemTypeManager instance = new ChattingListItemTypeManager();

	public static ChattingListItemTypeManager getInstance()
	{
		return instance;
	}

	/**
	 * Index i in MSG_TYPES yields 2i for incoming and 2i+1 for outgoing. Type 90 is at index 10,
	 * so it gives 20 or 21. Any type not in the table falls back to 0, the incoming text row.
	 */
	public int getItemViewType(int msgType, boolean outgoing)
	{
		for(int i = 0; i < MSG_TYPES.length; i++)
		{
			if(MSG_TYPES[i] == msgType)
				return i * 2 + (outgoing ? 1 : 0);
		}
		return 0;
	}

	public int getViewTypeCount()
	{
		// Twelve types times two directions gives 24, which covers every value getItemViewType
		// returns (0 to 23).
		return MSG_TYPES.length * 2;
	}
}

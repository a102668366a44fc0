/*
 * Maps bracketed names such as "[OK]" to display strings through a fixed table and builds from it,
 * once, a shared list of Emojicon objects. It also deletes the character before the cursor in an
 * EditText by sending a delete key press.
 */
package com.renvovan.rainbowchat.emoji;

import android.view.KeyEvent;
import android.widget.EditText;

import com.renvovan.rainbowchat.emoji.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情的显示规则：消息中以名称（如"[微笑]"）传送，界面上显示为对应的表情字符。
 */
public class DisplayRules
{
	/**
	 * Each row is {name, display string}, and getAllByType copies the rows in order, so row order
	 * becomes list order.
	 */
	private static final String[][] RULES = {
		{"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[哭]", "\uD83D\uDE2D"}, {"[生气]", "\uD83D\uDE20"},
		{"[害羞]", "\uD83D\uDE0A"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[眨眼]", "\uD83D\uDE09"}, {"[亲亲]", "\uD83D\uDE18"},
		{"[色]", "\uD83D\uDE0D"}, {"[酷]", "\uD83D\uDE0E"}, {"[流汗]", "\uD83D\uDE13"}, {"[睡]", "\uD83D\uDE34"},
		{"[思考]", "\uD83E\uDD14"}, {"[捂脸]", "\uD83E\uDD26"}, {"[偷笑]", "\uD83E\uDD2D"}, {"[难过]", "\uD83D\uDE1E"},
		{"[强]", "\uD83D\uDC4D"}, {"[弱]", "\uD83D\uDC4E"}, {"[握手]", "\uD83E\uDD1D"}, {"[鼓掌]", "\uD83D\uDC4F"},
		{"[OK]", "\uD83D\uDC4C"}, {"[爱心]", "\u2764\uFE0F"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[礼物]", "\uD83C\uDF81"},
	};

	/**
	 * Built on the first call and then handed to every caller as the same list object, so a change
	 * one caller makes is seen by all.
	 */
	private static List<Emojicon> all = null;

	/**
	 * @return 全部表情（名称与显示字符）
	 */
	public static synchronized List<Emojicon> getAllByType()
	{
		// The method is synchronized on the class, so two threads cannot build the list twice.
		if(all == null)
		{
			all = new ArrayList<Emojicon>();
			for(String[] r : RULES)
			{
				Emojicon e = new Emojicon();
				e.setName(r[0]);
				e.setValue(r[1]);
				all.add(e);
			}
		}
		return all;
	}

	/**
	 * 删除输入框中光标前的一个字符（表情字符整体删除）。
	 */
	public static void backspace(EditText editText)
	{
		// A down event and an up event together make one key press, and the EditText's own delete
		// handling does the removal.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}

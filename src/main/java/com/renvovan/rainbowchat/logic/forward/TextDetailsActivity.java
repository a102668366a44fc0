/*
 * Shows the string extra "content" in a selectable, scrollable, emoji-capable text view with 18 sp
 * text and 16 dp padding, built in code without a layout file.
 */
package com.renvovan.rainbowchat.logic.forward;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;

import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;

/**
 * 全屏查看一段文字（如被引用回复的原文），extra "content"。
 */
public class TextDetailsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EmojiconTextView text = new EmojiconTextView(this);
		text.setTextIsSelectable(true);
		text.setTextSize(18);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		// A missing extra leaves the view empty.
		text.setText(getIntent().getStringExtra("content"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}

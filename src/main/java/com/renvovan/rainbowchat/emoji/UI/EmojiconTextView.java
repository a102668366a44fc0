/*
 * Adds no behavior to AppCompatTextView; it provides the constructors used from code and from XML
 * inflation.
 */
package com.renvovan.rainbowchat.emoji.UI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示含表情字符的文本（表情以Unicode字符显示）。
 */
public class EmojiconTextView extends AppCompatTextView
{
	public EmojiconTextView(Context context)
	{
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}

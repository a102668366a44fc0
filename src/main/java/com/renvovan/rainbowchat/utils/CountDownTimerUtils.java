/*
 * Locks a TextView while a CountDownTimer runs, showing the whole seconds left, and restores its
 * text and clickability when the timer finishes.
 */
package com.renvovan.rainbowchat.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码按钮的倒计时：计时期间按钮不可点并显示剩余秒数，结束后恢复原文字。
 */
public class CountDownTimerUtils extends CountDownTimer
{
	private TextView textView;
	private CharSequence originalText;
	/** 调用处的样式类别（0注册/找回密码页，1绑定页） */
	private int type;

	public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, int type)
	{
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		// Captured once at construction, so the text shown before the countdown starts is what
		// onFinish restores.
		this.originalText = textView.getText();
		this.type = type;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		textView.setClickable(false);
		textView.setEnabled(false);
		// Uses integer division, so 59999 ms left shows as "59s".
		textView.setText((millisUntilFinished / 1000) + "s");
	}

	@Override
	public void onFinish()
	{
		textView.setText(originalText);
		textView.setClickable(true);
		textView.setEnabled(true);
	}
}

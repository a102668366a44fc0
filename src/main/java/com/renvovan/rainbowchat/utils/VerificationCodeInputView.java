/*
 * An EditText limited to numeric input of at most CODE_LENGTH characters that reports every text
 * change to one listener. The TextWatcher added in the constructor calls onInput on each change,
 * including deletions and programmatic setText, and then calls onComplete with the whole text when
 * its length is exactly six.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字验证码输入框：每次输入变化回调onInput，输满6位时回调onComplete。
 */
public class VerificationCodeInputView extends EditText
{
	private static final int CODE_LENGTH = 6;
	private OnInputListener onInputListener;

	public VerificationCodeInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// setFilters replaces any filters set from XML, so the 6-character length cap always
		// applies.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Changes made before a listener is set are not reported later.
				if(onInputListener == null)
					return;
				onInputListener.onInput();
				// onComplete fires again each time the text returns to six characters, for example
				// after deleting and retyping one digit.
				if(s.length() == CODE_LENGTH)
					onInputListener.onComplete(s.toString());
			}
		});
	}

	public void setOnInputListener(OnInputListener onInputListener)
	{
		this.onInputListener = onInputListener;
	}

	public interface OnInputListener
	{
		void onComplete(String content);

		void onInput();
	}
}

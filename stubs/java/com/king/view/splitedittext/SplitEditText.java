// Stand-in for SplitEditText: an EditText for a fixed-length code that reports each change and the completed code.
package com.king.view.splitedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText here: nothing is drawn to split the input into cells, unlike the library's
 * view, which draws a box or line for each character.
 */
public class SplitEditText extends EditText
{
	private int textLength = 6;
	private OnTextInputListener onTextInputListener;

	public SplitEditText(Context context)
	{
		this(context, null);
	}

	public SplitEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (InputFilter f : getFilters())
			if (f instanceof InputFilter.LengthFilter && ((InputFilter.LengthFilter)f).getMax() > 0)
				textLength = ((InputFilter.LengthFilter)f).getMax();
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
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
				if (onTextInputListener == null)
					return;
				onTextInputListener.onTextInputChanged(s.toString(), s.length());
				if (s.length() == textLength)
					onTextInputListener.onTextInputCompleted(s.toString());
			}
		});
	}

	public void setOnTextInputListener(OnTextInputListener listener)
	{
		this.onTextInputListener = listener;
	}

	public interface OnTextInputListener
	{
		void onTextInputChanged(String text, int length);

		void onTextInputCompleted(String text);
	}
}

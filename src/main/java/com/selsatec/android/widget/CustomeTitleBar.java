/*
 * Builds a horizontal title bar in code. From left to right it holds a back button, an optional
 * left button, a title that takes the leftover width, and an optional right button. The back
 * button asks the hosting activity to handle back. The two general buttons start hidden; callers
 * get them through the getters to set their text, listener and visibility.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 界面顶部的自定义标题栏：左侧返回按钮和通用按钮、居中标题、右侧通用按钮（两个通用按钮默认隐藏）。
 */
public class CustomeTitleBar extends LinearLayout
{
	private final Button leftBackButton, leftGeneralButton, rightGeneralButton;
	private final TextView titleView;

	public CustomeTitleBar(Context context)
	{
		this(context, null);
	}

	public CustomeTitleBar(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		leftBackButton = new Button(context);
		leftBackButton.setText("<");
		leftBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only an Activity context has a back action to trigger; with any other context
				// the click does nothing.
				if(context instanceof Activity)
					((Activity)context).onBackPressed();
			}
		});
		leftGeneralButton = new Button(context);
		leftGeneralButton.setVisibility(View.GONE);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		rightGeneralButton = new Button(context);
		rightGeneralButton.setVisibility(View.GONE);

		addView(leftBackButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(leftGeneralButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 lets the title fill whatever width the visible buttons leave, so
		// its centred text sits between them rather than across the whole bar.
		addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(rightGeneralButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(CharSequence title)
	{
		titleView.setText(title);
	}

	public void setLeftBackButtonVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so hiding the back button frees its width for the title.
		leftBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Button getLeftGeneralButton()
	{
		return leftGeneralButton;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}
}

/*
 * Full-screen popup with a tinted backdrop, whose inflated layout contains an options panel.
 * Subclasses wire up the panel's views in initContentViewComponents. A touch listener on the root
 * dismisses the popup when a finger lifts outside that panel.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出的选项菜单：点击选项区域（popLayoutId）以外时关闭。
 */
public abstract class ChoiceItemPopWindow extends PopupWindow
{
	protected Activity context;
	protected View.OnClickListener mItemsOnClick;

	public ChoiceItemPopWindow(Activity context, View.OnClickListener itemsOnClick, int layoutResId, int popLayoutId)
	{
		super(context);
		this.context = context;
		this.mItemsOnClick = itemsOnClick;
		final View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
		// This runs during construction, before any subclass field initializers, so it can rely
		// only on contentView and the fields assigned above.
		initContentViewComponents(contentView);
		final View popLayout = contentView.findViewById(popLayoutId);
		contentView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP && popLayout != null)
				{
					Rect r = new Rect();
					popLayout.getHitRect(r);
					// getHitRect gives the panel's bounds in its parent's coordinates. These match
					// the root's touch coordinates when the panel is a direct child of the root.
					if(!r.contains((int)event.getX(), (int)event.getY()))
						dismiss();
				}
				// Every touch is consumed, so none passes through the backdrop to the screen
				// underneath.
				return true;
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Being focusable lets the popup receive key events such as Back.
		setFocusable(true);
		// The drawable fills the full-screen window around the panel.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	/** 取得内容布局中的各组件并设置监听器 */
	protected abstract void initContentViewComponents(View contentView);

	/** 点击后关闭本菜单的监听器（用于"取消"按钮） */
	protected View.OnClickListener createCancelClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
	}
}

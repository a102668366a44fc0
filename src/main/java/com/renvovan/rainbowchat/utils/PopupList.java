/*
 * Builds a horizontal bar of text items with optional icons, shows it in a focusable PopupWindow
 * at a screen point and reports which item was tapped. One instance holds at most one open window,
 * because each show first hides the previous window and each tap hides it before calling the
 * listener.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按消息时在其上方弹出的横向菜单（每项一个图标加文字）。
 */
public class PopupList
{
	private Context context;
	private PopupWindow mPopupWindow;

	public PopupList(Context context)
	{
		this.context = context;
	}

	/**
	 * 在屏幕坐标(rawX, rawY)处（菜单底边居中于该点）显示菜单。
	 */
	public void showPopupListWindow(final View contextView, final int contextPosition, float rawX, float rawY
			, List<String> popupItemList, List<Integer> popupItemIconList, final PopupListListener listener)
	{
		// The listener can veto the menu. Both view arguments receive contextView.
		if(listener != null && !listener.showPopupList(contextView, contextView, contextPosition))
			return;
		hidePopupListWindow();
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.DKGRAY);
		int pad = ToolKits.dip2px(context, 8);
		for(int i = 0; i < popupItemList.size(); i++)
		{
			// A final copy of the loop index for use in the click callback.
			final int menuPosition = i;
			TextView item = new TextView(context);
			item.setText(popupItemList.get(i));
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, pad, pad, pad);
			// Icons are optional, and items past the end of the icon list show text only. An icon
			// is drawn above its text.
			if(popupItemIconList != null && i < popupItemIconList.size())
				item.setCompoundDrawablesWithIntrinsicBounds(0, popupItemIconList.get(i), 0, 0);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hidePopupListWindow();
					if(listener != null)
						listener.onPopupListClick(contextView, contextPosition, menuPosition);
				}
			});
			bar.addView(item);
		}
		// The bar is measured before it is shown because its size is needed for the position
		// below.
		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mPopupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		// Centers the bar horizontally on the point and puts its bottom edge there: rawX 500 with
		// a width of 300 gives x = 350.
		mPopupWindow.showAtLocation(contextView, Gravity.TOP | Gravity.START
				, (int)rawX - bar.getMeasuredWidth() / 2, (int)rawY - bar.getMeasuredHeight());
	}

	public void hidePopupListWindow()
	{
		if(mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	public PopupWindow getmPopupWindow()
	{
		return mPopupWindow;
	}

	public static abstract class PopupListListener
	{
		/** 返回false时不显示菜单。 */
		public boolean showPopupList(View adapterView, View contextView, int contextPosition)
		{
			return true;
		}

		public abstract void onPopupListClick(View contextView, int contextPosition, int position);
	}
}

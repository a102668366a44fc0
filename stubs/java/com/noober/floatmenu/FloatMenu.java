// Stand-in for the FloatMenu library: a popup list of MenuItems shown under an anchor or at a touch point.
package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class FloatMenu extends PopupWindow
{
	private final Activity activity;
	private final View anchor;
	private final LinearLayout menuLayout;
	private OnItemClickListener onItemClickListener;

	public FloatMenu(Activity activity)
	{
		this(activity, null);
	}

	public FloatMenu(Activity activity, View anchor)
	{
		super(activity);
		this.activity = activity;
		this.anchor = anchor;
		menuLayout = new LinearLayout(activity);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setBackgroundColor(0xFFFFFFFF);
		setContentView(menuLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void items(List<MenuItem> itemList)
	{
		menuLayout.removeAllViews();
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
		for (int i = 0; i < itemList.size(); i++)
		{
			final int position = i;
			MenuItem mi = itemList.get(i);
			TextView tv = new TextView(activity);
			tv.setText(mi.getItem());
			tv.setPadding(pad, pad, pad * 2, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (mi.getItemResId() > 0)
			{
				tv.setCompoundDrawablesWithIntrinsicBounds(mi.getItemResId(), 0, 0, 0);
				tv.setCompoundDrawablePadding(pad);
			}
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (onItemClickListener != null)
						onItemClickListener.onClick(v, position);
				}
			});
			menuLayout.addView(tv);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/** Shows the menu below the anchor given to the constructor. */
	public void show(int animation)
	{
		if (anchor != null)
			showAsDropDown(anchor);
		else
			show(new Point(), animation);
	}

	/** Shows the menu with its top left corner at the given window point. */
	public void show(Point point, int animation)
	{
		showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
	}

	public interface OnItemClickListener
	{
		void onClick(View v, int position);
	}
}

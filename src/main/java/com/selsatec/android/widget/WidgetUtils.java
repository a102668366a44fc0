/*
 * Collects static UI helpers: toasts filtered by a global type mask, one- and two-button dialogs
 * built with the app's AlertDialog builder, and layout-parameter changes for views that already
 * have params.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.alert.AlertDialog;

/**
 * 界面组件工具方法：提示、确认对话框、布局参数设置。
 */
public class WidgetUtils
{
	/**
	 * 允许显示的提示类型（按位，第n位对应ToastType的第n个值），默认全部显示。
	 */
	public static int toastTypeSurport = 0xFF;

	/**
	 * Each value's ordinal picks its bit in toastTypeSurport, so reordering the values changes
	 * which bit enables which type.
	 */
	public enum ToastType
	{
		OK, INFO, WARN, ERROR
	}

	public static void showToast(Context context, String text)
	{
		showToast(context, text, ToastType.INFO);
	}

	public static void showToast(Context context, String text, ToastType type)
	{
		showToast(context, text, type, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String text, ToastType type)
	{
		showToast(context, text, type, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String text, ToastType type, int duration)
	{
		// Drops the toast silently when context or text is null or when the type's bit is clear.
		// For example, WARN has ordinal 2, so it shows only if the mask and 4 share a bit.
		if(context == null || text == null || (toastTypeSurport & (1 << type.ordinal())) == 0)
			return;
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 显示只有一个"确定"按钮的提示对话框。
	 */
	public static AlertDialog showWithDialog(Context context, String title, String message)
	{
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.general_ok, null).show();
	}

	/**
	 * 显示确认对话框，用户点击"确定"时执行action，点击"取消"时执行cancelAction（可为null）。
	 */
	public static AlertDialog areYouSure(Context context, String message, String title, final Action action, final Action cancelAction)
	{
		// The message parameter comes before the title here, unlike in showWithDialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Each action receives null as its argument, and a null action just lets
						// the click close the dialog.
						if(action != null)
							action.actionPerformed(null);
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(cancelAction != null)
							cancelAction.actionPerformed(null);
					}
				}).show();
	}

	public static void setMargins(View v, int left, int top, int right, int bottom)
	{
		// Does nothing when the view's params carry no margins, including when the view has no
		// params yet.
		if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams)v.getLayoutParams()).setMargins(left, top, right, bottom);
			v.requestLayout();
		}
	}

	public static void setHeight(View v, int height)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A view with no params yet is left unchanged, because there is nothing to set the height
		// on.
		if(lp != null)
		{
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}
}

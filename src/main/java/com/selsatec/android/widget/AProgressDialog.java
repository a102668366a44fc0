/*
 * Creates an indeterminate spinner dialog with a message, which a touch outside the dialog cannot
 * dismiss.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的转圈进度对话框。
 */
public class AProgressDialog extends ProgressDialog
{
	public AProgressDialog(Context context, String message)
	{
		super(context);
		setMessage(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}

/*
 * Extends the platform AlertDialog with a builder that only records choices until create(), which
 * copies them onto a new dialog. Title, message, icon and custom view are applied only if set.
 * Cancelability is always applied and defaults to true. Each of the three buttons appears only
 * when it has text. show() is create() followed by showing the dialog.
 */
package com.selsatec.android.widget.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用统一风格的提示对话框：标题、内容及最多三个按钮，以Builder方式构建。
 */
public class AlertDialog extends android.app.AlertDialog
{
	/**
	 * Protected, so code outside the package and its subclasses builds dialogs through Builder.
	 */
	protected AlertDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		/**
		 * Used both to resolve resource ids and to construct the dialog.
		 */
		private final Context context;
		private CharSequence title, message;
		private int iconResId = 0;
		private View view = null;
		private boolean cancelable = true;
		private CharSequence positiveText, negativeText, neutralText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(int resId)
		{
			// Resource ids are resolved at once with getText, which keeps styled text; the
			// CharSequence setter then stores the result.
			return setTitle(context.getText(resId));
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(int resId)
		{
			return setMessage(context.getText(resId));
		}

		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder setIcon(int resId)
		{
			this.iconResId = resId;
			return this;
		}

		public Builder setView(View view)
		{
			this.view = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l)
		{
			return setPositiveButton(context.getText(resId), l);
		}

		/**
		 * Each button has one slot, so a second call replaces the earlier text and listener.
		 */
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l)
		{
			this.positiveText = text;
			this.positiveListener = l;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l)
		{
			return setNegativeButton(context.getText(resId), l);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l)
		{
			this.negativeText = text;
			this.negativeListener = l;
			return this;
		}

		public Builder setNeutralButton(int resId, DialogInterface.OnClickListener l)
		{
			return setNeutralButton(context.getText(resId), l);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l)
		{
			this.neutralText = text;
			this.neutralListener = l;
			return this;
		}

		public AlertDialog create()
		{
			AlertDialog d = new AlertDialog(context);
			if(title != null)
				d.setTitle(title);
			if(message != null)
				d.setMessage(message);
			// 0 is the field's default and means no icon was set.
			if(iconResId != 0)
				d.setIcon(iconResId);
			if(view != null)
				d.setView(view);
			// Applied unconditionally, so the builder's default of true also reaches the dialog.
			d.setCancelable(cancelable);
			// 没有监听器的按钮点击后只关闭对话框
			if(positiveText != null)
				d.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			if(negativeText != null)
				d.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			if(neutralText != null)
				d.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
			return d;
		}

		public AlertDialog show()
		{
			AlertDialog d = create();
			d.show();
			return d;
		}
	}
}

/*
 * Shows a confirm dialog as soon as it is constructed. The dialog holds a head icon, the chosen
 * user's name and description, and an input for an optional message. The subclass fills the icon
 * and handles OK; it may also react after OK and on cancel.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 发送名片前的确认对话框（构造即显示）：显示被选用户，可附一句留言。
 */
public abstract class UserChooseResultConfirm
{
	/**
	 * chooseResult is not read in this constructor.
	 */
	public UserChooseResultConfirm(Activity activity, String nickName, String desc, Object chooseResult)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16dp converted to pixels. At density 2 that is 32px of padding and a 96px square icon,
		// three times the padding.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, 0);
		ImageView headIcon = new ImageView(activity);
		layout.addView(headIcon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
		TextView nameView = new TextView(activity);
		nameView.setText(nickName);
		layout.addView(nameView);
		TextView descView = new TextView(activity);
		descView.setText(desc);
		layout.addView(descView);
		final EditText toSayView = new EditText(activity);
		toSayView.setHint(R.string.user_choose_confirm_hint);
		layout.addView(toSayView);
		// This call runs inside the superclass constructor, before any subclass field initializer.
		// An override must not depend on its own class's fields.
		loadHeadIcon(headIcon);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.user_choose_confirm_title)
				.setView(layout)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// OK first hands over the entered text, possibly empty, and then passes
						// the EditText to afterClickOK. Dismissing the dialog any other way calls
						// neither.
						doClickOK(toSayView.getText().toString());
						afterClickOK(toSayView);
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						doClickCancel(toSayView);
					}
				})
				.show();
	}

	protected abstract void loadHeadIcon(ImageView headIcon);

	protected abstract void doClickOK(String toSayContent);

	/**
	 * No-op by default; it runs only after doClickOK returns.
	 */
	protected void afterClickOK(EditText toSayContentEditText)
	{
	}

	protected void doClickCancel(EditText toSayContentEditText)
	{
	}
}

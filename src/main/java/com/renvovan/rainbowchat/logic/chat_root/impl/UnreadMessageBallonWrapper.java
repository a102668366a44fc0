/*
 * Tracks a count of unread messages and mirrors it on a floating label. Adding to the count or
 * resetting it refreshes the label. Tapping the label clears the count before the subclass handles
 * the tap.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天界面中“有新消息”的浮动提示：未读数大于0时显示，点击后交由子类滚到最后一条。
 */
public abstract class UnreadMessageBallonWrapper
{
	private TextView ballon;
	private int unreadCount = 0;

	public UnreadMessageBallonWrapper(Activity parentActivity, int ballonViewId)
	{
		ballon = (TextView) parentActivity.findViewById(ballonViewId);
		// If the view id is missing, counting still works but nothing is shown and no tap is
		// handled.
		if(ballon != null)
		{
			ballon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					resetUnreadCount();
					fireOnClickBallon();
				}
			});
		}
		// Run once in the constructor so the label starts hidden with a count of 0.
		refresh();
	}

	protected abstract void fireOnClickBallon();

	public void addUnreadCount(int count)
	{
		unreadCount += count;
		refresh();
	}

	public void resetUnreadCount()
	{
		unreadCount = 0;
		refresh();
	}

	private void refresh()
	{
		if(ballon == null)
			return;
		// Counts above 99 show as "99+"; 150, for example, displays "99+".
		ballon.setText(String.valueOf(unreadCount > 99 ? "99+" : unreadCount));
		// Any count at or below zero hides the label.
		ballon.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
	}
}

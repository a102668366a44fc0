/*
 * Lets a row slide its top child left to reveal the first child underneath, and slide it back.
 * onInterceptTouchEvent takes horizontal drags longer than the touch slop away from the children.
 * On release, onTouchEvent picks Open for a leftward drag or Close for a rightward one and hands
 * it to setStatus, which moves the content and tells the listener.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可左滑展开的列表行：第一个子View是底下的操作区，最后一个子View是上面的内容，
 * 左滑把内容移开露出操作区（Open），右滑还原（Close）。
 */
public class SwipeListLayout extends FrameLayout
{
	public enum Status
	{
		Open, Close
	}

	public interface OnSwipeStatusListener
	{
		void onStatusChanged(Status status);

		void onStartOpenAnimation();

		void onStartCloseAnimation();
	}

	private Status status = Status.Close;
	private OnSwipeStatusListener listener;
	private float downX;
	private final int touchSlop;

	public SwipeListLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener)
	{
		this.listener = listener;
	}

	public void setStatus(Status newStatus, boolean smooth)
	{
		if(getChildCount() < 2)
			return;
		View content = getChildAt(getChildCount() - 1);
		// Open shifts the content left by exactly the first child's width, e.g. a 180 px action
		// area gives -180.
		float x = newStatus == Status.Open ? -getChildAt(0).getWidth() : 0;
		if(listener != null)
		{
			if(newStatus == Status.Open)
				listener.onStartOpenAnimation();
			else
				listener.onStartCloseAnimation();
		}
		if(smooth)
			content.animate().translationX(x).setDuration(200).start();
		else
			content.setTranslationX(x);
		// The start-animation callbacks fire on every call, but onStatusChanged fires only when
		// the state really changes.
		if(newStatus != status)
		{
			status = newStatus;
			if(listener != null)
				listener.onStatusChanged(newStatus);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
		{
			float dx = ev.getX() - downX;
			// Drags within the slop leave the state as it is, so a plain tap does not toggle the
			// row.
			if(Math.abs(dx) > touchSlop)
				setStatus(dx < 0 ? Status.Open : Status.Close, true);
		}
		return true;
	}
}

/*
 * Single-method callback that passes one untyped argument to the code that runs the action.
 */
package com.selsatec.android.widget;

/**
 * 一个可被执行的操作（如确认对话框点击"确定"后要执行的动作）。
 */
public interface Action
{
	void actionPerformed(Object obj);
}

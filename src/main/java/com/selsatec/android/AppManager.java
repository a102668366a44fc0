/*
 * Singleton holding the app's open activities in the order they were added, without duplicates, so
 * the last one added can be looked up and all of them can be finished at once.
 */
package com.selsatec.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用Activity栈管理器（单例）。
 */
public class AppManager
{
	private static AppManager instance = null;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized AppManager getAppManager()
	{
		if(instance == null)
			instance = new AppManager();
		return instance;
	}

	public void addActivity(Activity activity)
	{
		// A duplicate add is ignored and does not move the activity to the top.
		if(!activityStack.contains(activity))
			activityStack.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * 当前（最后压入的）Activity，无则返回null。
	 */
	public Activity currentActivity()
	{
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishAllActivity()
	{
		// Iterates over a copy, so the stack may change while the loop runs; activities already
		// finishing are skipped.
		for(Activity a : new ArrayList<Activity>(activityStack))
		{
			if(a != null && !a.isFinishing())
				a.finish();
		}
		// Emptied even though the activities finish later, so currentActivity returns null right
		// away.
		activityStack.clear();
	}
}

package com.renvovan.rainbowchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Drives the app as a phone would: starts screens, follows the ones they start, waits on the main looper. */
public final class AppDriver
{
	public static final long WAIT_MS = 15000;

	/** Idles the paused main looper (and lets background threads run) until the condition holds or time runs out. */
	public static boolean idleUntil(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next screen that the app starts, and starts it. */
	public static Activity next(long ms)
	{
		Intent[] found = new Intent[1];
		if (!idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& found[0].getComponent() != null, ms))
			return null;
		try
		{
			Class<? extends Activity> cls = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
			return start(cls, found[0]);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Starts screens as the app starts them until one of the given class is reached. */
	public static <T extends Activity> T nextUntil(Class<T> cls, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		Activity a;
		while ((a = next(Math.max(1, end - System.currentTimeMillis()))) != null)
			if (cls.isInstance(a))
				return cls.cast(a);
		return null;
	}

	/** The screen's class and its visible texts. */
	public static String screen(Activity a)
	{
		StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}

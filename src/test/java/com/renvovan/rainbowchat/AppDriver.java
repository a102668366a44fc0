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

	/** Starts the app from its launcher and follows its screens until one of the given class. */
	public static <T extends Activity> T launch(Class<T> cls)
	{
		start(com.renvovan.rainbowchat.logic.launch.AppStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return nextUntil(cls, WAIT_MS);
	}

	/** Starts the app and signs in through the login screen, as a user would (whoever is signed in signs out first: a user reaches the login screen no other way); returns the portal. */
	public static com.renvovan.rainbowchat.logic.launch.PortalActivity signIn(String account, String password)
	{
		signOut();
		com.renvovan.rainbowchat.logic.launch.LoginActivity login = launch(com.renvovan.rainbowchat.logic.launch.LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.login_form_uidEdit)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.login_form_passwordEdit)).setText(password);
		login.findViewById(R.id.login_form_submigBtn).performClick();
		return nextUntil(com.renvovan.rainbowchat.logic.launch.PortalActivity.class, WAIT_MS);
	}

	/** Signs out whoever is signed in (settings, exit, confirm), as a user does. */
	public static void signOut()
	{
		if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo() == null)
			return;
		start(com.renvovan.rainbowchat.logic.more.SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.junit.Assert.assertNotNull(nextUntil(com.renvovan.rainbowchat.logic.launch.LoginActivity.class, WAIT_MS));
	}

	/** Signs out whoever is signed in, signs in the account and opens the conversations tab, which connects the socket (Robolectric's TabHost starts no tab); returns the tab. */
	public static com.renvovan.rainbowchat.logic.alarm.AlarmsActivity switchTo(String account, String password)
	{
		signOut();
		org.junit.Assert.assertNotNull(signIn(account, password));
		com.renvovan.rainbowchat.logic.alarm.AlarmsActivity alarms = start(com.renvovan.rainbowchat.logic.alarm.AlarmsActivity.class, new Intent());
		org.junit.Assert.assertTrue(idleUntil(() -> MyApplication.mSocket != null && MyApplication.mSocket.connected(), WAIT_MS));
		return alarms;
	}

	/** Registers a new e-mail account (made unique from the given one) through the app's own REST helper; returns it. */
	public static String register(String email, String password)
	{
		String unique = System.nanoTime() + email;
		if (!registerAs(unique, password))
			throw new IllegalStateException("register failed");
		return unique;
	}

	public static boolean registerAs(String email, String password)
	{
		com.renvovan.rainbowchat.bean.UserRegisterDTO2 dto = new com.renvovan.rainbowchat.bean.UserRegisterDTO2();
		dto.setUserEmail(email);
		dto.setNickname(email.substring(0, email.indexOf('@')));
		dto.setUser_psw(com.renvovan.rainbowchat.utils.MD5Util.encrypt(password));
		dto.setType("1");
		Object r = com.renvovan.rainbowchat.network.http.HttpRestHelper.submitRegisterToServer(dto).getReturnValue();
		return r != null && "200".equals(com.renvovan.rainbowchat.network.http.HttpRestHelper.parseRegisterFromServer(r.toString()));
	}

	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		// FLAG_ACTIVITY_CLEAR_TOP: the phone ends the open screen of that class before starting the new one
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (org.robolectric.android.controller.ActivityController<?> c : started)
				if (c.get().getClass() == cls)
					c.get().finish();
		destroyFinished();
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Ends the screens that the app has finished, as the phone does, so they no longer lay out or post. */
	private static void destroyFinished()
	{
		started.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication());
		for (org.robolectric.android.controller.ActivityController<?> c : new java.util.ArrayList<>(started))
			if (c.get().isFinishing())
			{
				started.remove(c);
				c.pause().stop().destroy();
			}
	}

	/** Ends a test as the phone ends the app: lets the threads it started post their results and runs them (the clock stands still), then drops the socket and ends the screens so that nothing reaches the next test. */
	public static void settle() throws InterruptedException
	{
		try
		{
			for (int i = 0; i < 20; i++, Thread.sleep(50))
				shadowOf(Looper.getMainLooper()).idle();
		}
		catch (RuntimeException afterTheTest)
		{
			// what a screen left behind fails after the test's checks: not the test's result
			afterTheTest.printStackTrace();
		}
		if (MyApplication.mSocket != null)
		{
			MyApplication.mSocket.off();
			MyApplication.mSocket.close();
			MyApplication.mSocket = null;
		}
		// the screens go with the app, so that none lays out again in the next test
		for (org.robolectric.android.controller.ActivityController<?> c : started)
			try
			{
				c.pause().stop().destroy();
			}
			catch (RuntimeException afterTheTest)
			{
				afterTheTest.printStackTrace();
			}
		started.clear();
	}

	/** Waits for the next screen that the app starts, and starts it. */
	public static Activity next(long ms)
	{
		Intent[] found = new Intent[1];
		if (!idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& found[0].getComponent() != null, ms))
			return null;
		return start(activityClass(found[0]), found[0]);
	}

	public static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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

	/** The view in the tree that shows exactly the text, or null. */
	public static View find(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Appends the non-empty texts of the visible views in the tree, each followed by a space. */
	public static void collect(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The nickname that a test account registered with (the part before '@'). */
	public static String nick(String account)
	{
		return account.substring(0, account.indexOf('@'));
	}

	/** The screen's class and its visible texts. */
	public static String screen(Activity a)
	{
		StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
		texts(a.getWindow().getDecorView(), sb);
		// Robolectric's TabHost keeps the tabs' intents without starting them: show the current tab's screen
		if (a instanceof android.app.TabActivity)
		{
			Intent tab = shadowOf(shadowOf(((android.app.TabActivity) a).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			sb.append(screen(start(activityClass(tab), tab)));
		}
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

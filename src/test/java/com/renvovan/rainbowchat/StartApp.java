package com.renvovan.rainbowchat;

import android.app.Activity;

import com.renvovan.rainbowchat.logic.launch.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README): runs the app under Robolectric from its launcher against the stand-in server and
 * prints the screen it reached; with -Daccount=<e-mail> -Dpassword=.. it signs in through the login screen first
 * (the stand-in server starts empty: the account is registered on it first).
 * Not one of the tests: its name keeps it out of `mvn test`.
 */
@RunWith(AppTestRunner.class)
public class StartApp
{
	@Test
	public void run()
	{
		String account = System.getProperty("account"), password = System.getProperty("password");
		if (account != null)
			AppDriver.registerAs(account, password);
		Activity screen = account == null ? AppDriver.launch(LoginActivity.class) : AppDriver.signIn(account, password);
		System.out.println("\n== screen reached ==\n" + (screen == null ? "none (sign-in failed)" : AppDriver.screen(screen)));
	}
}

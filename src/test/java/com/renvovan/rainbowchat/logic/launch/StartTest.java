/*
 * Robolectric tests of the launch and sign-in flow, with accounts created through AppDriver. One
 * test signs in, checks the portal's four tabs, then relaunches and expects the portal again.
 * Another checks the login form's refusals: an empty form, a wrong password that keeps the user on
 * login, and an unknown account that is sent to registration. The last signs out from the portal's
 * back button and from the settings exit button, and expects login on the next start each time.
 * The helpers submit and confirm hold the typing and the dialog clicks these flows repeat.
 */
package com.renvovan.rainbowchat.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.SettingsActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StartTest
{
	@Test
	public void signInOpensPortalAndNextStartSkipsLogin()
	{
		assertNotNull(AppDriver.launch(LoginActivity.class));
		String account = AppDriver.register("a@x.test", "secret1");
		PortalActivity portal = AppDriver.signIn(account, "secret1");
		// Each tab is looked up by its localized title string, so the tab tags are expected to
		// equal those titles.
		for (int title : new int[] {R.string.portal_activity_news, R.string.portal_activity_partner,
				R.string.portal_activity_mall, R.string.portal_activity_more})
			assertNotNull(shadowOf(portal.getTabHost()).getSpecByTag(portal.getString(title)));

		// The sign-in above left a saved login, so this fresh launch is expected to skip the login
		// screen and reach the portal.
		assertNotNull(AppDriver.launch(PortalActivity.class));
	}

	@Test
	public void signInRefusesEmptyFieldWrongPasswordAndSendsUnknownAccountToRegistration()
	{
		String account = AppDriver.register("b@x.test", "secret1");
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		// Pressing submit with nothing typed must be stopped locally with the empty-account toast,
		// before any server call.
		login.findViewById(R.id.login_form_submigBtn).performClick();
		assertEquals(login.getString(R.string.login_form_valid_account_empty), ShadowToast.getTextOfLatestToast());

		submit(login, account, "wrong");
		// The refusal comes back asynchronously from the server, so the test waits for that toast
		// before asserting it.
		AppDriver.idleUntil(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS);
		assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
		// A null from next within 500 ms is read as no screen being opened after the wrong
		// password.
		assertNull(AppDriver.next(500));

		// An address that was never registered leads to the registration screen rather than an
		// error toast.
		submit(login, "nobody@x.test", "secret1");
		assertNotNull(AppDriver.nextUntil(RegisterActivity.class, AppDriver.WAIT_MS));
	}

	@Test
	public void backOnPortalAndSettingsExitSignOutToLogin()
	{
		String account = AppDriver.register("c@x.test", "secret1");
		PortalActivity portal = AppDriver.signIn(account, "secret1");
		// Both sign-out routes show a confirmation dialog first; confirm presses its positive
		// button.
		portal.onBackPressed();
		confirm();
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
		// After signing out, a relaunch must stop at login, so the saved login has to be gone.
		assertNotNull(AppDriver.launch(LoginActivity.class));

		AppDriver.signIn(account, "secret1");
		// Settings is started directly with an empty intent, not reached through the portal's More
		// tab.
		SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		confirm();
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
		assertNotNull(AppDriver.launch(LoginActivity.class));
	}

	/**
	 * Types the account and password into the login form and presses submit; it is called twice in
	 * a row in one test, which is why it idles first.
	 */
	private static void submit(LoginActivity login, String account, String password)
	{
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the button's fast-click guard
		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(account);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText(password);
		login.findViewById(R.id.login_form_submigBtn).performClick();
	}

	private static void confirm()
	{
		// Must be called right after the action that shows the dialog, because it takes whichever
		// alert dialog was shown last.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}

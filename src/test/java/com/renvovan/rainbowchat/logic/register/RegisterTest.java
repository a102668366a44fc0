/*
 * Robolectric tests of sign-up. One registers by e-mail, goes through the success and profile
 * screens, signs out and back in, and checks that the profile was stored. The other registers by
 * phone, checking the client-side refusals first and then the country picker. The static helpers
 * fill, pickCountry, text, pause and signOut drive the screens, and ForgetPassWordTest uses
 * pickCountry and pause too. Screens are reached by clicking and then waiting with
 * AppDriver.nextUntil, so the steps have to run in the order shown.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.SettingsActivity;
import com.renvovan.rainbowchat.logic.more.UserEditActivity;
import com.renvovan.rainbowchat.logic.more.UserSexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class RegisterTest
{
	/** E-mail sign-up from the login screen, then the profile (sex, signature) and the portal; the new account signs in. */
	@Test
	public void registerByEmailFinishProfileAndSignIn()
	{
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		login.findViewById(R.id.login_form_registerBtn).performClick();
		RegisterActivity reg = AppDriver.nextUntil(RegisterActivity.class, AppDriver.WAIT_MS);
		// Prefixing System.nanoTime gives an address the server has not seen in this run.
		String email = System.nanoTime() + "@reg.test";
		fill(reg, "Reggie", email, "secret1", "secret1");
		reg.findViewById(R.id.tv_code).performClick();
		// The code is never typed into the form. The test only waits until the server has issued
		// one, then submits.
		assertTrue(AppDriver.idleUntil(() -> stubserver.StubServer.lastCode(email) != null, AppDriver.WAIT_MS));
		reg.findViewById(R.id.register_form_submitBtn).performClick();

		RegisterSuccessActivity success = AppDriver.nextUntil(RegisterSuccessActivity.class, AppDriver.WAIT_MS);
		// tv_email shows the account for both kinds of sign-up. For a phone it shows "+44 " and
		// the number, as the second test checks.
		assertEquals(email, text(success, R.id.tv_email));
		success.findViewById(R.id.register_shezhi_go_btn).performClick();
		RegisterPersonInfoActivity info = AppDriver.nextUntil(RegisterPersonInfoActivity.class, AppDriver.WAIT_MS);
		assertEquals("Reggie", text(info, R.id.tv_nickname));

		info.findViewById(R.id.rl_sex).performClick();
		UserSexActivity sex = AppDriver.nextUntil(UserSexActivity.class, AppDriver.WAIT_MS);
		// Choosing rl_nv and saving is what makes the re-signed-in user's sex equal 2, as asserted
		// further down.
		sex.findViewById(R.id.rl_nv).performClick();
		sex.findViewById(R.id.tv_baocun).performClick();
		// Saving finishes the sex screen. The test waits for that before going back to the info
		// screen it still holds.
		assertTrue(AppDriver.idleUntil(sex::isFinishing, AppDriver.WAIT_MS));

		info.findViewById(R.id.rl_personal_signature).performClick();
		UserEditActivity edit = AppDriver.nextUntil(UserEditActivity.class, AppDriver.WAIT_MS);
		((EditText) edit.findViewById(R.id.et_user_edit_ramark)).setText("hello there");
		edit.findViewById(R.id.user_edit).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));

		info.findViewById(R.id.register_kaishi_go_btn).performClick();
		assertNotNull(AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS));

		// Signing out and then in again means the checks below read the user info loaded by a
		// fresh sign-in, not the values kept in memory by the profile screens.
		signOut();
		AppDriver.signIn(email, "secret1");
		RosterElementEntity1 me = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		assertEquals(email, me.getUserEmail());
		assertEquals(2, me.getUserSex());
		assertEquals("hello there", me.getRemarks());
	}

	/** Phone sign-up with the country picker (a UK mobile has 10 digits), "later" to the portal; a short Chinese phone, unequal passwords and the agreement box are refused. */
	@Test
	public void registerByPhoneWithCountryAndRefusals()
	{
		AppDriver.launch(LoginActivity.class).findViewById(R.id.login_form_registerBtn).performClick();
		RegisterActivity reg = AppDriver.nextUntil(RegisterActivity.class, AppDriver.WAIT_MS);
		// tv_qiehuan switches the form to phone entry. That is why fill gets a null e-mail below.
		reg.findViewById(R.id.tv_qiehuan).performClick();
		// Dropping the first "7" leaves ten digits: for example "77000000002" becomes
		// "7000000002", the UK mobile length.
		String phone = ForgetPassWordTest.newPhone().substring(1);

		// "12345" is too short for the default country, and the agreement box is unticked just
		// after.
		fill(reg, "Phoebe", null, "secret1", "secret1");
		((EditText) reg.findViewById(R.id.resigter_form_phoneEdit)).setText("12345");
		((android.widget.CheckBox) reg.findViewById(R.id.register_form_agreeLisenseCb)).setChecked(false);
		// Submit stays disabled while the agreement box is unticked. Ticking it is enough to
		// enable it.
		assertFalse(reg.findViewById(R.id.register_form_submitBtn).isEnabled());
		((android.widget.CheckBox) reg.findViewById(R.id.register_form_agreeLisenseCb)).setChecked(true);
		assertTrue(reg.findViewById(R.id.register_form_submitBtn).isEnabled());
		reg.findViewById(R.id.register_form_submitBtn).performClick();
		// The short number is refused with the account6 string, checked as text against the
		// resource.
		assertEquals(reg.getString(R.string.account6), ShadowToast.getTextOfLatestToast());

		pickCountry(reg, R.id.ll_nationcode, "44");
		assertEquals("+44", text(reg, R.id.tv_nationcode));
		((EditText) reg.findViewById(R.id.resigter_form_phoneEdit)).setText(phone);
		((EditText) reg.findViewById(R.id.register_form_conformPswEdit)).setText("secret2");
		// Submit is tapped on the same screen several times here, so the pause lets each tap
		// register.
		pause();
		reg.findViewById(R.id.register_form_submitBtn).performClick();
		// The unequal confirm password is refused before any request is sent.
		assertEquals(reg.getString(R.string.register_form_valid_psw_not_same), ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.register_form_conformPswEdit)).setText("secret1");
		pause();
		reg.findViewById(R.id.register_form_submitBtn).performClick();
		RegisterSuccessActivity success = AppDriver.nextUntil(RegisterSuccessActivity.class, AppDriver.WAIT_MS);
		// The success screen joins the chosen country code and the number with a space.
		assertEquals("+44 " + phone, text(success, R.id.tv_email));
		// "Later" skips the profile screens and goes straight to the portal.
		success.findViewById(R.id.register_shaohou_go_btn).performClick();
		assertNotNull(AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS));
		RosterElementEntity1 me = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		assertEquals(phone, me.getUserPhone());
		// The country code is stored without "+", as "44".
		assertEquals("44", me.getUserPhoneCode());
	}

	/**
	 * Fills the sign-up form and ticks the agreement box, so submit is enabled. A null e-mail
	 * leaves the e-mail field as it is.
	 */
	static void fill(RegisterActivity reg, String nick, String email, String pw, String pw2)
	{
		((EditText) reg.findViewById(R.id.resigter_form_nicknameEdit)).setText(nick);
		if (email != null)
			((EditText) reg.findViewById(R.id.register_form_emailEdit)).setText(email);
		((EditText) reg.findViewById(R.id.register_form_passwordEdit)).setText(pw);
		((EditText) reg.findViewById(R.id.register_form_conformPswEdit)).setText(pw2);
		((android.widget.CheckBox) reg.findViewById(R.id.register_form_agreeLisenseCb)).setChecked(true);
	}

	/** Opens the country list of a screen and taps the row with the given code. */
	public static void pickCountry(Activity a, int opener, String code)
	{
		a.findViewById(opener).performClick();
		// The country list opens as a popup window, taken here as the latest one the shadow
		// application saw.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = popup.findViewById(R.id.groupchat_groupmember_list_listView);
		Adapter adapter = list.getAdapter();
		// Each row is built fresh with getView(i, null, list), so every country is checked, not
		// only the rows laid out on screen.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, list);
			// The match is exact on the row's nationcode text, with no "+": pass "44", not "+44".
			if (code.equals(((TextView) row.findViewById(R.id.groupchat_groupmember_list_item_nationcode)).getText().toString()))
			{
				row.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
				return;
			}
		}
		// No matching row fails the test, instead of carrying on with the old country.
		throw new AssertionError("no country " + code);
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the screens' double-tap guard pass. */
	public static void pause()
	{
		// Advances the main looper's clock by one second and runs the tasks that fall due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void signOut()
	{
		// Signs out through the exit button and confirms the dialog's positive button. It returns
		// only once the login screen has started.
		SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
	}
}

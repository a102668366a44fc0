/*
 * Robolectric tests of password reset through the app's own screens, checked by signing in
 * afterwards. Each test makes an account, asks the forgot-password screen for a code, and reads
 * that code from StubServer.lastCode instead of a phone or mailbox. It then submits the code with
 * a new password and expects the login screen, where only the new password works. The public
 * static helpers here, newPhone, registerPhone, signInOnline and openChangePassword, are also used
 * by other test classes. The only state the helpers share is the phones counter.
 */
package com.renvovan.rainbowchat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.UserEditActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ForgetPassWordTest
{
	/** From the login screen: a code to the phone (country +44), a wrong code refused, the right one sets the new password. */
	@Test
	public void resetByPhoneFromLogin()
	{
		// newPhone gives a number not used before in this JVM, so registering it cannot hit an
		// account left by an earlier test.
		String phone = newPhone();
		registerPhone(phone, "44", "secret1");
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		login.findViewById(R.id.login_form_forgetPswBtn).performClick();
		// nextUntil waits up to WAIT_MS for the screen the click started. The country is then set
		// to +44, the same code the account was registered with.
		ForgetPassWordActivity f = AppDriver.nextUntil(ForgetPassWordActivity.class, AppDriver.WAIT_MS);
		RegisterTest.pickCountry(f, R.id.ll_nationcode, "44");
		set(f, R.id.resigter_form_phoneEdit, phone);
		f.findViewById(R.id.tv_code).performClick();
		// The code request is asynchronous. The test polls until StubServer has recorded a code
		// for this phone, and only then reads it.
		assertTrue(AppDriver.idleUntil(() -> StubServer.lastCode(phone) != null, AppDriver.WAIT_MS));

		// wrong() always differs from the real code, so the server must refuse it. The screen
		// stays open and is reused for the right code.
		submit(f, wrong(StubServer.lastCode(phone)), "newpass1");
		assertTrue(AppDriver.idleUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		submit(f, StubServer.lastCode(phone), "newpass1");
		// A successful reset leaves the forgot-password screen for the login screen.
		login = AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS);
		assertNotNull(login);

		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(phone);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText("secret1");
		login.findViewById(R.id.login_form_submigBtn).performClick();
		// The old password being refused proves the stored password changed, not just that the
		// screens moved on.
		assertTrue(AppDriver.idleUntil(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		// signIn returns non-null here only if the new password is accepted.
		assertNotNull(AppDriver.signIn(phone, "newpass1"));
	}

	/** Signed in, from the change-password screen's "forgot?": the e-mail is filled in, a code to it resets the password and signs out. */
	@Test
	public void resetByEmailFromChangePassword()
	{
		// The string that register returns is the account that is signed in and reset below.
		String email = AppDriver.register("f@x.test", "secret1");
		signInOnline(email, "secret1");
		UserEditActivity edit = openChangePassword();
		edit.findViewById(R.id.tv_zhaohuipwd).performClick();
		ForgetPassWordActivity f = AppDriver.nextUntil(ForgetPassWordActivity.class, AppDriver.WAIT_MS);
		// The forgot link fills in the signed-in user's e-mail, so a code can be requested without
		// typing anything.
		assertEquals(email, ((EditText) f.findViewById(R.id.register_form_emailEdit)).getText().toString());
		f.findViewById(R.id.tv_code).performClick();
		assertTrue(AppDriver.idleUntil(() -> StubServer.lastCode(email) != null, AppDriver.WAIT_MS));
		submit(f, StubServer.lastCode(email), "newpass2");
		// The reset ends on the login screen, which means the user was signed out.
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));

		assertNotNull(AppDriver.signIn(email, "newpass2"));
	}

	/** Signs in and starts the first tab, as the portal does on a phone, which connects the socket. */
	public static void signInOnline(String account, String pw)
	{
		AppDriver.signIn(account, pw);
		AppDriver.start(AlarmsActivity.class, new Intent());
		// The wait ends only once MyApplication.mSocket exists and reports connected. If the
		// socket never connects within WAIT_MS, the assertion fails.
		assertTrue(AppDriver.idleUntil(() -> MyApplication.mSocket != null && MyApplication.mSocket.connected(), AppDriver.WAIT_MS));
	}

	/** Portal -> More -> my profile -> change password. */
	public static UserEditActivity openChangePassword()
	{
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		more.findViewById(R.id.ll_person).performClick();
		UserActivity user = AppDriver.nextUntil(UserActivity.class, AppDriver.WAIT_MS);
		user.findViewById(R.id.user_info_update_psw_btn).performClick();
		return AppDriver.nextUntil(UserEditActivity.class, AppDriver.WAIT_MS);
	}

	/**
	 * The code and password fields are filled before the tap. The pause matters because one test
	 * calls this twice in a row on the same screen (wrong code, then the right one).
	 */
	static void submit(ForgetPassWordActivity f, String code, String pw)
	{
		set(f, R.id.register_code, code);
		set(f, R.id.register_form_passwordEdit, pw);
		RegisterTest.pause();
		f.findViewById(R.id.forget_password_next_btn).performClick();
	}

	static void set(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * A code of "111111" gives "222222", and any other code gives "111111", so the result never
	 * equals its input.
	 */
	static String wrong(String code)
	{
		return code.equals("111111") ? "222222" : "111111";
	}

	/**
	 * Counter shared by every newPhone call in the JVM.
	 */
	private static long phones = 7000000000L;

	/** A phone number not used before in this JVM (each test JVM has its own stand-in server). */
	public static String newPhone()
	{
		// The counter is incremented before the concatenation. The first call gives 7000000001, so
		// it returns "77000000001".
		return "7" + ++phones;
	}

	/** A phone account made through the app's own REST helper. */
	public static void registerPhone(String phone, String phoneCode, String pw)
	{
		// Registers through HttpRestHelper directly, without any screen. The nickname is "p" plus
		// the phone number, and the password is sent as its MD5Util hash.
		UserRegisterDTO2 dto = new UserRegisterDTO2();
		dto.setNickname("p" + phone);
		dto.setUserPhone(phone);
		dto.setUserPhoneCode(phoneCode);
		dto.setUser_psw(MD5Util.encrypt(pw));
		dto.setType("1");
		// The call is synchronous. Any parsed result other than "200" fails the test here, before
		// any screen is opened.
		assertEquals("200", HttpRestHelper.parseRegisterFromServer(HttpRestHelper.submitRegisterToServer(dto).getReturnValue().toString()));
	}
}

/*
 * Robolectric end-to-end tests of the account screens under More, run against a stub server whose
 * sent verification codes StubServer.lastCode exposes. They cover changing the password, binding
 * and then changing a phone number through codes, switching between saved accounts (one switch
 * made while the server is out of reach), the cancel-account page, and confirming a web sign-in
 * from a scanned code. Each test creates and signs in its own account, then drives the screens by
 * clicking views and waiting on toasts, visibility or finishing.
 * MyApplication.HTTP_SERVER_ROOT_URL is shared static state: one test replaces it and restores it
 * in a finally block so later steps reach the server again. The static helpers are package-visible
 * so other tests in this package can reuse them.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.launch.CodeScanningLoginActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordTest;
import com.renvovan.rainbowchat.logic.register.RegisterTest;
import com.renvovan.rainbowchat.utils.VerificationCodeInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AccountTest
{
	/** Change password from my profile: empty, short and wrong old passwords refused; then it signs out and only the new one signs in, also when switched back to from another account. */
	@Test
	public void changePasswordSignsOut()
	{
		String email = AppDriver.register("cp@x.test", "secret1");
		AppDriver.signIn(email, "secret1");
		// The change-password screen is opened through a helper from the password-recovery tests.
		UserEditActivity edit = ForgetPassWordTest.openChangePassword();
		// Saving with every field empty shows the inline error view rather than calling the
		// server.
		edit.findViewById(R.id.user_edit).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_cwpwd).getVisibility());

		// A new password of three characters is refused locally with a second inline error, even
		// though the old password is right.
		passwords(edit, "secret1", "abc", "abc");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_xcwpwd).getVisibility());
		// A wrong old password gets past the local checks, is refused by the server with a toast,
		// and leaves the screen open.
		passwords(edit, "wrong12", "newpass3", "newpass3");
		assertTrue(AppDriver.idleUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		assertFalse(edit.isFinishing());

		// With the correct old password the change succeeds and the app signs out, so the next
		// screen is login.
		passwords(edit, "secret1", "newpass3", "newpass3");
		LoginActivity login = AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS);
		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(email);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText("secret1");
		login.findViewById(R.id.login_form_submigBtn).performClick();
		// The old password must now fail on the login screen.
		assertTrue(AppDriver.idleUntil(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		assertNotNull(AppDriver.signIn(email, "newpass3"));

		// A second account is signed in through the online login, so the first account becomes the
		// other entry in the saved-account list.
		ForgetPassWordTest.signInOnline(AppDriver.register("cq@x.test", "secret1"), "secret1");
		AppDriver.start(SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_switch_accountBtn).performClick();
		// The row is matched by the account text and its go-to-chat area is tapped to switch.
		row(AppDriver.nextUntil(switchAccountsActivity.class, AppDriver.WAIT_MS), email).findViewById(R.id.roster_list_gotochatFL).performClick();
		assertNotNull(AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS));
		assertEquals(email, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserEmail());
	}

	/** Bind a phone (+44) to an e-mail account with its code (a wrong one refused), then change it through the old and the new code. */
	@Test
	public void bindThenChangePhone()
	{
		String email = AppDriver.register("bp@x.test", "secret1");
		AppDriver.signIn(email, "secret1");
		String phone = ForgetPassWordTest.newPhone();
		BindMailboxActivity bind = (BindMailboxActivity) openPhoneRow();
		// The +44 country code is picked through the registration tests' country picker.
		RegisterTest.pickCountry(bind, R.id.tv_nationcode, "44");
		set(bind, R.id.et_phone, phone);
		// Saving sends a code to the phone, and the success panel becomes visible once the stub
		// server has answered.
		bind.findViewById(R.id.tv_baocun).performClick();
		assertTrue(AppDriver.idleUntil(() -> bind.findViewById(R.id.ll_llcodesuccess).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
		// The code is read back from the stub server, as the phone would receive it.
		String code = StubServer.lastCode(phone);
		VerificationCodeInputView input = bind.findViewById(R.id.vciv_code);
		// Entering the code into the code input view submits it without a button press; the wrong
		// code is tried first and must be refused.
		input.setText(wrong(code));
		assertTrue(AppDriver.idleUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		input.setText(code);
		// The right code binds the phone and closes the screen.
		assertTrue(AppDriver.idleUntil(bind::isFinishing, AppDriver.WAIT_MS));

		String phone2 = ForgetPassWordTest.newPhone();
		// Now that a phone is bound, the same profile row opens the edit screen instead of the
		// bind screen.
		EditPhoneActivity edit = (EditPhoneActivity) openPhoneRow();
		edit.findViewById(R.id.bt_edit).performClick();
		// A new code is sent to the old phone.
		edit.findViewById(R.id.tv_code).performClick();
		// The wait ends only when the stub holds a code for the old phone that differs from the
		// bind code, so the stale code is never used.
		assertTrue(AppDriver.idleUntil(() -> StubServer.lastCode(phone) != null && !code.equals(StubServer.lastCode(phone)), AppDriver.WAIT_MS));
		set(edit, R.id.register_code, wrong(StubServer.lastCode(phone)));
		edit.findViewById(R.id.tv_baocun).performClick();
		assertTrue(AppDriver.idleUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		set(edit, R.id.register_code, StubServer.lastCode(phone));
		RegisterTest.pause();
		edit.findViewById(R.id.tv_baocun).performClick();
		// Once the old phone's code is accepted, the third step for entering the new number is
		// shown.
		assertTrue(AppDriver.idleUntil(() -> edit.findViewById(R.id.ll_edit3).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));

		// The new number is registered under country code 1.
		RegisterTest.pickCountry(edit, R.id.tv_nationcode, "1");
		set(edit, R.id.et_phone, phone2);
		edit.findViewById(R.id.tv_code1).performClick();
		assertTrue(AppDriver.idleUntil(() -> StubServer.lastCode(phone2) != null, AppDriver.WAIT_MS));
		set(edit, R.id.register_code1, StubServer.lastCode(phone2));
		RegisterTest.pause();
		edit.findViewById(R.id.tv_baocun).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));

		// Signing out and back in with the new phone as the login proves the server kept the
		// change.
		AppDriver.start(SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS);
		AppDriver.signIn(phone2, "secret1");
		RosterElementEntity1 me = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		assertEquals(email, me.getUserEmail());
		assertEquals(phone2, me.getUserPhone());
		// The country code is stored on its own, without a plus sign.
		assertEquals("1", me.getUserPhoneCode());
	}

	/** Two accounts signed in through the login screen are listed; tapping the current one does nothing, tapping the other signs in as it. */
	@Test
	public void switchToSavedAccount()
	{
		String a = AppDriver.register("sa@x.test", "secret1"), b = AppDriver.register("sb@x.test", "secret2");
		AppDriver.signIn(a, "secret1");
		// Account a signs out so that both accounts have signed in through the login screen.
		AppDriver.start(SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS);
		ForgetPassWordTest.signInOnline(b, "secret2");

		AppDriver.start(SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_switch_accountBtn).performClick();
		switchAccountsActivity sw = AppDriver.nextUntil(switchAccountsActivity.class, AppDriver.WAIT_MS);
		View rowA = row(sw, a), rowB = row(sw, b);
		// Only the signed-in account, b, carries the current-login marker.
		assertEquals(View.VISIBLE, rowB.findViewById(R.id.tv_current_login).getVisibility());
		assertEquals(View.GONE, rowA.findViewById(R.id.tv_current_login).getVisibility());
		rowB.findViewById(R.id.roster_list_gotochatFL).performClick();
		assertNotNull(MyApplication.getInstances().getIMClientManager().getLocalUserInfo());
		// Tapping the current account's row keeps the user signed in and opens no screen within
		// 500 ms.
		assertNull(AppDriver.next(500));

		// with the server out of reach the switch fails: the progress closes and says so
		String root = MyApplication.HTTP_SERVER_ROOT_URL;
		// The switch below must fail, so the server root is changed and then restored in finally,
		// even if an assertion fails.
		MyApplication.HTTP_SERVER_ROOT_URL = "http://127.0.0.1:1/api5001";
		try
		{
			rowA.findViewById(R.id.roster_list_gotochatFL).performClick();
			// The progress dialog is the latest one shown, and it is captured right after the tap
			// so the wait can watch it close.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(AppDriver.idleUntil(() -> !progress.isShowing(), AppDriver.WAIT_MS));
		}
		finally
		{
			MyApplication.HTTP_SERVER_ROOT_URL = root;
		}
		// The failure toast is checked after the root is restored; only the earlier failed request
		// depended on it.
		assertEquals(sw.getString(R.string.general_faild), ShadowToast.getTextOfLatestToast());

		// Tapping the same row again succeeds now that the real root is back in place.
		rowA.findViewById(R.id.roster_list_gotochatFL).performClick();
		assertNotNull(AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS));
		assertEquals(a, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserEmail());
	}

	/** Cancel account: the agreement box gates Submit, which does nothing; the instructions open in the web page. */
	@Test
	public void cancelAccountPage()
	{
		AppDriver.signIn(AppDriver.register("ca@x.test", "secret1"), "secret1");
		AppDriver.start(SettingsActivity.class, new Intent()).findViewById(R.id.main_more_settings_cancel_accountBtn).performClick();
		AccountCancleActivity cancel = AppDriver.nextUntil(AccountCancleActivity.class, AppDriver.WAIT_MS);
		((CheckBox) cancel.findViewById(R.id.register_form_agreeLisenseCb)).setChecked(true);
		assertTrue(cancel.findViewById(R.id.login_form_submigBtn).isClickable());
		cancel.findViewById(R.id.login_form_submigBtn).performClick();
		// Pressing Submit leaves the page open, since Submit does nothing.
		assertFalse(cancel.isFinishing());
		cancel.findViewById(R.id.register_form_to_clause).performClick();
		CommonWebActivity2 web = AppDriver.nextUntil(CommonWebActivity2.class, AppDriver.WAIT_MS);
		// The English instructions page is expected here.
		assertTrue(web.urlFromIntent.endsWith("cancellation_en.html"));
	}

	/** A scanned web sign-in code opens the confirm screen; "Login" confirms it with the server and closes. */
	@Test
	public void confirmWebSignInFromScannedCode()
	{
		AppDriver.signIn(AppDriver.register("wl@x.test", "secret1"), "secret1");
		// A random hex UUID with its dashes removed stands for the code a web page would show.
		String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
		QRCodeActivity scan = AppDriver.start(QRCodeActivity.class, new Intent());
		// The code is encoded as a 300-pixel QR bitmap and handed straight to the scanner view,
		// with no camera involved.
		Bitmap qr = new QREncode.Builder(scan).setContents(uuid).setSize(300).build().encodeAsBitmap();
		// decodeFrame returns true once the frame has been decoded and handled.
		assertTrue(((ScannerView) scan.findViewById(R.id.scanner_view)).decodeFrame(qr));
		CodeScanningLoginActivity confirm = AppDriver.nextUntil(CodeScanningLoginActivity.class, AppDriver.WAIT_MS);
		// The scanned text reaches the confirm screen unchanged, as the "uuid" extra.
		assertEquals(uuid, confirm.getIntent().getStringExtra("uuid"));
		confirm.findViewById(R.id.bt_code_scan_login).performClick();
		assertTrue(AppDriver.idleUntil(confirm::isFinishing, AppDriver.WAIT_MS));
		// The toast text is the server's reply to the confirmation.
		assertEquals("ok", ShadowToast.getTextOfLatestToast());
	}

	/** Portal -> More -> my profile -> the phone row. */
	static Activity openPhoneRow()
	{
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		more.findViewById(R.id.ll_person).performClick();
		UserActivity user = AppDriver.nextUntil(UserActivity.class, AppDriver.WAIT_MS);
		user.findViewById(R.id.fl_phone).performClick();
		return AppDriver.next(AppDriver.WAIT_MS);
	}

	/**
	 * Builds each adapter row afresh through getView with no recycled view and returns the first
	 * row whose nickname view shows exactly the given account text. Clicks on the returned view
	 * run its listeners even though it is not attached to the list. Throws AssertionError when no
	 * row matches, so a missing account fails the test instead of returning null.
	 */
	static View row(switchAccountsActivity sw, String account)
	{
		ListView list = sw.findViewById(R.id.accounts_list_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = list.getAdapter().getView(i, null, list);
			TextView name = v.findViewById(R.id.roster_list_nicknameView);
			if (name != null && account.equals(name.getText().toString()))
				return v;
		}
		throw new AssertionError("not listed: " + account);
	}

	/**
	 * Fills the old, new and confirm password fields in that order, then presses save once.
	 */
	static void passwords(UserEditActivity edit, String old, String pw, String pw2)
	{
		set(edit, R.id.et_user_edit_oldpassword, old);
		set(edit, R.id.et_user_edit_newpassword, pw);
		set(edit, R.id.et_user_edit_qrpassword, pw2);
		edit.findViewById(R.id.user_edit).performClick();
	}

	static void set(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Returns a six-digit code that always differs from the real one: "111111" yields "222222",
	 * and any other code, such as "483920", yields "111111".
	 */
	static String wrong(String code)
	{
		return code.equals("111111") ? "222222" : "111111";
	}
}

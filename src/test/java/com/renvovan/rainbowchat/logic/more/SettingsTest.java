/*
 * Robolectric tests of the settings screen and of the screens it leads to. They check that each
 * settings item opens the expected screen class, with type extras "1" and "2" on the two items
 * that open LanaugeActivity. They also cover exit signing out, a language switch that rebuilds the
 * portal in Chinese and then English, a server-line switch that signs out and is kept for the next
 * sign-in, the About page's links and mail screen, and the wallet balance. Screens are opened
 * through the intents the app itself built, captured by opens, so their extras reach the started
 * activity.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SettingsTest
{
	/** Clicks the view; returns the intent of the screen the app opens for it. */
	static Intent opens(Activity a, int id)
	{
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		a.findViewById(id).performClick();
		// getNextStartedActivity gives null when the click started nothing, and the assertion
		// turns that into a clear failure.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(it);
		return it;
	}

	static SettingsActivity settings(String account)
	{
		// The saved login name is cleared so the sign-in below starts from a signed-out state.
		PreferencesToolkits.saveDefaultLoginName(RuntimeEnvironment.getApplication(), null);
		assertNotNull(AppDriver.signIn(account, "secret1"));
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		// The settings screen is started with the intent that the More tab's help button built.
		return AppDriver.start(SettingsActivity.class, opens(more, R.id.main_more_settings_helpBtn));
	}

	@Test
	public void settingsOpenItsScreensAndExitSignsOut()
	{
		SettingsActivity s = settings(AppDriver.register("set@x.test", "secret1"));
		// The two items that open the language screen are told apart by the "type" extra: "1" for
		// language and "2" for the server line.
		assertEquals("1", opens(s, R.id.main_more_settings_helpBtn).getStringExtra("type"));
		assertEquals("2", opens(s, R.id.main_switch_node).getStringExtra("type"));
		// ids and screens are parallel arrays of six: the item at index i must open the class at
		// index i.
		int[] ids = {R.id.main_more_settings_secret, R.id.main_more_settings_friend_black, R.id.main_more_settings_switch_accountBtn,
				R.id.main_more_settings_cancel_accountBtn, R.id.main_more_settings_payment, R.id.main_group_send_message};
		Class<?>[] screens = {com.renvovan.rainbowchat.logic.secret_chat.SecretChatSettingsActivity.class,
				com.renvovan.rainbowchat.logic.chat_friend.FriendBlacklistActivity.class, switchAccountsActivity.class, AccountCancleActivity.class,
				com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity.class, com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1.class};
		for (int i = 0; i < ids.length; i++)
		{
			Intent it = opens(s, ids[i]);
			assertEquals(screens[i], AppDriver.activityClass(it));
			// Each of these screens must also start from the app's own intent.
			assertNotNull(AppDriver.start(AppDriver.activityClass(it), it));
		}

		s.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The queue is cleared before confirming, so the login screen found next is the one opened
		// by signing out.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
		// Signing out drops the local user info.
		assertNull(MyApplication.getInstances().getIMClientManager().getLocalUserInfo());
		// a new start asks to sign in again
		assertNotNull(AppDriver.launch(LoginActivity.class));
	}

	@Test
	public void languageSwitchBringsThePortalBackInTheChosenLanguage()
	{
		SettingsActivity s = settings(AppDriver.register("lang@x.test", "secret1"));
		LanaugeActivity lang = AppDriver.start(LanaugeActivity.class, opens(s, R.id.main_more_settings_helpBtn));
		// The choice takes effect only when it is saved, which returns to a new portal.
		lang.findViewById(R.id.rl_chinese).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		lang.findViewById(R.id.tv_baocun).performClick();
		PortalActivity portal = AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS);
		assertNotNull(portal);
		// The chosen language is stored as "zh_CN".
		assertEquals("zh_CN", PreferencesToolkits.getLanaugeSyS(portal));
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		assertTrue(AppDriver.screen(more), AppDriver.screen(more).contains("我"));
		// the other screens follow: About's title and buttons
		String about = AppDriver.screen(AppDriver.start(AboutActivity.class, opens(more, R.id.main_more_settings_aboutBtn)));
		assertTrue(about, about.contains("关于") && about.contains("隐私政策"));

		// and back to English
		lang = AppDriver.start(LanaugeActivity.class, new Intent().putExtra("type", "1"));
		lang.findViewById(R.id.rl_english).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		lang.findViewById(R.id.tv_baocun).performClick();
		portal = AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS);
		// English is stored as "en".
		assertEquals("en", PreferencesToolkits.getLanaugeSyS(portal));
		more = AppDriver.start(MoreActivity.class, new Intent());
		assertTrue(AppDriver.screen(more), AppDriver.screen(more).contains("Me\n"));
		about = AppDriver.screen(AppDriver.start(AboutActivity.class, opens(more, R.id.main_more_settings_aboutBtn)));
		assertTrue(about, about.contains("About") && about.contains("Privacy policy"));
	}

	@Test
	public void switchedServerLineIsSavedAndUsed()
	{
		String account = AppDriver.register("line@x.test", "secret1");
		SettingsActivity s = settings(account);
		// The server-line screen uses the same layout as the language screen, so its choice is
		// made with the rl_english row.
		LanaugeActivity line = AppDriver.start(LanaugeActivity.class, opens(s, R.id.main_switch_node));
		line.findViewById(R.id.rl_english).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		line.findViewById(R.id.tv_baocun).performClick();
		// switching the line signs out; the line is kept and the next sign-in goes through it (here: this machine)
		assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
		// The chosen line is stored in preferences.
		assertEquals("api.secondary.example", PreferencesToolkits.getLine(line));
		// The HTTP root becomes the line's URL followed by "/api5001".
		assertEquals(MyApplication.lineUrl("api.secondary.example", false) + "/api5001", MyApplication.HTTP_SERVER_ROOT_URL);
		assertNotNull(AppDriver.signIn(account, "secret1"));
		assertNotNull(AppDriver.launch(PortalActivity.class));
		// A sign-in through the new line reaches the same account, whose nickname is the part of
		// its e-mail before '@'.
		assertEquals(account.substring(0, account.indexOf('@')), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserNickname());
	}

	@Test
	public void aboutOpensTermsAndPrivacyAndWalletShowsBalance()
	{
		settings(AppDriver.register("about@x.test", "secret1"));
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		AboutActivity about = AppDriver.start(AboutActivity.class, opens(more, R.id.main_more_settings_aboutBtn));
		// The support address comes in after the page opens, so the test waits for it.
		assertTrue(AppDriver.idleUntil(() -> "support@example.com".equals(((TextView) about.findViewById(R.id.tv_email)).getText().toString()), AppDriver.WAIT_MS));
		assertEquals("1.0(1)", ((TextView) about.findViewById(R.id.main_about_versionView)).getText().toString());
		Intent terms = opens(about, R.id.main_about_terms_conditions);
		Intent privacy = opens(about, R.id.main_about_privacy_policy);
		Activity termsPage = AppDriver.start(CommonWebActivity2.class, terms);
		assertTrue(AppDriver.screen(termsPage), AppDriver.screen(termsPage).contains("Term"));
		// The links are checked in the intents' URI form: the terms intent must mention
		// "agreement" and the privacy intent "privacy".
		assertTrue(terms.toUri(0), terms.toUri(0).contains("agreement"));
		assertTrue(privacy.toUri(0), privacy.toUri(0).contains("privacy"));
		assertEquals(SendMailActivity.class, AppDriver.activityClass(opens(about, R.id.main_about_mail)));

		walletActivity wallet = AppDriver.start(walletActivity.class, opens(more, R.id.main_more_settings_walletBtn));
		// A new account's wallet is expected to show a balance of "0.00" once it has loaded.
		assertTrue(AppDriver.idleUntil(() -> "0.00".equals(((TextView) wallet.findViewById(R.id.tv_amount2)).getText().toString()), AppDriver.WAIT_MS));
	}
}

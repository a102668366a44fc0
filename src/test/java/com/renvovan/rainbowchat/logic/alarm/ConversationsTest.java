/*
 * Drives the conversations tab end to end against the server. Helpers register accounts, make them
 * friends through the friend-request HTTP calls, put other accounts online as socket.io clients
 * that emit messages, and then sign the receiving account in through the screens. The tests then
 * check rows, unread counts, titles, menus, popups and the screens opened. State is shared through
 * MyApplication statics (AVATAR_TOKEN, mSocket) and the signed-in session. Because login() changes
 * which account the HTTP calls run as, the tests call switchTo only after setting up friends and
 * devices.
 */
package com.renvovan.rainbowchat.logic.alarm;

import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AddFriend;
import com.renvovan.rainbowchat.bean.FriendHandle;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatActivity;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatAlarm;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatSettingsActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.selsatec.framework.dto.DataFromClient;
import io.socket.client.IO;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ConversationsTest
{
	/**
	 * Password given to every account these tests register and sign in.
	 */
	static final String PW = "secret1";

	/** The app's managers and socket are statics that outlive the test's application: sign out as a user does. */
	@After
	public void signOut()
	{
		AppDriver.signOut();
	}

	/** Signs out whoever is signed in (settings, exit, confirm) and signs in the account. */
	static PortalActivity switchTo(String account)
	{
		AppDriver.signOut();
		// AppDriver.signIn returns null when sign-in fails, and the assertion turns that into a
		// test failure.
		PortalActivity portal = AppDriver.signIn(account, PW);
		assertNotNull(portal);
		return portal;
	}

	/** Signs the account in over the app's login call (no screen); {id, token}; the app's calls then go as this account. */
	static String[] login(String account)
	{
		LoginInfo3 li = new LoginInfo3();
		li.setUsername(account);
		li.setPassword(PW);
		li.setType("1");
		// The reply's data object supplies the account's id and token. The token is stored in
		// MyApplication.AVATAR_TOKEN, which is how the later calls run as this account.
		JSONObject d = JSON.parseObject(HttpRestHelper.submitLoginToServer(li).getReturnValue().toString()).getJSONObject("data");
		MyApplication.AVATAR_TOKEN = d.getString("token");
		return new String[] {d.getString("id"), d.getString("token")};
	}

	/** New accounts, the first made friends with each other one through the app's friend-request calls: {account, id} each. */
	static String[][] friends(int n)
	{
		String[][] u = new String[n][];
		for (int i = 0; i < n; i++)
		{
			// The account returned by AppDriver.register, not the address passed in, is what gets
			// stored and logged in.
			String acc = AppDriver.register("v" + i + "@x.test", PW);
			u[i] = new String[] {acc, login(acc)[0]};
		}
		// Each later account applies to the first, then the first accepts (status 1), with logins
		// switched between the two calls. For example, n = 3 gives u[0] two friends, while u[1]
		// and u[2] are not friends of each other. The loop ends logged in as u[0].
		for (int i = 1; i < n; i++)
		{
			login(u[i][0]);
			AddFriend add = new AddFriend();
			add.setToUid(u[0][1]);
			add.setDescription("hi");
			HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
					DataFromClient.n().setNewData(JSON.toJSONString(add)), true, 0, "/swim-user-friend-apply/add", true);
			login(u[0][0]);
			FriendHandle h = new FriendHandle();
			h.setFromUid(u[i][1]);
			h.setStatus(1);
			HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
					DataFromClient.n().setNewData(JSON.toJSONString(h)), true, 0, "/swim-user-friend-apply/handle", true);
		}
		return u;
	}

	/** Starts the conversations tab of the signed-in account (Robolectric's TabHost doesn't), waiting for its socket. */
	static AlarmsActivity openTab()
	{
		AlarmsActivity tab = AppDriver.start(AlarmsActivity.class, new Intent());
		// Fails the test if the app's static socket has not connected within AppDriver.WAIT_MS.
		assertTrue(AppDriver.idleUntil(() -> MyApplication.mSocket != null && MyApplication.mSocket.connected(), AppDriver.WAIT_MS));
		return tab;
	}

	/** The account online on another device beside the app: a socket.io client with a token from the app's login call. */
	static Socket device(String account)
	{
		// login also switches the app's HTTP calls to this account, so tests open their devices
		// before calling switchTo.
		String token = login(account)[1];
		IO.Options o = new IO.Options();
		// Uses the websocket transport only and hands the token over as the authorization query
		// parameter.
		o.transports = new String[] {"websocket"};
		o.query = "authorization=" + token;
		Socket s;
		try
		{
			s = IO.socket(MyApplication.IM_SERVER_IP, o);
		}
		catch (java.net.URISyntaxException e)
		{
			// The checked URI exception is rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
		s.connect();
		assertTrue(AppDriver.idleUntil(s::connected, AppDriver.WAIT_MS));
		return s;
	}

	static void say(Socket from, String fromId, String toId, String text)
	{
		MsgIO m = new MsgIO();
		m.setFrom(fromId);
		m.setTo(toId);
		// A fresh random finger for each message keeps the messages distinct from one another.
		m.setFinger(UUID.randomUUID().toString());
		m.setContent(text);
		// The message is serialized by Gson and emitted on messageEvent, the event these tests use
		// for one-to-one messages.
		from.emit("messageEvent", new Gson().toJson(m));
	}

	/** The row (list child) of the conversations list that shows the text, or null. */
	static View row(AlarmsActivity tab, String title)
	{
		ListView list = tab.findViewById(R.id.main_alarms_list_listView);
		// Only the children laid out at the moment are searched, so a row scrolled out of view
		// counts as absent.
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), title) != null)
				return list.getChildAt(i);
		return null;
	}

	static String text(View row, int id)
	{
		TextView t = row.findViewById(id);
		// A hidden view reads as empty text, so a cleared unread badge compares equal to "".
		return t.isShown() ? t.getText().toString() : "";
	}

	static void click(AlarmsActivity tab, View row)
	{
		ListView list = tab.findViewById(R.id.main_alarms_list_listView);
		// The adapter position, header rows included, is what the list's item listener receives.
		int p = list.getPositionForView(row);
		list.performItemClick(row, p, list.getItemIdAtPosition(p));
	}

	@Test
	public void listShowsOfflineMessagesUnreadCountsAndLiveMessages()
	{
		String[][] u = friends(3);
		String a = u[0][1], b = u[1][1], c = u[2][1];
		// b writes twice, then c once, while a is signed out
		Socket sb = device(u[1][0]), sc = device(u[2][0]);
		say(sb, b, a, "first");
		say(sb, b, a, "second");
		// Idles 300 ms so that c's message is clearly later than b's. The ordering checks below
		// rely on that to expect c's row above b's.
		AppDriver.idleUntil(() -> false, 300);
		say(sc, c, a, "from c");
		AppDriver.idleUntil(() -> false, 300);

		switchTo(u[0][0]);
		AlarmsActivity tab = openTab();
		View[] rb = new View[1];
		// rb keeps the row found inside the lambda. The wait ends once b's row shows an unread
		// count of 2 and c's row exists.
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> (rb[0] = row(tab, nick(u[1][0]))) != null
				&& "2".equals(text(rb[0], R.id.main_alarms_list_item_flagNumView)) && row(tab, nick(u[2][0])) != null, AppDriver.WAIT_MS));
		assertEquals("second", text(rb[0], R.id.main_alarms_list_item_msgView));
		assertEquals("from c", text(row(tab, nick(u[2][0])), R.id.main_alarms_list_item_msgView));
		// The newest conversation is listed first, so c, which sent last, sits above b.
		assertTrue(position(tab, nick(u[2][0])) < position(tab, nick(u[1][0])));
		// Both the tab title and the portal badge total the unread messages: 2 from b plus 1 from
		// c gives 3.
		assertTrue(tab.getTitle().toString(), tab.getTitle().toString().endsWith("(3)"));
		assertEquals("3", PortalActivity.main_alarms_list_item_flagNumView.getText().toString());

		// opening b's row shows both messages in order and clears its count
		click(tab, rb[0]);
		ActivityController<FriendChattingActivity> open = opened(FriendChattingActivity.class);
		FriendChattingActivity chat = open.get();
		assertTrue(AppDriver.idleUntil(() -> String.join("|", bubbles(chat)).contains("second"), AppDriver.WAIT_MS));
		String shown = String.join("|", bubbles(chat));
		assertTrue(shown, shown.indexOf("first") >= 0 && shown.indexOf("first") < shown.indexOf("second"));
		chat.onBackPressed();
		// The chat's lifecycle is driven by its controller, so after back it is paused, stopped
		// and destroyed here.
		open.pause().stop().destroy();
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> "".equals(text(row(tab, nick(u[1][0])), R.id.main_alarms_list_item_flagNumView)), AppDriver.WAIT_MS));
		// Only c's message is still unread, so the title ends in (1).
		assertTrue(tab.getTitle().toString(), tab.getTitle().toString().endsWith("(1)"));

		// with the message tone switched off on the Me tab, b writes again while a looks at the list: no tone, b's row moves up with a new count
		int[] tones = new int[1];
		// Counts every MediaPlayer created from here on, which is how a played tone is detected.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> tones[0]++);
		// Tapping rl_morekg on the Me tab flips the message tone; the second tap further down
		// flips it back.
		AppDriver.start(com.renvovan.rainbowchat.logic.more.MoreActivity.class, new Intent()).findViewById(R.id.rl_morekg).performClick();
		say(sb, b, a, "third");
		// b's new message moves its row above c's.
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> "third".equals(text(row(tab, nick(u[1][0])), R.id.main_alarms_list_item_msgView))
				&& position(tab, nick(u[1][0])) < position(tab, nick(u[2][0])), AppDriver.WAIT_MS));
		assertEquals("1", text(row(tab, nick(u[1][0])), R.id.main_alarms_list_item_flagNumView));
		// The portal badge now totals 1 new message from b and 1 still unread from c.
		assertEquals("2", PortalActivity.main_alarms_list_item_flagNumView.getText().toString());
		// and the system notification tells of it
		boolean notified = false;
		// Looks for a notification whose title is b's nick and whose text is the new message.
		for (android.app.Notification n : shadowOf((android.app.NotificationManager) tab.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications())
			notified |= nick(u[1][0]).equals(n.extras.getString(android.app.Notification.EXTRA_TITLE)) && "third".equals(String.valueOf(n.extras.get(android.app.Notification.EXTRA_TEXT)));
		assertTrue(notified);
		assertEquals(0, tones[0]);
		// switched on again, the next message rings
		AppDriver.start(com.renvovan.rainbowchat.logic.more.MoreActivity.class, new Intent()).findViewById(R.id.rl_morekg).performClick();
		say(sb, b, a, "fourth");
		// Exactly one MediaPlayer created means one tone was played for the fourth message.
		assertTrue(AppDriver.idleUntil(() -> tones[0] == 1, AppDriver.WAIT_MS));
		sb.disconnect();
		sc.disconnect();
	}

	/** The app's window over other screens (its in-app popup) whose content shows the text, or null. */
	static View popup(String text)
	{
		android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
		// Scans every view held by Robolectric's window manager. A match needs a tv_content view
		// that is the very view find returns for the text.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.tv_content) != null && v.findViewById(R.id.tv_content) == find(v, text))
				return v;
		return null;
	}

	@Test
	public void messagePopsUpOverTheOpenScreenAndOpensTheChat()
	{
		String[][] u = friends(2);
		Socket sb = device(u[1][0]);
		switchTo(u[0][0]);
		openTab();
		// Grants the overlay permission so the app may add its popup window.
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		say(sb, u[1][1], u[0][1], "pop");
		View[] pop = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (pop[0] = popup("pop")) != null, AppDriver.WAIT_MS));
		assertEquals(nick(u[1][0]), ((TextView) pop[0].findViewById(R.id.tv_title)).getText().toString());
		pop[0].performClick();
		ActivityController<FriendChattingActivity> chat = opened(FriendChattingActivity.class);
		// The chat opened from the popup is for b, whose id is passed in the __selected$friend__
		// extra.
		assertEquals(u[1][1], chat.get().getIntent().getStringExtra("__selected$friend__"));
		// Opening the chat removes the popup.
		assertEquals(null, popup("pop"));
		chat.pause().stop().destroy();
		sb.disconnect();
	}

	/** The screen the app just started, started here with its controller (to close it as back does). */
	static <T extends android.app.Activity> ActivityController<T> opened(Class<T> cls)
	{
		Intent[] i = new Intent[1];
		// getNextStartedActivity consumes the queued intent, so each call takes the next screen
		// the app asked for.
		assertTrue(AppDriver.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, AppDriver.WAIT_MS));
		assertEquals(cls, AppDriver.activityClass(i[0]));
		// Robolectric only records the start request, so the screen is built and brought up here
		// from that intent.
		return Robolectric.buildActivity(cls, i[0]).setup();
	}

	/** The chat's bubbles as the user sees them scrolling through its list: the visible texts of each row. */
	static List<String> bubbles(FriendChattingActivity chat)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		List<String> r = new ArrayList<>();
		// getAdapter includes header and footer rows, so the range skips them. getView with no
		// recycled view renders each row fresh, whether or not it is on screen.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			r.add(texts(list.getAdapter().getView(i, null, list), new StringBuilder()).toString());
		return r;
	}

	static StringBuilder texts(View v, StringBuilder sb)
	{
		// Invisible and gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return sb;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		return sb;
	}

	/** Long-presses the row and picks the menu item with the text. */
	static void menu(AlarmsActivity tab, String title, int item)
	{
		View r = row(tab, title);
		ListView list = tab.findViewById(R.id.main_alarms_list_listView);
		int p = list.getPositionForView(r);
		// Calls the long-click listener directly, as a long press on the row would.
		list.getOnItemLongClickListener().onItemLongClick(list, r, p, list.getItemIdAtPosition(p));
		// The menu is the latest popup window, and the item is found by the text of its label.
		View choice = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), tab.getString(item));
		assertNotNull(tab.getString(item), choice);
		choice.performClick();
	}

	@Test
	public void rowMenuPinsMarksAndDeletes()
	{
		String[][] u = friends(3);
		String b = nick(u[1][0]), c = nick(u[2][0]);
		Socket sb = device(u[1][0]), sc = device(u[2][0]);
		say(sb, u[1][1], u[0][1], "from b");
		AppDriver.idleUntil(() -> false, 300);
		say(sc, u[2][1], u[0][1], "from c");
		AppDriver.idleUntil(() -> false, 300);
		// Both devices go offline before a signs in, so the app has to fetch these messages as
		// offline ones.
		sb.disconnect();
		sc.disconnect();
		switchTo(u[0][0]);
		AlarmsActivity tab = openTab();
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> row(tab, b) != null && row(tab, c) != null, AppDriver.WAIT_MS));
		assertTrue(position(tab, c) < position(tab, b));

		// pin b: its row goes above the newer one, and the server keeps the setting
		menu(tab, b, R.string.top_chat);
		assertTrue(AppDriver.idleUntil(() -> position(tab, b) < position(tab, c), AppDriver.WAIT_MS));
		// The server's stored settings must name b's id and a top flag set to true. The check is
		// made on the raw reply text.
		String settings = HttpRestHelper.submitGetMyAllSetting().getReturnValue().toString();
		assertTrue(settings, settings.contains(u[1][1]) && settings.contains("\"top\":true"));

		// mark read, then unread
		menu(tab, b, R.string.set_as_read);
		assertTrue(AppDriver.idleUntil(() -> "".equals(text(row(tab, b), R.id.main_alarms_list_item_flagNumView)), AppDriver.WAIT_MS));
		menu(tab, b, R.string.set_as_unread);
		assertTrue(AppDriver.idleUntil(() -> "1".equals(text(row(tab, b), R.id.main_alarms_list_item_flagNumView)), AppDriver.WAIT_MS));

		// unpin b: the newer row is first again
		menu(tab, b, R.string.cancel_topping);
		assertTrue(AppDriver.idleUntil(() -> position(tab, c) < position(tab, b), AppDriver.WAIT_MS));
		settings = HttpRestHelper.submitGetMyAllSetting().getReturnValue().toString();
		assertTrue(settings, settings.contains("\"top\":false"));

		// delete c after confirming
		menu(tab, c, R.string.general_delete);
		// Delete asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> row(tab, c) == null, AppDriver.WAIT_MS));
		assertNotNull(row(tab, b));
	}

	@Test
	public void groupAndSecretRowsOpenTheirChats()
	{
		String[][] u = friends(2);
		// The group is created as u[0] with u[1] as its first member, and the reply's data.id is
		// the group id.
		login(u[0][0]);
		String gid = JSON.parseObject(HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData("{\"groupName\":\"walkers\",\"defaultAddUser\":[\"" + u[1][1] + "\"]}"), true, 0, "/group/create", true)
				.getReturnValue().toString()).getJSONObject("data").getString("id");
		Socket sb = device(u[1][0]);
		MsgIO m = new MsgIO();
		m.setFrom(u[1][1]);
		m.setGroup(gid);
		// Group messages go on groupEvent and carry the group id with chat type 2. The secret
		// message below goes on secretMessageEvent.
		m.setChatType(2);
		m.setFinger(UUID.randomUUID().toString());
		m.setContent("hello group");
		sb.emit("groupEvent", new Gson().toJson(m));
		m = new MsgIO();
		m.setFrom(u[1][1]);
		m.setTo(u[0][1]);
		m.setFinger(UUID.randomUUID().toString());
		m.setContent("psst");
		m.setMsgType(0);
		sb.emit("secretMessageEvent", new Gson().toJson(m));
		// Idles 500 ms so that both emits leave before the device disconnects.
		AppDriver.idleUntil(() -> false, 500);
		sb.disconnect();

		switchTo(u[0][0]);
		// secret chats listed with the others (the secret-chat settings' switch off)
		ViewGroup settings = AppDriver.start(SecretChatSettingsActivity.class, new Intent()).findViewById(android.R.id.content);
		// Taps the first child of the secret-chat settings screen's content view.
		settings.getChildAt(0).performClick();
		AlarmsActivity tab = openTab();
		// A secret conversation's row is found by the alarm_secret label.
		String secret = tab.getString(R.string.alarm_secret);
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> row(tab, "walkers") != null && row(tab, secret) != null, AppDriver.WAIT_MS));
		assertTrue(text(row(tab, "walkers"), R.id.main_alarms_list_item_msgView).contains("hello group"));

		click(tab, row(tab, "walkers"));
		ActivityController<GroupChattingActivity> group = opened(GroupChattingActivity.class);
		// The group chat receives the group id under the __gid__ extra.
		assertEquals(gid, group.getIntent().getStringExtra("__gid__"));
		group.get().onBackPressed();
		group.pause().stop().destroy();

		click(tab, row(tab, secret));
		ActivityController<SecretChatActivity> sc = opened(SecretChatActivity.class);
		sc.get().onBackPressed();
		sc.pause().stop().destroy();

		// a secret row's menu: clear its records, then remove it
		menu(tab, secret, R.string.clear_chat_records);
		menu(tab, secret, R.string.remove);
		// Only the remove step is confirmed through the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.screen(tab), AppDriver.idleUntil(() -> row(tab, secret) == null, AppDriver.WAIT_MS));
	}

	/** The class of the next screen the app starts (not started here). */
	static Class<?> nextScreen()
	{
		Intent[] i = new Intent[1];
		assertTrue(AppDriver.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, AppDriver.WAIT_MS));
		return AppDriver.activityClass(i[0]);
	}

	static void pick(AlarmsActivity tab, int item)
	{
		// Taps the item with the label in the latest popup window, which is the menu the add
		// button just opened.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), tab.getString(item)).performClick();
	}

	@Test
	public void headerActionsOpenTheirScreens()
	{
		String a = AppDriver.register("h@x.test", PW);
		switchTo(a);
		AlarmsActivity tab = openTab();
		// Drains the intents queued while signing in and opening the tab, so each nextScreen sees
		// only the screen its own click started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		tab.findViewById(R.id.rl_search).performClick();
		assertEquals(searchActivity.class, nextScreen());
		tab.findViewById(R.id.iv_ewm).performClick();
		assertEquals(FindFriendFormActivity.class, nextScreen());
		tab.findViewById(R.id.iv_homeadd).performClick();
		pick(tab, R.string.sns_find_firend_form_title);
		assertEquals(FindFriendFormActivity.class, nextScreen());
		tab.findViewById(R.id.iv_homeadd).performClick();
		pick(tab, R.string.create_group_chat);
		assertEquals(GroupMemberActivity.class, nextScreen());
		tab.findViewById(R.id.iv_homeadd).performClick();
		pick(tab, R.string.search_group_chat);
		// The intent is read once, without waiting, and checked for its TYPE extra, which is "2"
		// for group search.
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FindFriendFormActivity.class, AppDriver.activityClass(search));
		assertEquals("2", search.getStringExtra("TYPE"));
		tab.findViewById(R.id.iv_secretchat).performClick();
		assertEquals(SecretChatAlarm.class, nextScreen());
	}

	static int position(AlarmsActivity tab, String title)
	{
		ListView list = tab.findViewById(R.id.main_alarms_list_listView);
		// getPositionForView gives the row's adapter position, so a smaller number means higher in
		// the list.
		return list.getPositionForView(row(tab, title));
	}
}

/*
 * Robolectric tests of secret (burn-after-reading) chat between two friend accounts from
 * FriendChatTest.friends. openSecretFromFriendChat goes from the contacts tab through the friend
 * chat's "+" panel, and send types and taps send. shown() reads the open chat's static
 * SecretChatActivity.chattingDatas, and stored() reads the LitePal rows for a fingerprint, so
 * checks cover both the screen and the phone's store. Peer is a second, separate socket session
 * for the friend: it records secret messages and sends a read report. Delivery is asynchronous, so
 * every check polls with AppDriver.idleUntil.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import static com.renvovan.rainbowchat.AppDriver.collect;
import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.PW;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.friends;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.switchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SecretChatTest
{
	/** Taps the row of the list that shows the text. */
	static void tapRow(ListView list, String text)
	{
		// A one-element array lets the lambda hand back the view it found, since lambdas capture
		// only effectively final locals.
		View[] row = new View[1];
		// The failure message is the screen's text as it was before the wait began.
		assertTrue(AppDriver.screen((android.app.Activity) list.getContext()), AppDriver.idleUntil(() -> (row[0] = find(list, text)) != null, AppDriver.WAIT_MS));
		View v = row[0];
		// find may return a view nested inside the row. The loop walks up to the list's direct
		// child, which getPositionForView and performItemClick need.
		while (v.getParent() != list)
			v = (View) v.getParent();
		int pos = list.getPositionForView(v);
		// performItemClick calls the list's OnItemClickListener with that position and id, as a
		// real tap does.
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** Signs in and opens the friend chat from the contacts tab, then the secret chat from its "+" panel, as a user would. */
	static ActivityController<SecretChatActivity> openSecretFromFriendChat(String account, String friendNick)
	{
		// Signs in as the account first, so the chat below is opened by that user.
		switchTo(account);
		FriendsListActivity contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		View[] row = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (row[0] = find(contacts.getWindow().getDecorView(), friendNick)) != null, AppDriver.WAIT_MS));
		View v = row[0];
		// The row's text view itself may not be clickable, so the loop climbs to the first
		// ancestor that has a click listener.
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		FriendChattingActivity chat = AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
		assertNotNull(chat);
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		// The "+" button fills the bottom panel. Its first child is taken to be the function grid.
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.chatting_list_view_bottomContentFL)).getChildAt(0);
		int pos = -1;
		// Finds the grid item whose value equals the more_function_secret string. If several
		// match, the last one wins.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (chat.getString(R.string.more_function_secret).equals(grid.getAdapter().getItem(i)))
				pos = i;
		grid.performItemClick(null, pos, pos);
		return nextSecretChat();
	}

	static void send(SecretChatActivity chat, String text)
	{
		((KJChatKeyboard) chat.findViewById(R.id.chat_msg_input_box)).getEditTextBox().setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
	}

	/** Waits for the app to start the secret chat and starts it, keeping its lifecycle at hand. */
	static ActivityController<SecretChatActivity> nextSecretChat()
	{
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes each intent it returns. Intents for other screens are
		// therefore used up and skipped until one names SecretChatActivity.
		assertTrue(AppDriver.idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& found[0].getComponent() != null && found[0].getComponent().getClassName().equals(SecretChatActivity.class.getName()), AppDriver.WAIT_MS));
		// setup runs create, start and resume. The controller is returned so that leave can run
		// the rest of the lifecycle.
		return Robolectric.buildActivity(SecretChatActivity.class, found[0]).setup();
	}

	/** Leaves the secret chat with its back control; the system then takes it down. */
	static void leave(ActivityController<SecretChatActivity> c)
	{
		// Tapping ll_finish must finish the activity. The remaining callbacks are then driven by
		// hand, because Robolectric does not run them after finish.
		c.get().findViewById(R.id.ll_finish).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	/** The secret chat's rows as the user sees them (drawing them also runs each row's burn countdown). */
	static String rows(SecretChatActivity chat)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		StringBuilder sb = new StringBuilder();
		// Header and footer rows are skipped, so the string holds only message rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
		{
			// Each row is built fresh and its texts are appended, followed by '|'.
			collect(list.getAdapter().getView(i, null, list), sb);
			sb.append('|');
		}
		return sb.toString();
	}

	/** The secret-chat list's row that shows the text, once it shows. */
	static View row(SecretChatAlarm list, ListView lv, String text)
	{
		View[] row = new View[1];
		// Like tapRow, but it returns the row so the test can read its fields. The failure message
		// is the list screen's text before the wait.
		assertTrue(AppDriver.screen(list), AppDriver.idleUntil(() -> (row[0] = find(lv, text)) != null, AppDriver.WAIT_MS));
		View item = row[0];
		while (item.getParent() != lv)
			item = (View) item.getParent();
		return item;
	}

	static List<MessageDB> stored(String finger)
	{
		// Stored fingerprints are prefixed with the local user id and "##": user "12" with
		// fingerprint "abc" is stored as "12##abc". Because of this, the query finds only the
		// signed-in user's copy.
		return LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + finger).find(MessageDB.class);
	}

	/** The open secret chat's messages, without the list's type 90 header row. */
	static List<Message> shown()
	{
		List<Message> r = new java.util.ArrayList<>();
		// Static list of the open secret chat, so it describes whichever SecretChatActivity was
		// created last.
		for (Message m : SecretChatActivity.chattingDatas.getDataList())
			if (m.getMsgType() != 90)
				r.add(m);
		return r;
	}

	@Test
	public void secretMessageReachesFriendThroughSecretListAndBurnsAfterReading()
	{
		String[] f = friends();
		ActivityController<SecretChatActivity> c = openSecretFromFriendChat(f[0], nick(f[1]));
		SecretChatActivity chat = c.get();
		send(chat, "burn me");
		// Waits for exactly one shown message with send status 1. The message is the rows as they
		// were before the wait.
		assertTrue(rows(chat), AppDriver.idleUntil(() -> shown().size() == 1 && shown().get(0).getSendStatus() == 1, AppDriver.WAIT_MS));
		List<Message> mine = shown();
		assertTrue(mine.get(0).isOutgoing());
		// The fingerprint links the sender's copy, the friend's copy and the stored rows through
		// the rest of the test.
		String finger = mine.get(0).getFingerPrintOfProtocal();
		// Exactly one stored row before the friend reads it.
		assertEquals(1, stored(finger).size());
		// The sender's chat is closed before the account switch.
		leave(c);

		AlarmsActivity alarms = switchTo(f[1]);
		// iv_secretchat on the first tab opens the list of secret chats, SecretChatAlarm.
		alarms.findViewById(R.id.iv_secretchat).performClick();
		SecretChatAlarm list = AppDriver.nextUntil(SecretChatAlarm.class, AppDriver.WAIT_MS);
		assertNotNull(list);
		tapRow(list.findViewById(R.id.main_alarms_list_listView), nick(f[0]));
		SecretChatActivity theirs = AppDriver.nextUntil(SecretChatActivity.class, AppDriver.WAIT_MS);
		assertNotNull(theirs);
		// The friend's chat loads the one message asynchronously, so the test waits for it.
		assertTrue(rows(theirs), AppDriver.idleUntil(() -> shown().size() == 1, AppDriver.WAIT_MS));
		List<Message> l = shown();
		assertFalse(l.get(0).isOutgoing());
		String rows = rows(theirs);
		assertTrue(rows, rows.contains("burn me"));
		assertEquals(1, stored(finger).size());
		// Opening the chat is enough to give the stored row a read date.
		assertTrue(stored(finger).get(0).getReaddate() != null);
		// read: the countdown runs 60 s (of the phone's clock) from reading, then the message is gone from the screen and the phone
		assertTrue(rows, rows.contains("60'") || rows.contains("59'"));
		// rows() is called on each poll, so the rows are drawn and their countdown runs. The 75000
		// ms limit covers the 60-second countdown with margin.
		assertTrue(AppDriver.idleUntil(() -> { rows(theirs); return shown().isEmpty(); }, 75000));
		// After burning, the message is gone from LitePal as well as from the screen.
		assertEquals(0, stored(finger).size());
	}

	/** The friend online on another device: the app's login call and a socket as the app opens it, recording the secret messages it gets. */
	static class Peer
	{
		/**
		 * Opened with the app's own socket.io client, server address and token query, as a second
		 * session beside the app's own.
		 */
		final io.socket.client.Socket socket;
		/**
		 * CopyOnWriteArrayList, because socket.io calls the listener on its own threads while the
		 * test thread reads the list.
		 */
		final List<String> secrets = new java.util.concurrent.CopyOnWriteArrayList<>();

		Peer(String account) throws Exception
		{
			com.renvovan.rainbowchat.bean.LoginInfo3 li = new com.renvovan.rainbowchat.bean.LoginInfo3();
			li.setType("1");
			li.setUsername(account);
			li.setPassword(com.renvovan.rainbowchat.utils.MD5Util.encrypt(PW));
			// Logs in through HttpRestHelper with the MD5 of the shared PW and takes data.token
			// from the JSON reply.
			String token = JSON.parseObject(String.valueOf(HttpRestHelper.submitLoginToServer(li).getReturnValue())).getJSONObject("data").getString("token");
			io.socket.client.IO.Options o = new io.socket.client.IO.Options();
			o.query = "authorization=" + token;
			socket = io.socket.client.IO.socket(MyApplication.IM_SERVER_IP, o);
			// Records the first argument of each secretMessageEvent as a string.
			socket.on("secretMessageEvent", a -> secrets.add(String.valueOf(a[0])));
			socket.connect();
			// The constructor returns only once the socket is connected.
			assertTrue(AppDriver.idleUntil(socket::connected, AppDriver.WAIT_MS));
		}
	}

	@Test
	public void friendsReadReportStartsSendersCountdownAndListShowsRead() throws Exception
	{
		String[] f = friends();
		switchTo(f[0]);
		// The peer connects before the message is sent, so its listener is in place to receive it.
		Peer b = new Peer(f[1]);
		ActivityController<SecretChatActivity> c = openSecretFromFriendChat(f[0], nick(f[1]));
		send(c.get(), "seen?");
		assertTrue(rows(c.get()), AppDriver.idleUntil(() -> shown().size() == 1 && shown().get(0).getSendStatus() == 1, AppDriver.WAIT_MS));
		Message mine = shown().get(0);
		String finger = mine.getFingerPrintOfProtocal();
		assertTrue(AppDriver.idleUntil(() -> !b.secrets.isEmpty(), AppDriver.WAIT_MS));
		// The secret message the friend received carries the sender's fingerprint.
		assertTrue(b.secrets.get(0).contains(finger));
		// No "'" in the rows means no countdown is shown before the read report arrives.
		assertFalse(rows(c.get()).contains("'"));

		// the friend's secret chat reports what it showed as SecretChatActivity.readSendMessage does: cmd 24, fingerprints joined with commas
		com.renvovan.rainbowchat.bean.MsgIO read = new com.renvovan.rainbowchat.bean.MsgIO();
		// The report goes from the friend's id f[3] to the sender's id f[2].
		read.setFrom(f[3]);
		read.setTo(f[2]);
		read.setFinger(java.util.UUID.randomUUID().toString());
		read.setCmd(24);
		read.setChatType(7);
		// A single fingerprint still carries the trailing comma, for example "abc,".
		read.setContent("{\"msgFngs\":\"" + finger + ",\"}");
		// The MsgIO is serialised with Gson into an org.json JSONObject, as the socket.io client
		// expects. The ack callback does nothing.
		b.socket.emit("readEvent", new org.json.JSONObject(new com.google.gson.Gson().toJson(read)), (io.socket.client.Ack) a -> {});
		// mine is the very object held in chattingDatas, so updates the app makes to it are seen.
		// The stored row must also get a read date.
		assertTrue(AppDriver.idleUntil(() -> mine.getReaddate() > 0 && stored(finger).get(0).getReaddate() != null, AppDriver.WAIT_MS));
		String rows = rows(c.get());
		// The sender's countdown starts once the read report arrives.
		assertTrue(rows, rows.contains("60'") || rows.contains("59'"));
		leave(c);

		AlarmsActivity alarms = AppDriver.start(AlarmsActivity.class, new Intent());
		alarms.findViewById(R.id.iv_secretchat).performClick();
		SecretChatAlarm list = AppDriver.nextUntil(SecretChatAlarm.class, AppDriver.WAIT_MS);
		ListView lv = list.findViewById(R.id.main_alarms_list_listView);
		View item = row(list, lv, nick(f[1]));
		// The sender's row in the secret list now shows the read status string.
		assertEquals(list.getString(R.string.read), ((TextView) item.findViewById(R.id.main_alarms_list_item_readStatus)).getText().toString());
		// Closes the peer's socket so it does not stay connected into later tests.
		b.socket.close();
	}

	@Test
	public void secretListClearsRecordsAndOpensSettingsAndLearnMore()
	{
		String[] f = friends();
		ActivityController<SecretChatActivity> c = openSecretFromFriendChat(f[0], nick(f[1]));
		send(c.get(), "to clear");
		assertTrue(rows(c.get()), AppDriver.idleUntil(() -> shown().size() == 1 && shown().get(0).getSendStatus() == 1, AppDriver.WAIT_MS));
		String finger = shown().get(0).getFingerPrintOfProtocal();
		leave(c);

		AlarmsActivity alarms = AppDriver.start(AlarmsActivity.class, new Intent());
		// rl_secret on the first tab is visible before the setting is changed.
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.rl_secret).getVisibility());
		alarms.findViewById(R.id.iv_secretchat).performClick();
		SecretChatAlarm list = AppDriver.nextUntil(SecretChatAlarm.class, AppDriver.WAIT_MS);
		ListView lv = list.findViewById(R.id.main_alarms_list_listView);
		View item = row(list, lv, nick(f[1]));
		int pos = lv.getPositionForView(item);
		// The list's long-click listener is called directly with the row's position, as a long
		// press would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, item, pos, pos);
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(menu);
		// "Clear chat records" in the popup deletes the stored secret messages at once, with no
		// wait.
		find(menu.getContentView(), list.getString(R.string.clear_chat_records)).performClick();
		assertEquals(0, stored(finger).size());

		list.findViewById(R.id.iv_more).performClick();
		SecretChatSettingsActivity settings = AppDriver.nextUntil(SecretChatSettingsActivity.class, AppDriver.WAIT_MS);
		android.widget.Switch separate = (android.widget.Switch) find(settings.getWindow().getDecorView(), settings.getString(R.string.secret_settings_separate));
		// "Separate" is on by default. Turning it off hides rl_secret on a newly started first
		// tab.
		assertTrue(separate.isChecked());
		separate.performClick();
		alarms = AppDriver.start(AlarmsActivity.class, new Intent());
		assertEquals(View.GONE, alarms.findViewById(R.id.rl_secret).getVisibility());

		// The secret list is still usable after the settings screen was opened from it.
		list.findViewById(R.id.tv_learn_more).performClick();
		SecretInfoActivity info = AppDriver.nextUntil(SecretInfoActivity.class, AppDriver.WAIT_MS);
		assertTrue(AppDriver.screen(info).contains(info.getString(R.string.secret_info_content)));
	}
}

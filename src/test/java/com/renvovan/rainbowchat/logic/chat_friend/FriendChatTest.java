/*
 * Drives the app's friend chat end to end with Robolectric shadows against the server, and holds
 * the static helpers that the other friend-chat tests import. A test calls friends() first to
 * register two accounts and make them friends, then opens the chat with openFromContacts or
 * openFromConversations. It acts with send and menu, and reads the result back with shown, rows,
 * texts and last. Peer is the friend online on another device, with its own login and socket. The
 * static current, together with FriendChattingActivity's static chattingDatas and box, is state
 * shared between helpers and across tests in one JVM.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.AppDriver.collect;
import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.AddFriend;
import com.renvovan.rainbowchat.bean.FriendHandle;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.selsatec.framework.dto.DataFromClient;

import com.renvovan.rainbowchat.R;

import android.widget.GridView;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import java.util.ArrayList;
import java.util.List;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.utils.MD5Util;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import java.util.Arrays;
import java.util.stream.Collectors;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import android.widget.ImageView;
import android.widget.PopupWindow;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FriendChatTest
{
	/**
	 * Password of every account registered here; Peer signs in with its MD5.
	 */
	public static final String PW = "secret1";
	/**
	 * Account the app was last signed in to through switchTo; null makes the next switchTo sign in
	 * again, even for the same account.
	 */
	static String current;

	/** Two new accounts made friends through the app's own friend-request calls: {a, b, aId, bId}; B is left signed in. */
	public static String[] friends()
	{
		String a = AppDriver.register("ca@x.test", PW), b = AppDriver.register("cb@x.test", PW);
		switchTo(a);
		// A's id comes from the app's own session after signing in as A; B's id is looked up by
		// account name through the friend-info call's data.id.
		String aId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		String bId = JSON.parseObject(String.valueOf(HttpRestHelper.submitGetFriendInfoToServer(b).getReturnValue())).getJSONObject("data").getString("id");
		AddFriend add = new AddFriend();
		add.setToUid(bId);
		add.setDescription("hi");
		// While signed in as A, the friend application to B goes out through the app's HTTP
		// service.
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(add)), true, 0, "/swim-user-friend-apply/add", true);
		switchTo(b);
		FriendHandle h = new FriendHandle();
		h.setFromUid(aId);
		// While signed in as B, the application from A is answered with status 1.
		h.setStatus(1);
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(h)), true, 0, "/swim-user-friend-apply/handle", true);
		current = null; // B's friends list was loaded before the friendship: sign in again to have it
		switchTo(b);
		return new String[] {a, b, aId, bId};
	}

	/** Signs out whoever is signed in (settings, exit, confirm), signs in the account and opens the portal's first tab, which connects the socket; returns that tab. */
	public static AlarmsActivity switchTo(String account)
	{
		// Reuses the session only when the same account is still signed in with local user info
		// present, and then just reopens the first tab.
		if (account.equals(current) && MyApplication.getInstances().getIMClientManager().getLocalUserInfo() != null)
			return AppDriver.start(AlarmsActivity.class, new Intent());
		current = account;
		return AppDriver.switchTo(account, PW);
	}

	/** Signs in and opens the chat with the friend from the contacts tab, as a user would. */
	static FriendChattingActivity openFromContacts(String account, String friendNick)
	{
		switchTo(account);
		FriendsListActivity list = AppDriver.start(FriendsListActivity.class, new Intent());
		RecyclerView rv = list.findViewById(R.id.roster_list_listView);
		View[] row = new View[1];
		// Each poll scrolls to the last row so the friend's row gets laid out, then searches the
		// window for the nick; the one-element array lets the lambda hand the view out.
		AppDriver.idleUntil(() -> {
			rv.scrollToPosition(rv.getAdapter().getItemCount() - 1); // the user scrolls down the list to the friend
			return (row[0] = find(list.getWindow().getDecorView(), friendNick)) != null;
		}, AppDriver.WAIT_MS);
		// On failure, the assertion message is a dump of the screen.
		assertNotNull(AppDriver.screen(list), row[0]);
		clickRow(row[0]);
		return AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
	}

	static void clickRow(View v)
	{
		// Climbs from the matched view to the nearest ancestor, or the view itself, that has a
		// click listener, and taps that.
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** Signs in and opens the chat with the friend from its row in the conversations tab. */
	static FriendChattingActivity openFromConversations(String account, String friendNick)
	{
		AlarmsActivity alarms = switchTo(account);
		View[] row = new View[1];
		AppDriver.idleUntil(() -> (row[0] = find(alarms.getWindow().getDecorView(), friendNick)) != null, AppDriver.WAIT_MS);
		assertNotNull(AppDriver.screen(alarms), row[0]);
		ListView list = alarms.findViewById(R.id.main_alarms_list_listView);
		View v = row[0];
		// Climbs to the list's direct child, since getPositionForView and performItemClick need
		// the row view itself; the item click then goes through the list's listener, as a tap
		// would.
		while (v.getParent() != list)
			v = (View) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		return AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
	}

	/** Types the text into the chat's input box and taps Send. */
	static void send(FriendChattingActivity chat, String text)
	{
		pause();
		FriendChattingActivity.box.getEditTextBox().setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		// A condition that never holds idles for the full second, letting the send go out.
		AppDriver.idleUntil(() -> false, 1000);
	}

	/** Lets a second pass, as between two taps of a user (the app ignores taps closer than that). */
	static void pause()
	{
		// Advances the main looper's clock by one second and runs whatever falls due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The messages the open chat shows (its list's data), waiting until every one of mine is acknowledged. */
	static List<Message> shown(int count)
	{
		// Polls until the list holds at least count messages and none of the outgoing ones has
		// sendStatus 0; with count 0, only the acknowledgements are awaited. The wait's result is
		// ignored, so callers get the list as it stands even on timeout.
		AppDriver.idleUntil(() -> {
			List<Message> l = FriendChattingActivity.chattingDatas.getDataList();
			if (l.size() < count)
				return false;
			for (Message m : l)
				if (m.isOutgoing() && m.getSendStatus() == 0)
					return false;
			return true;
		}, AppDriver.WAIT_MS);
		// Returns a copy, so later changes to the chat's data do not reach the caller.
		return new ArrayList<>(FriendChattingActivity.chattingDatas.getDataList());
	}

	/** The chat's rows as the user sees them scrolling through the list: the visible texts of each row. */
	static List<String> rows(Activity chat)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		List<String> r = new ArrayList<>();
		// Covers the positions between headers and footers. Each row is built fresh through the
		// adapter with no recycled view, so rows off screen count too, and collect gathers the
		// row's texts into one string.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
		{
			StringBuilder sb = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), sb);
			r.add(sb.toString().trim());
		}
		return r;
	}

	/** A row's last text: the message itself (a row starts with its time when it shows one). */
	static String last(String row)
	{
		// Strips one leading stamp of four-digit year, month, day, hours and minutes plus a space;
		// a row without a stamp is returned unchanged.
		return row.replaceFirst("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} ", "");
	}

	/**
	 * Searches depth first through child views, returning the first LottieAnimationView found, or
	 * null if there is none.
	 */
	static LottieAnimationView findLottie(View v)
	{
		if (v instanceof LottieAnimationView)
			return (LottieAnimationView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				LottieAnimationView l = findLottie(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Long-presses the row of the message at the data index and taps the menu item with that label. */
	static void menu(FriendChattingActivity chat, int index, int label)
	{
		pause();
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// Data index plus the header count gives the list position; setSelection scrolls there,
		// and the wait lasts until that row has a child view.
		int pos = index + list.getHeaderViewsCount();
		list.setSelection(pos);
		AppDriver.idleUntil(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null, AppDriver.WAIT_MS);
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The long-click listener is called directly; the menu it opens is taken as the
		// application's latest PopupWindow, and the menu item is found by its label text.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = find(popup.getContentView(), chat.getString(label));
		assertNotNull(chat.getString(label), item);
		item.performClick();
		AppDriver.idleUntil(() -> false, 500);
	}

	static String texts(List<Message> l)
	{
		// Joins the texts, each followed by '|', so one and two give one|two| and an empty list
		// gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (Message m : l)
			sb.append(m.getText()).append('|');
		return sb.toString();
	}

	/** The other account online at the same time on a second device: the app's login call, and a socket as the app opens it. */
	static class Peer
	{
		final String id;
		final io.socket.client.Socket socket;
		/**
		 * Copy-on-write lists, because the socket's callbacks add to them on the client's own
		 * threads while the test reads them.
		 */
		final List<String> reads = new java.util.concurrent.CopyOnWriteArrayList<>();
		final List<String> notices = new java.util.concurrent.CopyOnWriteArrayList<>();

		Peer(String account) throws Exception
		{
			LoginInfo3 li = new LoginInfo3();
			li.setType("1");
			li.setUsername(account);
			li.setPassword(MD5Util.encrypt(PW));
			// Logs in over HTTP as the app does, with type 1 and the MD5 of the password; data
			// carries the id and the token the socket sends as authorization.
			com.alibaba.fastjson.JSONObject d = JSON.parseObject(String.valueOf(HttpRestHelper.submitLoginToServer(li).getReturnValue())).getJSONObject("data");
			id = d.getString("id");
			io.socket.client.IO.Options o = new io.socket.client.IO.Options();
			o.query = "authorization=" + d.getString("token");
			socket = io.socket.client.IO.socket(MyApplication.IM_SERVER_IP, o);
			socket.on("readEvent", a -> reads.add(String.valueOf(a[0])));
			socket.on("notificationEvent", a -> notices.add(String.valueOf(a[0])));
			socket.connect();
			// Fails the test when the socket does not connect within the wait.
			assertTrue(AppDriver.idleUntil(socket::connected, AppDriver.WAIT_MS));
		}

		void emit(String event, String to, int cmd, int chatType, int msgType, String content)
		{
			MsgIO m = new MsgIO();
			m.setFrom(id);
			m.setTo(to);
			// Each message gets a fresh UUID as its fingerprint.
			m.setFinger(java.util.UUID.randomUUID().toString());
			m.setCmd(cmd);
			m.setChatType(chatType);
			m.setMsgType(msgType);
			m.setContent(content);
			try
			{
				// The message goes through Gson to JSON and then into an org.json object, the form
				// the socket client emits; the ack is ignored.
				socket.emit(event, new org.json.JSONObject(new com.google.gson.Gson().toJson(m)), (io.socket.client.Ack) a -> {});
			}
			catch (org.json.JSONException e)
			{
				throw new RuntimeException(e);
			}
			// Idles 300 ms so the server can pass the message on before the next step.
			AppDriver.idleUntil(() -> false, 300);
		}

		void say(String to, String text)
		{
			emit("messageEvent", to, 0, 0, 0, text);
		}

		void close()
		{
			socket.close();
		}
	}

	@Test
	public void sendTextEmojiAndStickerReachFriendInOrder()
	{
		String[] f = friends();
		FriendChattingActivity chat = openFromContacts(f[0], nick(f[1]));
		// Text made only of spaces is not sent, so the list stays empty.
		send(chat, "   ");
		assertEquals(0, FriendChattingActivity.chattingDatas.getDataList().size());
		send(chat, "first");
		GridView faces = FriendChattingActivity.box.getmPagerFaceCagetory();
		// Taps the first face, which puts its emoji into the box; that text is then sent with
		// second after it.
		faces.performItemClick(faces, 0, 0);
		send(chat, FriendChattingActivity.box.getEditTextBox().getText() + " second");
		// Opens the sticker panel and its first category, then waits for the stickers to be laid
		// out.
		FriendChattingActivity.box.getButtonBox().performClick();
		pause();
		FriendChattingActivity.box.getRl_moren1().performClick();
		RecyclerView stickers = FriendChattingActivity.box.getRy_lottei();
		AppDriver.idleUntil(() -> stickers.getChildCount() > 0, AppDriver.WAIT_MS);
		pause();
		stickers.getChildAt(0).performClick();
		List<Message> mine = shown(3);
		assertEquals(Arrays.asList("first", "\uD83D\uDE42 second"), rows(chat).subList(0, 2).stream().map(FriendChatTest::last).collect(Collectors.toList()));
		// The third message, the sticker, must have msgType 9.
		assertEquals(9, mine.get(2).getMsgType());

		// B sees the same two texts, the sticker arrives as its file name, and the sticker row's
		// animation loads.
		chat = openFromConversations(f[1], nick(f[0]));
		List<Message> theirs = shown(3);
		assertEquals(Arrays.asList("first", "\uD83D\uDE42 second"), rows(chat).subList(0, 2).stream().map(FriendChatTest::last).collect(Collectors.toList()));
		assertEquals("smile.json", theirs.get(2).getText());
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		View sticker = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		LottieAnimationView anim = findLottie(sticker);
		assertTrue(AppDriver.idleUntil(() -> anim.getComposition() != null, AppDriver.WAIT_MS));
	}

	@Test
	public void readConversationShowsBothSidesLiveMessagesAndReadReceipts() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		a.say(f[3], "one");
		a.say(f[3], "two");
		FriendChattingActivity chat = openFromConversations(f[1], nick(f[0]));
		List<Message> l = shown(2);
		assertFalse(l.get(0).isOutgoing());
		// Opening the conversation must send A a read event.
		assertTrue(AppDriver.idleUntil(() -> !a.reads.isEmpty(), AppDriver.WAIT_MS));
		send(chat, "three");
		a.say(f[3], "four");
		assertTrue(AppDriver.idleUntil(() -> shown(4).size() == 4, AppDriver.WAIT_MS));
		assertEquals("one|two|three|four|", texts(shown(4)));
		List<String> rows = rows(chat);
		assertEquals(Arrays.asList("one", "two", "three", "four"), rows.stream().map(FriendChatTest::last).collect(Collectors.toList()));
		assertTrue(rows.get(0).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} one"));
		assertTrue(shown(4).get(2).isOutgoing());

		// A reports reading with cmd 22, chatType 7 and a range from 1 to a minute ahead; B's own
		// message three, at data index 2, must then show the read icon.
		a.emit("readEvent", f[3], 22, 7, 0, "{\"start\":\"1\",\"end\":\"" + (System.currentTimeMillis() + 60000) + "\"}");
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		assertTrue(AppDriver.idleUntil(() -> {
			ImageView status = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.mv_message_type);
			return status.getVisibility() == View.VISIBLE
					&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.message_read_icon_y;
		}, AppDriver.WAIT_MS));
		a.close();
	}

	@Test
	public void copyRecallAndDeleteMessages() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		Peer b = new Peer(f[1]); // my other device, connected before the chat opens
		a.say(f[3], "from a");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		send(chat, "copy me");
		send(chat, "recall me");
		assertEquals("from a|copy me|recall me|", texts(shown(3)));

		// Index 1 is copy me, index 2 recall me and index 0 from a; the recall and the delete
		// leave copy me and the withdrawal notice.
		menu(chat, 1, R.string.chat_copy);
		assertEquals("copy me", ((android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());

		menu(chat, 2, R.string.chat_withdraw);
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("recall me"), AppDriver.WAIT_MS));

		menu(chat, 0, R.string.chat_delete);
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("from a"), AppDriver.WAIT_MS));
		assertEquals(Arrays.asList("copy me", nick(f[1]) + " withdrew a message"), rows(chat).stream().map(FriendChatTest::last).collect(Collectors.toList()));
		// the other side got the recall on its socket
		assertTrue(a.notices.stream().anyMatch(n -> n.contains("\"cmd\":20")));
		a.close();

		// my other device deletes the first of two messages: its notice carries no "data"
		Message copy = shown(0).get(0);
		// Sent from B to A on B's second socket, carrying the message's fingerprint and its id in
		// extras; the open chat must drop that message.
		MsgIO del = new MsgIO();
		del.setFrom(f[3]);
		del.setTo(f[2]);
		del.setCmd(30);
		del.setFinger(copy.getFingerPrintOfProtocal());
		del.setExtras("{\"ms\":[\"" + copy.getMessageId() + "\"]}");
		b.socket.emit("notificationEvent", new org.json.JSONObject(new com.google.gson.Gson().toJson(del)), (io.socket.client.Ack) x -> {});
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("copy me"), AppDriver.WAIT_MS));
		b.close();
	}

	@Test
	public void replyQuotesTheMessage() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		a.say(f[3], "question");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		shown(1);
		// Choosing reply shows the reply bar, and sending hides it again.
		menu(chat, 0, R.string.chat_reply);
		assertEquals(View.VISIBLE, FriendChattingActivity.box.getLl_reply().getVisibility());
		send(chat, "answer");
		List<Message> l = shown(2);
		assertEquals(View.GONE, FriendChattingActivity.box.getLl_reply().getVisibility());
		a.close();

		// A's chat must show two rows, the second quoting question together with answer.
		FriendChattingActivity aChat = openFromContacts(f[0], nick(f[1]));
		AppDriver.idleUntil(() -> rows(aChat).size() == 2, AppDriver.WAIT_MS);
		List<String> rows = rows(aChat);
		assertTrue(rows.toString(), rows.size() == 2 && rows.get(1).contains("question") && rows.get(1).contains("answer"));
	}

	@Test
	public void friendsCardOpensFromTheChat()
	{
		String[] f = friends();
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		pause();
		// The card opened from the chat must show A's nick.
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		Activity card = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity.class, AppDriver.WAIT_MS);
		assertNotNull(card);
		assertTrue(AppDriver.screen(card), AppDriver.screen(card).contains(nick(f[0])));
	}
}

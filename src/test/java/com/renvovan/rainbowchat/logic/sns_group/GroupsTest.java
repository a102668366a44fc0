/*
 * Robolectric tests that drive the app's group features end to end, from creating a group through
 * chatting, voice, group settings, membership changes, joining and history loading. Before each
 * test three accounts are registered and made mutual friends over REST. Each test then signs in
 * through the UI with AppDriver, taps views, and checks both what the screens show and what the
 * server returns. login sets MyApplication.AVATAR_TOKEN, so post and serverGroup run as whoever
 * signed in last. GroupChattingActivity.box and chattingDatas are static, so send, shown and
 * lastVoice always act on the chat opened most recently. Waits poll with AppDriver.idleUntil up to
 * WAIT_MS.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AddFriend;
import com.renvovan.rainbowchat.bean.FriendHandle;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupManagerSActivity;
import com.renvovan.rainbowchat.logic.more.SettingsActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.MD5Util;
import com.selsatec.framework.dto.DataFromClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Runs under AppTestRunner with MediaTest's Microphone shadow installed, so the recorder opened in
 * the voice test records against that shadow.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.renvovan.rainbowchat.logic.chat_root.MediaTest.Microphone.class)
public class GroupsTest
{
	/**
	 * The one password every account here is registered and signed in with; login sends it through
	 * MD5Util rather than as typed.
	 */
	static final String PW = "secret1";
	/** accounts (e-mail) and their user ids */
	String a, b, c, aId, bId, cId;

	/**
	 * Registers A, B and C and signs each in once to learn their ids. It then sends friend
	 * requests A to B, A to C and B to C, and has the receivers accept A's and B's. That leaves
	 * all three as mutual friends, which createGroup needs, because the picker lists only friends.
	 */
	@Before
	public void threeFriends()
	{
		// a new process: no socket of an earlier test's user (MyApplication keeps it in a static field)
		if (MyApplication.mSocket != null)
			MyApplication.mSocket.close();
		// Nulling the field after closing means the next switchTo opens a fresh socket. mSocketCS
		// and ZDDLstatue are set as well, so every test begins from the same static flags whatever
		// an earlier test left.
		MyApplication.mSocket = null;
		MyApplication.mSocketCS = true;
		MyApplication.ZDDLstatue = false;
		// register returns the account string that login and switchTo take; aId, bId and cId come
		// from the sign-ins below.
		a = AppDriver.register("ga@x.test", PW);
		b = AppDriver.register("gb@x.test", PW);
		c = AppDriver.register("gc@x.test", PW);
		aId = login(a);
		bId = login(b);
		cId = login(c);
		// A must sign in again before these requests, because post sends the token of the last
		// login, which at this point is C's.
		login(a);
		post("/swim-user-friend-apply/add", addFriend(bId));
		post("/swim-user-friend-apply/add", addFriend(cId));
		login(b);
		post("/swim-user-friend-apply/add", addFriend(cId));
		// B accepts A's request here; B's own request to C is accepted by C two lines down.
		post("/swim-user-friend-apply/handle", handle(aId));
		login(c);
		post("/swim-user-friend-apply/handle", handle(aId));
		post("/swim-user-friend-apply/handle", handle(bId));
	}

	/** Signs in over the app's REST helper (the token then goes with every request); returns the user id. */
	static String login(String account)
	{
		// Builds the same login form the app submits; type "1" is passed as is.
		LoginInfo3 li = new LoginInfo3();
		li.setUsername(account);
		li.setPassword(MD5Util.encrypt(PW));
		li.setType("1");
		// The helper's return value is a JSON string whose "data" member holds the login result;
		// the token and the id both come from that one object.
		JSONObject r = JSON.parseObject(String.valueOf(HttpRestHelper.submitLoginToServer(li).getReturnValue()));
		// Every later REST call in the test carries this token, so the last account passed to
		// login is the one the server sees.
		MyApplication.AVATAR_TOKEN = HttpRestHelper.parseLoginFromServer(r.getString("data")).getToken();
		return HttpRestHelper.parseLoginFromServer(r.getString("data")).getId();
	}

	/**
	 * Sends any bean as JSON in a DataFromClient to the given path over the app's default HTTP
	 * service and returns the raw reply text.
	 */
	static String post(String path, Object data)
	{
		Object r = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
				.sendObjToServer(DataFromClient.n().setNewData(JSON.toJSONString(data)), true, 0, path, true).getReturnValue();
		// Accepts code 200 written either as a string or as a number. On failure the message shows
		// the path and the whole reply.
		assertTrue(path + ": " + r, String.valueOf(r).contains("\"code\":\"200\"") || String.valueOf(r).contains("\"code\":200"));
		return String.valueOf(r);
	}

	/**
	 * A friend request bean addressed to the given user id, with a fixed greeting.
	 */
	static AddFriend addFriend(String to)
	{
		AddFriend f = new AddFriend();
		f.setToUid(to);
		f.setDescription("hi");
		return f;
	}

	/**
	 * Answers the request sent by the given user; status 1 is the value this suite uses to accept.
	 */
	static FriendHandle handle(String from)
	{
		FriendHandle h = new FriendHandle();
		h.setFromUid(from);
		h.setStatus(1);
		return h;
	}

	/** Signs out whoever is signed in (settings, exit, confirm), signs in the account and opens the portal's first tab, which connects the socket; returns that tab. */
	static AlarmsActivity switchTo(String account)
	{
		// Leaves that account signed in, with its socket connected, for every UI step that
		// follows.
		return AppDriver.switchTo(account, PW);
	}

	static GroupsActivity groupsTab()
	{
		// A new GroupsActivity each time, with an empty intent, so its list is built from the
		// groups the provider holds now.
		return AppDriver.start(GroupsActivity.class, new Intent());
	}

	/** Rows of a list as the user sees them. */
	static View row(ListView lv, int i)
	{
		// Passing null as the convert view makes the adapter inflate and bind a new row on each
		// call. Clicks on that row reach whatever listeners the adapter set, even though the row
		// is not attached to the list.
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Concatenates the visible texts of all rows, separated by '|'. The result is used in
	 * assertion messages and in contains checks such as rows(ml).contains("gb").
	 */
	static String rows(ListView lv)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(texts(row(lv, i))).append('|');
		return sb.toString();
	}

	/**
	 * Depth-first walk of the view tree. Each TextView adds its text plus a space, and any other
	 * leaf adds nothing. Example: a row holding a name "gb" and a time "10:00" gives "gb 10:00 ".
	 */
	static String texts(View v)
	{
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Returns the index of the first row whose view with textId contains the text, or -1 if none
	 * does. Because this is a substring match, "gc" also finds a nickname such as "gcx".
	 */
	static int rowWith(ListView lv, int textId, String text)
	{
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			TextView t = row(lv, i).findViewById(textId);
			if (t != null && t.getText().toString().contains(text))
				return i;
		}
		return -1;
	}

	/** A signs in, creates a group of B and C on the groups tab; returns the group chat that opens. */
	GroupChattingActivity createGroup()
	{
		// Leaves A signed in and the new group chat in front. The group's id is kept in the chat's
		// "__gid__" extra, which the tests read.
		switchTo(a);
		GroupsActivity tab = groupsTab();
		// Opens the member picker that lists A's friends.
		tab.findViewById(R.id.rl_addfl).performClick();
		GroupMemberActivity pick = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
		ListView lv = pick.findViewById(R.id.groupchat_groupmember_list_listView);
		// C's row showing means the friend list has arrived from the server.
		assertTrue(rows(lv), AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, "gc") >= 0, AppDriver.WAIT_MS));
		// no member chosen: no group
		pick.findViewById(R.id.tv_queding).performClick();
		// Tapping confirm with nobody ticked only shows this toast and keeps the picker open.
		assertEquals(pick.getString(R.string.creat_group_friends), ShadowToast.getTextOfLatestToast());
		assertTrue(!pick.isFinishing());
		// the user takes a moment to choose (the button ignores a second tap within the fast-click interval)
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// Ticks B and C by tapping the content area of each row, found by nickname.
		for (String nick : new String[]{"gb", "gc"})
			row(lv, rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, nick))
					.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		pick.findViewById(R.id.tv_queding).performClick();
		// Confirming with members ticked creates the group and opens its chat.
		GroupChattingActivity chat = AppDriver.nextUntil(GroupChattingActivity.class, AppDriver.WAIT_MS);
		// the server's notice of the new group (cmd 52) puts it into my groups
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsProvider()
				.getGroupInfoByGid(chat.getIntent().getStringExtra("__gid__")) != null, AppDriver.WAIT_MS));
		return chat;
	}

	@Test
	public void createGroupFromFriendsEveryMemberSeesIt()
	{
		// The group's name is the creator's nickname followed by a comma and the other members, as
		// the prefix check below shows. Each member must then find that name on their groups tab
		// and open the same chat.
		GroupChattingActivity chat = createGroup();
		assertNotNull(chat);
		String name = ((TextView) chat.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString();
		assertTrue(name, name.startsWith(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserNickname() + ","));

		for (String member : new String[]{b, c})
		{
			// Each member signs in on this device in turn; the group has to reach their groups
			// list through the server.
			switchTo(member);
			GroupsActivity tab = groupsTab();
			ListView lv = tab.findViewById(R.id.groupchat_groups_list_listView);
			assertTrue(AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groups_list_item_nameView, name) >= 0, AppDriver.WAIT_MS));
			row(lv, rowWith(lv, R.id.groupchat_groups_list_item_nameView, name))
					.findViewById(R.id.groupchat_groups_list_item_contentLL).performClick();
			GroupChattingActivity opened = AppDriver.nextUntil(GroupChattingActivity.class, AppDriver.WAIT_MS);
			assertEquals(name, ((TextView) opened.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString());
		}
	}

	/**
	 * The chat's title, which is the group's name for a group chat.
	 */
	static String title(GroupChattingActivity chat)
	{
		return ((TextView) chat.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString();
	}

	/** Types the text into the chat's input box and taps send; waits until the server has acknowledged it. */
	static void send(GroupChattingActivity chat, String typed)
	{
		// append keeps text already in the box, such as the "@name " that a long press on an
		// avatar puts there, so the whole box is what gets sent.
		GroupChattingActivity.box.getEditTextBox().append(typed);
		String text = GroupChattingActivity.box.getEditTextBox().getText().toString();
		// The wait below treats a message as acknowledged once the list holds its text with a
		// non-null seqId. The failure message shows the text, the latest toast and the list size.
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertTrue(text + " " + ShadowToast.getTextOfLatestToast() + " " + GroupChattingActivity.chattingDatas.getDataList().size(), AppDriver.idleUntil(() -> {
			for (Message m : GroupChattingActivity.chattingDatas.getDataList())
				if (text.equals(m.getText()) && m.getSeqId() != null)
					return true;
			return false;
		}, AppDriver.WAIT_MS));
	}

	/** The texts of the chat's messages of the given sender (null: any), in the order shown. */
	static java.util.List<String> shown(String sender)
	{
		// Keeps only messages of type 0, in list order; pass null to take every sender.
		java.util.List<String> l = new ArrayList<>();
		for (Message m : GroupChattingActivity.chattingDatas.getDataList())
			if (m.getMsgType() == 0 && (sender == null || sender.equals(m.getSenderId())))
				l.add(m.getText());
		return l;
	}

	/** Signs in as the member and opens the group from the groups tab. */
	static GroupChattingActivity openGroup(String account, String name)
	{
		// A full sign-out and sign-in, then the same path through the groups tab as a user would
		// take.
		switchTo(account);
		return openFromTab(name);
	}

	static GroupChattingActivity openFromTab(String name)
	{
		// Waits for the named row, opens it, and checks that the chat's title matches, which
		// proves the right group opened.
		ListView lv = groupsTab().findViewById(R.id.groupchat_groups_list_listView);
		assertTrue(AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groups_list_item_nameView, name) >= 0, AppDriver.WAIT_MS));
		row(lv, rowWith(lv, R.id.groupchat_groups_list_item_nameView, name))
				.findViewById(R.id.groupchat_groups_list_item_contentLL).performClick();
		GroupChattingActivity chat = AppDriver.nextUntil(GroupChattingActivity.class, AppDriver.WAIT_MS);
		assertEquals(name, title(chat));
		return chat;
	}

	@Test
	public void chatInGroupEveryMemberGetsEachMessageOnceInOrder()
	{
		GroupChattingActivity chat = createGroup();
		String name = title(chat);
		// The text contains a surrogate pair, so delivery of characters outside the Basic
		// Multilingual Plane is checked too.
		String hi = "hi all \uD83D\uDE00";
		send(chat, hi);
		send(chat, "second");

		GroupChattingActivity other = null;
		// C goes first and B last, so other ends up as B's open chat for the mention below. equals
		// on the list checks both messages arrive once each and in order.
		for (String member : new String[]{c, b})
		{
			other = openGroup(member, name);
			assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(aId).equals(java.util.Arrays.asList(hi, "second")), AppDriver.WAIT_MS));
		}
		// B mentions A: a long press on A's avatar puts "@<name> " into the box
		ListView lv = other.findViewById(R.id.chatting_list_view_listView);
		// The newest row, whose avatar the test takes to be A's after the check above.
		int last = GroupChattingActivity.chattingDatas.size() - 1;
		assertTrue(row(lv, last).findViewById(R.id.mv_userhead).performLongClick());
		send(other, "see you");
		// B's first text message in the chat, which must be the mention followed by " see you".
		String sent = shown(bId).get(0);
		assertTrue(sent, sent.startsWith("@") && sent.endsWith(" see you"));

		// A, online, sees a mention that B (on another phone, the app's message form over its own socket) sends
		AlarmsActivity alarms = switchTo(a);
		// login(b) overwrites the shared token. A's token is saved first and restored after B's is
		// copied into the socket query, so the app's own REST calls keep running as A.
		String token = MyApplication.AVATAR_TOKEN;
		login(b);
		io.socket.client.IO.Options o = new io.socket.client.IO.Options();
		o.query = "authorization=" + MyApplication.AVATAR_TOKEN;
		MyApplication.AVATAR_TOKEN = token;
		io.socket.client.Socket phoneB = null;
		try
		{
			// A second socket.io connection to the IM server carrying B's token stands in the
			// test's own comment for B's phone; the app's socket stays A's.
			phoneB = io.socket.client.IO.socket(MyApplication.IM_SERVER_IP, o).connect();
			io.socket.client.Socket s = phoneB;
			assertTrue(AppDriver.idleUntil(s::connected, AppDriver.WAIT_MS));
			MsgIO m = new MsgIO();
			m.setFrom(bId);
			m.setGroup(chat.getIntent().getStringExtra("__gid__"));
			// A fresh UUID as the fingerprint, so the message is not taken for one already sent.
			m.setFinger(java.util.UUID.randomUUID().toString());
			m.setMsgType(0);
			m.setContent("@you again");
			// extras is JSON whose "aite" value is itself a JSON-encoded array string holding A's
			// id, hence the double escaping.
			m.setExtras("{\"aite\":\"[\\\"" + aId + "\\\"]\"}");
			// The bean is turned into JSON by Gson and then into an org.json object, which is what
			// the socket.io client emits on "groupEvent".
			s.emit("groupEvent", new org.json.JSONObject(new com.google.gson.Gson().toJson(m)));
		}
		catch (Exception e)
		{
			// IO.socket and the org.json constructor throw checked exceptions; wrapping them lets
			// the test fail with the cause.
			throw new RuntimeException(e);
		}
		String aite = alarms.getString(R.string.aite);
		// A's alarms screen must show the aite string, which is how the test sees the mention
		// arrive.
		assertTrue(AppDriver.screen(alarms), AppDriver.idleUntil(() -> AppDriver.screen(alarms).contains(aite), AppDriver.WAIT_MS));
		phoneB.close();
		GroupChattingActivity mine = openFromTab(name);
		// B's messages must be exactly the UI mention and then the socket one, once each. A's two
		// messages must still be exactly two.
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(bId).equals(java.util.Arrays.asList(sent, "@you again")), AppDriver.WAIT_MS));
		assertEquals(java.util.Arrays.asList(hi, "second"), shown(aId));

		// A quotes B's message and sends two messages before the server answers the first: only the first quotes it
		ListView ml = mine.findViewById(R.id.chatting_list_view_listView);
		// The newest message, whose fingerprint the quote must carry.
		int q = GroupChattingActivity.chattingDatas.getDataList().size() - 1;
		String finger = GroupChattingActivity.chattingDatas.get(q).getFingerPrintOfProtocal();
		assertNotNull(finger);
		// The long-click listener is called directly with a null view, which opens the message's
		// action dialog.
		ml.getOnItemLongClickListener().onItemLongClick(ml, null, q, 0);
		// Item index 1 is the entry this test uses to quote.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// setText replaces the box, and the two sends run without waiting in between, so r2 goes
		// out before the server has answered r1.
		for (String r : new String[]{"r1", "r2"})
		{
			GroupChattingActivity.box.getEditTextBox().setText(r);
			mine.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		}
		// Keeps acknowledged messages by text; the wait ends once both r1 and r2 have a seqId.
		java.util.Map<String, Message> byText = new java.util.HashMap<>();
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> {
			for (Message m : GroupChattingActivity.chattingDatas.getDataList())
				if (m.getSeqId() != null)
					byText.put(m.getText(), m);
			return byText.containsKey("r1") && byText.containsKey("r2");
		}, AppDriver.WAIT_MS));
		// The quoted fingerprint sits in r1's extra under "finger", and r2's extra has none, so
		// the quote is used by one send only.
		assertEquals(finger, JSON.parseObject(byText.get("r1").getExtra()).getString("finger"));
		assertEquals(null, JSON.parseObject(byText.get("r2").getExtra()).getString("finger"));
	}


	@Test
	public void memberAvatarOpensTheMembersInfoAlsoOnceTheGroupIsDissolved()
	{
		// Both B and A open the group through the groups tab, so B's message is already in A's
		// chat list.
		String name = title(createGroup());
		send(openGroup(b, name), "from b");
		GroupChattingActivity chat = openGroup(a, name);
		String gid = chat.getIntent().getStringExtra("__gid__");
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(bId).contains("from b"), AppDriver.WAIT_MS));
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		java.util.List<Message> l = GroupChattingActivity.chattingDatas.getDataList();
		// Index of B's first message in the static chat list, which is also its row index in the
		// list view.
		int i = l.indexOf(l.stream().filter(m -> bId.equals(m.getSenderId())).findFirst().get());
		// the owner taps B's avatar: B's info as the group's owner sees it, with the search in their chat
		row(lv, i).findViewById(R.id.mv_userhead).performClick();
		// Tapping B's avatar while the group exists opens B's info with the chat-search row shown.
		com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity info = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity.class, AppDriver.WAIT_MS);
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_searchchat).getVisibility());
		// the owner dissolves the group on another device while this chat stays open: B's avatar opens B's info as the chat was built to (no search)
		assertTrue(String.valueOf(HttpRestHelper.submitDismissGroupToServer(null, null, gid).getReturnValue()).contains("200"));
		// The dissolve reaches the local groups provider; after that, the same row index i is
		// tapped again.
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid) == null, AppDriver.WAIT_MS));
		row(lv, i).findViewById(R.id.mv_userhead).performClick();
		info = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity.class, AppDriver.WAIT_MS);
		// With the group gone, B's info has no chat search.
		assertEquals(View.GONE, info.findViewById(R.id.ll_searchchat).getVisibility());
	}

	/**
	 * The last message of type 2 in the open chat, or null if there is none.
	 */
	static Message lastVoice()
	{
		Message v = null;
		for (Message m : GroupChattingActivity.chattingDatas.getDataList())
			if (m.getMsgType() == 2)
				v = m;
		return v;
	}

	@Test
	public void voiceInGroupIsRecordedAndAMemberPlaysIt() throws Exception
	{
		GroupChattingActivity chat = createGroup();
		String name = title(chat);
		// Recording needs this runtime permission; without it the recorder screen would not
		// record.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		com.renvovan.rainbowchat.soundrecording.SoundActivity rec = AppDriver.nextUntil(com.renvovan.rainbowchat.soundrecording.SoundActivity.class, AppDriver.WAIT_MS);
		TextView duration = rec.findViewById(R.id.chatting_list_view_record_frame_viewDuration);
		// Recording runs until the duration shows two seconds before send is tapped.
		assertTrue(AppDriver.idleUntil(() -> "00:02".contentEquals(duration.getText()), AppDriver.WAIT_MS));
		rec.findViewById(R.id.chatting_list_view_record_frame_llSend).performClick();
		// A voice message counts as sent once it has send status 1 and a seqId from the server.
		// Its text holds the file name used below.
		assertTrue(AppDriver.idleUntil(() -> lastVoice() != null && lastVoice().getSendStatus() == 1 && lastVoice().getSeqId() != null, AppDriver.WAIT_MS));
		String file = lastVoice().getText();

		// C's phone holds no copy: C's player streams it from the server
		GroupChattingActivity other = openGroup(c, name);
		assertTrue(AppDriver.idleUntil(() -> lastVoice() != null && file.equals(lastVoice().getText()), AppDriver.WAIT_MS));
		// Every data source reports a 2000 ms duration with no preparation delay, so playback can
		// start at once.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		// A one-element array, because the lambda may only capture an effectively final variable;
		// it receives the shadow of each player the app creates.
		org.robolectric.shadows.ShadowMediaPlayer[] player = new org.robolectric.shadows.ShadowMediaPlayer[1];
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		// Deleting C's local copy, if any, forces the player to use a download URL rather than a
		// file.
		new java.io.File(com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.getSendVoiceSavedDirHasSlash(other) + file).delete();
		ListView lv = other.findViewById(R.id.chatting_list_view_listView);
		row(lv, GroupChattingActivity.chattingDatas.getDataList().indexOf(lastVoice())).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		// The player reaching STARTED means the bubble tap began playback.
		assertTrue(AppDriver.idleUntil(() -> player[0] != null && player[0].getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, AppDriver.WAIT_MS));
		String url = null;
		// The URL can be built in two forms, with dump true or false. Whichever one equals the
		// player's data source is kept, and the test does not fix which.
		for (boolean dump : new boolean[]{true, false})
			if (player[0].getDataSource().equals(org.robolectric.shadows.util.DataSource.toDataSource(com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.getVoiceDownloadURL(other, file, dump))))
				url = com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.getVoiceDownloadURL(other, file, dump);
		assertNotNull(url);
		// Downloading that URL must return an AMR file, which begins with the "#!AMR" header.
		try (java.io.InputStream in = new java.net.URL(url).openStream())
		{
			assertTrue(new String(in.readAllBytes()).startsWith("#!AMR"));
		}
	}

	/** Taps the chat's "more" button; returns the group info screen it opens, once the server's answer about the group is in. */
	static GroupInfoActivity openInfo(GroupChattingActivity chat)
	{
		// Taps "more" and polls getNextStartedActivity, which removes the intent it returns. The
		// info screen is then built from that intent with Robolectric directly.
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		Intent[] opened = new Intent[1];
		assertTrue(AppDriver.idleUntil(() -> (opened[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, AppDriver.WAIT_MS));
		GroupInfoActivity info = org.robolectric.Robolectric.buildActivity(GroupInfoActivity.class, opened[0]).setup().get();
		// A non-null adapter on the members grid marks the server's answer as loaded.
		assertTrue(AppDriver.idleUntil(() -> info.ry_cyth1.getAdapter() != null, AppDriver.WAIT_MS));
		return info;
	}

	/** The group as the server gives it to the signed-in user. */
	static JSONObject serverGroup(String gid, String uid)
	{
		// uid may be null, as roleOf passes; the reply is parsed whole, with the group under
		// "data".
		return JSON.parseObject(String.valueOf(HttpRestHelper.submitGetGroupInfoToServer(gid, uid).getReturnValue()));
	}

	static void tapAndConfirm(View v)
	{
		// Idling two seconds first lets the fast-click interval pass, so the tap is not ignored.
		// The final idle runs the work queued by the confirm before the caller checks results.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		v.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void groupInfoMyNicknameNoticeAndSwitches()
	{
		// A message is sent first, so clearing the history below has something to clear.
		GroupChattingActivity chat = createGroup();
		String gid = chat.getIntent().getStringExtra("__gid__");
		send(chat, "before clearing");
		GroupInfoActivity info = openInfo(chat);

		// the owner's upgrade row opens the upgrade screen
		info.findViewById(R.id.groupchat_groupinfo_memberssjBtn).performClick();
		// The upgrade screen opening is all that is checked.
		assertNotNull(AppDriver.nextUntil(com.renvovan.rainbowchat.logic.chat_group.UpgradeGroupActivity.class, AppDriver.WAIT_MS));

		// my nickname in the group (GroupEditActivity, type 2)
		info.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn).performClick();
		com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity edit = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity.class, AppDriver.WAIT_MS);
		((android.widget.EditText) edit.findViewById(R.id.et_user_edit_ramark)).setText("Boss");
		// Saving finishes the editor; the alias is then read back from the server as myGroupAlias.
		edit.findViewById(R.id.user_edit).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));
		assertEquals("Boss", serverGroup(gid, aId).getJSONObject("data").getString("myGroupAlias"));

		// the notice (type 3), not sent to the members as a message
		info.findViewById(R.id.groupchat_groupinfo_notice_LL).performClick();
		edit = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity.class, AppDriver.WAIT_MS);
		((android.widget.EditText) edit.findViewById(R.id.et_user_edit_ramark)).setText("Meet at five");
		edit.findViewById(R.id.user_edit).performClick();
		// Saving the notice first shows a ProgressDialog, which is itself an AlertDialog. The wait
		// therefore skips it and waits for the question dialog that follows.
		assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), AppDriver.WAIT_MS));
		// The negative answer keeps the notice from being sent to the members as a message; the
		// notice must still be saved in the group's remarks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));
		assertTrue(serverGroup(gid, aId).getJSONObject("data").getString("remarks"), serverGroup(gid, aId).getJSONObject("data").getString("remarks").contains("Meet at five"));

		// mute, pin, show nicknames: each switch turns once the server has taken it
		android.widget.CheckBox mute = info.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
		android.widget.CheckBox top = info.findViewById(R.id.groupchat_groupinfo_top_switch);
		android.widget.CheckBox nick = info.findViewById(R.id.groupchat_groupinfo_showNick_switch);
		// The starting states are read first, so each check below expects a flip whatever the
		// defaults are.
		boolean muted = mute.isChecked(), topped = top.isChecked(), shown = nick.isChecked();
		info.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn).performClick();
		info.findViewById(R.id.groupchat_groupinfo_topBtn).performClick();
		info.findViewById(R.id.groupchat_groupinfo_showNickBtn).performClick();
		// All three boxes must have turned. Each local setting must then match: the tone setting,
		// the always-top flag and the show-nick setting.
		assertTrue(AppDriver.idleUntil(() -> mute.isChecked() != muted && top.isChecked() != topped && nick.isChecked() != shown, AppDriver.WAIT_MS));
		assertEquals(!muted, com.renvovan.rainbowchat.utils.PreferencesToolkits.isGroupMsgToneOpen(info, gid));
		assertEquals(!topped, MyApplication.getInstances().getIMClientManager().getAlarmsProvider().isGroupChatMessageAlwaysTop(gid));
		assertEquals(!shown, com.renvovan.rainbowchat.utils.PreferencesToolkits.isGroupShowNick(info, gid));

		// clear the group's history (owner): the chat opened again shows none of it
		tapAndConfirm(info.findViewById(R.id.clear_groups_chat_history));
		// chattingDatas is static, so it is the open chat's list that must become empty.
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> GroupChattingActivity.chattingDatas.getDataList().isEmpty(), AppDriver.WAIT_MS));
	}

	@Test
	public void groupInfoLeaveAndDissolve()
	{
		String name = title(createGroup());

		// B leaves: the group goes from B's groups and the server has two members
		GroupChattingActivity chat = openGroup(b, name);
		// B is an ordinary member, so the dismiss button is hidden for B.
		String gid = chat.getIntent().getStringExtra("__gid__");
		GroupInfoActivity info = openInfo(chat);
		assertEquals(View.GONE, info.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn).getVisibility());
		tapAndConfirm(info.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn));
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(info::isFinishing, AppDriver.WAIT_MS));
		// Leaving finishes the info screen with 2001 + 1 as its result code, against 2001 for
		// dissolving below.
		assertEquals(2001 + 1, org.robolectric.Shadows.shadowOf(info).getResultCode());
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid) == null, AppDriver.WAIT_MS));
		// A new groups tab no longer lists the group for B.
		assertEquals(-1, rowWith(groupsTab().findViewById(R.id.groupchat_groups_list_listView), R.id.groupchat_groups_list_item_nameView, name));

		// A, the owner, dissolves the group: it is gone from the server and from A's groups
		info = openInfo(openGroup(a, name));
		// After B leaves, the server counts two members.
		assertEquals("2", serverGroup(gid, aId).getJSONObject("data").getString("groupMemberCount"));
		tapAndConfirm(info.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn));
		// info is assigned twice, so the lambda needs this copy, which is effectively final.
		GroupInfoActivity shown = info;
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(shown::isFinishing, AppDriver.WAIT_MS));
		assertEquals(2001, org.robolectric.Shadows.shadowOf(info).getResultCode());
		// Once dissolved, the server no longer answers code 200 for the group.
		assertTrue(serverGroup(gid, aId).toString(), !"200".equals(serverGroup(gid, aId).getString("code")));
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid) == null, AppDriver.WAIT_MS));
	}

	/** Taps the member of the given nickname on a members screen, then the screen's confirm button. */
	static void pickAndConfirm(GroupMemberActivity members, String nick)
	{
		// Waits for the nickname's row, idles past the fast-click interval, ticks the row and
		// confirms.
		ListView lv = members.findViewById(R.id.groupchat_groupmember_list_listView);
		assertTrue(rows(lv), AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, nick) >= 0, AppDriver.WAIT_MS));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row(lv, rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, nick))
				.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		members.findViewById(R.id.tv_queding).performClick();
	}

	static String roleOf(String gid, String uid)
	{
		// Asks the server with no uid and scans the members array for userId. Returns that
		// member's groupRole, or null when the user is not a member.
		for (Object m : serverGroup(gid, null).getJSONObject("data").getJSONArray("members"))
			if (uid.equals(((JSONObject) m).getString("userId")))
				return ((JSONObject) m).getString("groupRole");
		return null;
	}

	@Test
	public void membersInviteAppointManagerMuteAndHandOver()
	{
		// D is made A's friend only, so A can invite D; D is not in the group createGroup makes.
		String d = AppDriver.register("gd@x.test", PW);
		String dId = login(d);
		login(a);
		post("/swim-user-friend-apply/add", addFriend(dId));
		login(d);
		post("/swim-user-friend-apply/handle", handle(aId));
		GroupChattingActivity chat = createGroup();
		String gid = chat.getIntent().getStringExtra("__gid__");
		GroupInfoActivity info = openInfo(chat);
		TextView count = info.findViewById(R.id.tv_groupmembersize);
		TextView owner = info.findViewById(R.id.groupchat_groupinfo_ownerName_text);

		// the owner's screen right after creating: the owner, the group's number and Dismiss; the owner may not leave
		assertEquals(AppDriver.nick(a), owner.getText().toString());
		assertEquals(serverGroup(gid, aId).getJSONObject("data").getString("groupNum"), ((TextView) info.findViewById(R.id.groupchat_groupinfo_groupIDBtn_text)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn).getVisibility());
		// The owner tapping leave only gets the group_leave_man toast; A stays in the group.
		tapAndConfirm(info.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn));
		assertEquals(info.getString(R.string.group_leave_man), ShadowToast.getTextOfLatestToast());

		// invite D (mode 2): the info screen shows the new count
		info.findViewById(R.id.groupchat_groupinfo_inviteBtn).performClick();
		// The intent is peeked before nextUntil, and kept so the picker's result can be handed
		// back to the info screen with receiveResult.
		Intent started = org.robolectric.Shadows.shadowOf(info).peekNextStartedActivityForResult().intent;
		GroupMemberActivity members = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
		pickAndConfirm(members, "gd");
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(members::isFinishing, AppDriver.WAIT_MS));
		// The picker's result is delivered by hand. The count then shows four members, and D's
		// role is MEMBER.
		org.robolectric.Shadows.shadowOf(info).receiveResult(started, org.robolectric.Shadows.shadowOf(members).getResultCode(), org.robolectric.Shadows.shadowOf(members).getResultIntent());
		assertTrue(count.getText().toString(), count.getText().toString().contains("(4)"));
		assertEquals("MEMBER", roleOf(gid, dId));

		// appoint B a manager (GroupManagerSActivity, members mode 1 picking managers, the permissions pop-up)
		info.findViewById(R.id.groupchat_groupinfo_membersBtn).performClick();
		GroupManagerSActivity managers = AppDriver.nextUntil(GroupManagerSActivity.class, AppDriver.WAIT_MS);
		ListView ml = managers.getListView();
		// The list's last row opens the member picker for managers.
		ml.getAdapter().getView(ml.getAdapter().getCount() - 1, null, ml).performClick();
		started = org.robolectric.Shadows.shadowOf(managers).peekNextStartedActivityForResult().intent;
		members = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
		pickAndConfirm(members, "gb");
		// The permissions pop-up is read from the picker's private popupWindow field by
		// reflection.
		android.widget.PopupWindow pop = org.robolectric.util.ReflectionHelpers.getField(members, "popupWindow");
		assertNotNull(pop);
		pop.getContentView().findViewById(R.id.bt_ok).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(members::isFinishing, AppDriver.WAIT_MS));
		// After the pop-up's OK, the picker's result is handed back to the managers screen, which
		// must then list B.
		org.robolectric.Shadows.shadowOf(managers).receiveResult(started, org.robolectric.Shadows.shadowOf(members).getResultCode(), org.robolectric.Shadows.shadowOf(members).getResultIntent());
		assertTrue(rows(ml), rows(ml).contains("gb"));
		assertEquals("MANAGER", roleOf(gid, bId));
		// tap B, confirm: B is a member again and leaves the list
		ml.performItemClick(null, rowWith(ml, android.R.id.text1, "gb"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(() -> !rows(ml).contains("gb"), AppDriver.WAIT_MS));
		assertEquals("MEMBER", roleOf(gid, bId));

		// mute D (mode 4; no screen of the app opens this mode, so its intent is started as the factory makes it)
		members = AppDriver.start(GroupMemberActivity.class, com.renvovan.rainbowchat.utils.IntentFactory.createGroupMemberActivityIntent(info, 4, gid, true, false, false, true));
		pickAndConfirm(members, "gd");
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(members::isFinishing, AppDriver.WAIT_MS));
		// D must have status 1 and every other member status 0.
		for (Object m : serverGroup(gid, null).getJSONObject("data").getJSONArray("members"))
			assertEquals(((JSONObject) m).getString("userId").equals(dId) ? 1 : 0, ((JSONObject) m).getIntValue("status"));

		// hand the group over to C (mode 3): A's screen shows C as the owner, no Dismiss, and A may leave
		info.findViewById(R.id.groupchat_groupinfo_invite_transferBtn).performClick();
		// Mode 3 hands the group to C. The server must then show C as OWNER and A as MEMBER.
		started = org.robolectric.Shadows.shadowOf(info).peekNextStartedActivityForResult().intent;
		members = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
		pickAndConfirm(members, "gc");
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(members::isFinishing, AppDriver.WAIT_MS));
		assertEquals("OWNER", roleOf(gid, cId));
		assertEquals("MEMBER", roleOf(gid, aId));
		org.robolectric.Shadows.shadowOf(info).receiveResult(started, org.robolectric.Shadows.shadowOf(members).getResultCode(), org.robolectric.Shadows.shadowOf(members).getResultIntent());
		// Once the result is back, A's screen shows C as owner and hides dismiss. A may now leave,
		// after which A has no role in the group.
		assertEquals(AppDriver.nick(c), owner.getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn).getVisibility());
		tapAndConfirm(info.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn));
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(info::isFinishing, AppDriver.WAIT_MS));
		assertEquals(null, roleOf(gid, aId));
	}

	@Test
	public void joinByTheGroupsNumberAndTheOwnerApproves()
	{
		// D is registered but befriends nobody, so D can reach the group only by its number.
		String d = AppDriver.register("gd@x.test", PW);
		GroupChattingActivity chat = createGroup();
		String name = title(chat);
		// the group's number as its members are told it
		String number = serverGroup(chat.getIntent().getStringExtra("__gid__"), aId).getJSONObject("data").getString("groupNum");

		// D, no friend of anyone in it, finds the group by its number and joins
		switchTo(d);
		// TYPE "2" is the extra this test passes so the search form looks up a group number.
		com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity find = AppDriver.start(com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity.class, new Intent().putExtra("TYPE", "2"));
		((android.widget.EditText) find.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(number);
		find.findViewById(R.id.rl_search).performClick();
		GroupJoinQRcodeActivity join = AppDriver.nextUntil(GroupJoinQRcodeActivity.class, AppDriver.WAIT_MS);
		// The join screen shows the group's name and a member count of 3.
		assertTrue(AppDriver.idleUntil(() -> name.equals(((TextView) join.findViewById(R.id.tv_group_name)).getText().toString()), AppDriver.WAIT_MS));
		assertEquals("3", ((TextView) join.findViewById(R.id.tv_group_count)).getText().toString());
		join.findViewById(R.id.btn_join).performClick();
		// Joining sends a request and finishes the screen with the group_join_sent toast; D is not
		// yet a member.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(join::isFinishing, AppDriver.WAIT_MS));
		assertEquals(join.getString(R.string.group_join_sent), ShadowToast.getTextOfLatestToast());

		// A, the owner, approves it among the group's join requests
		GroupInfoActivity info = openInfo(openGroup(a, name));
		// The owner opens the group's join requests.
		info.findViewById(R.id.groupchat_groupinfo_aidutBtn).performClick();
		Group_Member_AuditActivity audit = AppDriver.nextUntil(Group_Member_AuditActivity.class, AppDriver.WAIT_MS);
		ListView lv = audit.findViewById(R.id.listview_audit);
		assertTrue(AppDriver.idleUntil(() -> rowWith(lv, R.id.main_verification_reminders_list_item_titleView, "gd") >= 0, AppDriver.WAIT_MS));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// Row 0 is taken to be D's request, the only one in this group.
		row(lv, 0).findViewById(R.id.bt_agree).performClick();
		String agreed = audit.getString(R.string.agreed);
		// The agree button's text becomes agreed. The openGroup call that follows then finds the
		// group on D's groups tab and checks the chat's title.
		assertTrue(AppDriver.idleUntil(() -> agreed.equals(((TextView) row(lv, 0).findViewById(R.id.bt_agree)).getText().toString()), AppDriver.WAIT_MS));

		// D is in the group now
		openGroup(d, name);
	}

	@Test
	public void olderGroupHistoryByScrollingUp()
	{
		GroupChattingActivity chat = createGroup();
		String name = title(chat);
		java.util.List<String> all = new ArrayList<>();
		// Thirty-three messages m1 to m33, each one acknowledged before the next is sent.
		for (int i = 1; i <= 33; i++)
		{
			send(chat, "m" + i);
			all.add("m" + i);
		}
		// B, on a phone that holds none of it yet, opens the group: the latest page; scrolling to the top brings the older ones
		switchTo(b);
		String gid = chat.getIntent().getStringExtra("__gid__");
		// The messages reach B's local store first; they are then removed, so the chat must fetch
		// its history from the server.
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().getMessages(MyApplication.getInstances(), gid, 0).size() == 33, AppDriver.WAIT_MS));
		MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().removeMessages(MyApplication.getInstances(), gid, true);
		chat = openFromTab(name);
		// Opening shows the latest page: subList(3, 33) is m4 to m33, 30 messages.
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(aId).equals(all.subList(3, 33)), AppDriver.WAIT_MS));
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		// Selecting row 0 and reporting an idle scroll state is how the test scrolls to the top.
		// This loads the older messages, so all 33 show in order.
		lv.setSelection(0);
		chat.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(aId).equals(all), AppDriver.WAIT_MS));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aBigGroupLoadsItsHistoryFromTheBigGroupServer() throws Exception
	{
		GroupChattingActivity chat = createGroup();
		String name = title(chat);
		String gid = chat.getIntent().getStringExtra("__gid__");
		for (String m : new String[]{"b1", "b2", "b3"})
			send(chat, m);
		// over 999 members is a paid upgrade: set here, on the stand-in server's side, by the test alone
		java.lang.reflect.Field groups = Class.forName("stubserver.Store").getDeclaredField("groups");
		// The group's entry in the static groups map of stubserver.Store is changed by reflection,
		// in the same JVM, and groupMaxCount is set to "2000".
		groups.setAccessible(true);
		((java.util.Map<String, Object>) ((java.util.Map<String, Object>) groups.get(null)).get(gid)).put("groupMaxCount", "2000");
		switchTo(b);
		// B's sign-in must bring in both the three messages and the new maximum. The local copy is
		// then dropped, so the chat loads its history again.
		assertTrue(AppDriver.idleUntil(() -> MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().getMessages(MyApplication.getInstances(), gid, 0).size() == 3, AppDriver.WAIT_MS));
		assertEquals(2000, (int) MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid).getGroupMaxCount());
		MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().removeMessages(MyApplication.getInstances(), gid, true);
		openFromTab(name);
		// The history shown after opening must be exactly b1, b2 and b3.
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(aId).equals(java.util.Arrays.asList("b1", "b2", "b3")), AppDriver.WAIT_MS));
	}

	@Test
	public void sendOneMessageToManyFriendsAndGroups() throws Exception
	{
		String name = title(createGroup());
		// The bulk-send picker is opened from the settings screen.
		SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.main_group_send_message).performClick();
		GroupMemberActivity1 pick = AppDriver.nextUntil(GroupMemberActivity1.class, AppDriver.WAIT_MS);
		ListView lv = pick.findViewById(R.id.groupchat_groupmember_list_listView);

		// friends: B and C
		assertTrue(rows(lv), AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, "gc") >= 0, AppDriver.WAIT_MS));
		// nobody ticked yet: the typed text stays for the send that follows
		GroupMemberActivity1.box.getEditTextBox().setText("to my friends");
		// Sending with nobody ticked only shows group_select_send_message, and the typed text
		// stays in the box.
		pick.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertEquals(pick.getString(R.string.group_select_send_message), ShadowToast.getTextOfLatestToast());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		for (String nick : new String[]{"gb", "gc"})
			row(lv, rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, nick))
					.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		// With B and C ticked, the same text is sent, and the picker finishes with
		// group_send_success.
		pick.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(pick::isFinishing, AppDriver.WAIT_MS));
		assertEquals(pick.getString(R.string.group_send_success), ShadowToast.getTextOfLatestToast());

		// a recorded short video (the recorder's result) to B alone
		settings.findViewById(R.id.main_group_send_message).performClick();
		GroupMemberActivity1 pick3 = AppDriver.nextUntil(GroupMemberActivity1.class, AppDriver.WAIT_MS);
		ListView lv3 = pick3.findViewById(R.id.groupchat_groupmember_list_listView);
		assertTrue(rows(lv3), AppDriver.idleUntil(() -> rowWith(lv3, R.id.groupchat_groupmember_list_item_nameView, "gb") >= 0, AppDriver.WAIT_MS));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row(lv3, rowWith(lv3, R.id.groupchat_groupmember_list_item_nameView, "gb")).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		// A 1024-byte file of zeros serves as the recorded video.
		java.io.File video = new java.io.File(pick3.getCacheDir(), "rec.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[1024]);
		// The recorder's result is delivered directly with code 1005, the file path and a 2000 ms
		// duration. The positive button of the dialog that follows sends it to B.
		pick3.onActivityResult(1005, android.app.Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()).putExtra("duration", 2000L));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(pick3::isFinishing, AppDriver.WAIT_MS));

		// groups: the group
		settings.findViewById(R.id.main_group_send_message).performClick();
		GroupMemberActivity1 pick2 = AppDriver.nextUntil(GroupMemberActivity1.class, AppDriver.WAIT_MS);
		ListView lv2 = pick2.findViewById(R.id.groupchat_groupmember_list_listView);
		// This switches the picker to groups; the next wait finds the row by the group's name.
		pick2.findViewById(R.id.tv_qbql).performClick();
		assertTrue(rows(lv2), AppDriver.idleUntil(() -> rowWith(lv2, R.id.groupchat_groupmember_list_item_nameView, name) >= 0, AppDriver.WAIT_MS));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		row(lv2, rowWith(lv2, R.id.groupchat_groupmember_list_item_nameView, name))
				.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		GroupMemberActivity1.box.getEditTextBox().setText("to my group");
		pick2.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.idleUntil(pick2::isFinishing, AppDriver.WAIT_MS));

		// B finds the group message in the group and the friend message from A on the server
		openGroup(b, name);
		assertTrue(shown(null).toString(), AppDriver.idleUntil(() -> shown(aId).contains("to my group"), AppDriver.WAIT_MS));
		// The server's message list for A must hold the friend text and a message of type 6.
		String r = String.valueOf(HttpRestHelper.getMessageListById(aId, 0, "0", null).getReturnValue());
		assertTrue(r, r.contains("to my friends") && r.contains("\"msgType\":6"));
	}

	@Test
	public void groupInfoRenameAndRemoveMember()
	{
		GroupChattingActivity chat = createGroup();
		String gid = chat.getIntent().getStringExtra("__gid__");
		// Same as openInfo, but the ActivityController is kept. The count must first show three
		// members.
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		Intent[] opened = new Intent[1];
		assertTrue(AppDriver.idleUntil(() -> (opened[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, AppDriver.WAIT_MS));
		org.robolectric.android.controller.ActivityController<GroupInfoActivity> screen = org.robolectric.Robolectric.buildActivity(GroupInfoActivity.class, opened[0]).setup();
		GroupInfoActivity info = screen.get();
		TextView count = info.findViewById(R.id.tv_groupmembersize);
		assertTrue(AppDriver.idleUntil(() -> count.getText().toString().contains("(3)"), AppDriver.WAIT_MS));
		// the members' grid once the server's answer is in
		assertTrue(AppDriver.idleUntil(() -> info.ry_cyth1.getAdapter() != null, AppDriver.WAIT_MS));

		// rename (GroupEditActivity, type 1)
		info.findViewById(R.id.groupchat_groupinfo_groupNameBtn).performClick();
		com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity edit = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity.class, AppDriver.WAIT_MS);
		// The toast is the failure message if the editor never opened.
		assertNotNull(ShadowToast.getTextOfLatestToast(), edit);
		((android.widget.EditText) edit.findViewById(R.id.et_user_edit_ramark)).setText("Team");
		edit.findViewById(R.id.user_edit).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));
		// The new name must reach the local groups provider.
		assertTrue(AppDriver.idleUntil(() -> "Team".equals(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid).getGroupName()), AppDriver.WAIT_MS));

		// view members (mode 1), remove C: the info screen gets the new count from the result
		info.findViewById(R.id.ll_ckqcy).performClick();
		// Peeked before nextUntil, so the result can be delivered with receiveResult.
		android.content.Intent started = org.robolectric.Shadows.shadowOf(info).peekNextStartedActivityForResult().intent;
		GroupMemberActivity members = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
		ListView lv = members.findViewById(R.id.groupchat_groupmember_list_listView);
		assertTrue(rows(lv), AppDriver.idleUntil(() -> rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, "gc") >= 0, AppDriver.WAIT_MS));
		row(lv, rowWith(lv, R.id.groupchat_groupmember_list_item_nameView, "gc"))
				.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		members.findViewById(R.id.tv_queding).performClick();
		assertTrue(AppDriver.idleUntil(members::isFinishing, AppDriver.WAIT_MS));
		org.robolectric.shadows.ShadowActivity m = org.robolectric.Shadows.shadowOf(members);
		// Removing C finishes the members screen with RESULT_OK. Handing that result to the info
		// screen changes the count to two.
		assertEquals(android.app.Activity.RESULT_OK, m.getResultCode());
		org.robolectric.Shadows.shadowOf(info).receiveResult(started, m.getResultCode(), m.getResultIntent());
		assertTrue(count.getText().toString(), count.getText().toString().contains("(2)"));

		// Signed in as C, the groups tab must not list the renamed group.
		switchTo(c);
		ListView groups = groupsTab().findViewById(R.id.groupchat_groups_list_listView);
		assertEquals(-1, rowWith(groups, R.id.groupchat_groups_list_item_nameView, "Team"));
	}
}

/*
 * Drives the app's call screens end to end under Robolectric, against the signalling server at
 * MyApplication.IM_SERVER_IP. Each test registers accounts, signs them in through the app's REST
 * helper and makes them friends or a group, then plays the other side with a Peer: a socket.io
 * connection that reads the app's call signals and sends its own. The app's account signs in
 * through signInOnline, which first resets MyApplication's static socket state; the test then taps
 * buttons and waits with AppDriver.idleUntil. Screens and floating-window services the app starts
 * are taken from Robolectric's queue of started intents and built under controllers. A Peer's
 * queues are drained in order, and events of other commands are dropped, so each take must ask for
 * signals in the order the app sends them.
 */
package com.renvovan.rainbowchat.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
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
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.MD5Util;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.FloatingVoipQLService;
import com.renvovan.rainbowchat.webrtc.voip.FloatingVoipService;
import com.renvovan.rainbowchat.webrtc.voip.FragmentAudio;
import com.selsatec.framework.dto.DataFromClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(AppTestRunner.class)
public class CallTest
{
	/**
	 * The other account's connection is kept in a field so that tearDown closes its socket even
	 * when a test fails midway; the group test's third account is closed in that test's own
	 * finally.
	 */
	private Peer peer;

	@After
	public void tearDown()
	{
		// Null when a test failed before its Peer was made.
		if (peer != null)
			peer.socket.close();
	}

	@Test
	public void videoCallFromChatIsAnsweredSwitchedToVoiceAndHungUp()
	{
		// register gives back the account name, which login and signInOnline take and whose part
		// before '@' the screens show as the name; ua and ub are {id, token}.
		String a = AppDriver.register("a@call.test", "secret1"), b = AppDriver.register("b@call.test", "secret1");
		String[] ua = login(a), ub = login(b);
		befriend(ua, ub);
		// The Peer constructor waits until the server has sent its first notice, so B is online
		// before A calls.
		peer = new Peer(ub);

		signInOnline(a);
		FriendChattingActivity chat = AppDriver.start(FriendChattingActivity.class,
				IntentFactory.createChatIntent(RuntimeEnvironment.getApplication(), ub[0], null, null));
		// Camera and microphone are granted ahead of the tap that starts the video call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.iv_video).performClick();
		// The tap only records the intent in Robolectric; nextCall waits for a CallSingleActivity
		// intent and builds the screen from it.
		ActivityController<CallSingleActivity> screen = nextCall();
		CallSingleActivity call = screen.get();

		// B is rung with a video call; B answers (joins the room), A offers, B answers the offer
		JSONObject invite = peer.take(102);
		assertEquals(ua[0], invite.getString("from"));
		String room = JSON.parseObject(invite.getString("extras")).getString("room");
		// On the wire "1" goes with a video call and "0" with a voice one, as this check and the
		// switch below expect.
		assertEquals("1", JSON.parseObject(invite.getString("extras")).getString("audioOnly"));
		// Extras are name/value pairs, so this sends {"room": room}; the offer is awaited only
		// after it, since take drops any other signal that comes first.
		peer.send(101, ua[0], "room", room);
		JSONObject offer = peer.take(108);
		// A minimal session description is enough, because the engine here stores the remote
		// description without reading it.
		peer.send(109, ua[0], "room", room, "sdp", "v=0");

		// findViewById can give null until the call fragment is attached, hence the check before
		// the visibility test.
		assertTrue(AppDriver.idleUntil(() -> call.findViewById(R.id.durationTextView) != null
				&& call.findViewById(R.id.durationTextView).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
		assertEquals(EnumType.CallState.Connected, SkyEngineKit.Instance().getCurrentSession().getState());
		// The engine's descriptions begin with "v=0", so this checks that the app put the engine's
		// offer into the signal's extras.
		assertTrue(JSON.parseObject(offer.getString("extras")).getString("sdp").startsWith("v=0"));

		// switch to voice: B is told, A's screen turns to the voice screen
		call.findViewById(R.id.switchAudioImageView).performClick();
		assertEquals("0", JSON.parseObject(peer.take(110).getString("extras")).getString("audioOnly"));
		// currentFragment is a static of CallSingleActivity, read here as the sign that the voice
		// screen replaced the video one.
		assertTrue(AppDriver.idleUntil(() -> CallSingleActivity.currentFragment instanceof FragmentAudio, AppDriver.WAIT_MS));

		call.findViewById(R.id.muteImageView).performClick();
		assertFalse(SkyEngineKit.Instance().getCurrentSession().isMicEnabled());
		call.findViewById(R.id.speakerImageView).performClick();
		assertTrue(call.findViewById(R.id.speakerImageView).isSelected());

		// leave the screen: the call goes on in the floating window, whose tap brings the screen back
		ShadowSettings.setCanDrawOverlays(true);
		call.findViewById(R.id.minimizeImageView).performClick();
		assertTrue(call.isFinishing());
		// Finishing only marks the activity; destroying it through the controller does what the
		// system would do next, before the floating window is tapped.
		screen.destroy();
		// Minimizing started FloatingVoipService; tapping its window starts a new
		// CallSingleActivity, which nextCall catches.
		tapFloatingWindow(FloatingVoipService.class);
		screen = nextCall();
		CallSingleActivity back = screen.get();
		assertTrue(back.findViewById(R.id.durationTextView).isShown());

		back.findViewById(R.id.outgoingHangupImageView).performClick();
		// The hang-up names the same room the app created, as read from the invite above.
		assertEquals(room, JSON.parseObject(peer.take(112).getString("extras")).getString("room"));
		assertTrue(AppDriver.idleUntil(back::isFinishing, AppDriver.WAIT_MS));
		screen.destroy();
	}

	/** Starts the floating-window service the app started, and taps its window. */
	private static void tapFloatingWindow(Class<? extends android.app.Service> cls)
	{
		// The next started service is popped off Robolectric's queue, so it must be the one the
		// app just started or the class check fails.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Robolectric runs no started service by itself: the service is built from the app's own
		// intent and given onCreate and onStartCommand with flags 0 and start id 1.
		android.app.Service service = Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
		// The shadow window manager records the views added to it; the last one is taken as the
		// floating window just added, and an empty list fails here with an index error.
		java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
		views.get(views.size() - 1).performClick();
	}

	@Test
	public void incomingVoiceCallIsDeclinedThenNextOneAnsweredAndEndedByCaller()
	{
		String a = AppDriver.register("a@call.test", "secret1"), b = AppDriver.register("b@call.test", "secret1");
		String[] ua = login(a), ub = login(b);
		befriend(ua, ub);
		// Here the Peer is A, the caller, and B is the app's account.
		peer = new Peer(ua);
		signInOnline(b);

		// A rings B for a voice call: B's incoming screen opens; B declines, A is told
		String room = UUID.randomUUID().toString();
		// userList is sent as a plain id string naming the one member rung.
		peer.send(100, ub[0], "room", room, "audioOnly", "0", "userList", ub[0]);
		ActivityController<CallSingleActivity> ring = nextCall();
		CallSingleActivity call = ring.get();
		// The ringing state is checked by the incoming buttons' container being shown and by the
		// invitation text below.
		assertTrue(call.findViewById(R.id.incomingActionContainer).isShown());
		assertEquals(call.getString(R.string.invitation_come), ((TextView) call.findViewById(R.id.descTextView)).getText().toString());
		call.findViewById(R.id.incomingHangupImageView).performClick();
		// The refusal carries the room and the refuse type, the ordinal of
		// EnumType.RefuseType.Hangup written as a string.
		JSONObject refuse = JSON.parseObject(peer.take(107).getString("extras"));
		assertEquals(room, refuse.getString("room"));
		assertEquals(String.valueOf(EnumType.RefuseType.Hangup.ordinal()), refuse.getString("refuseType"));
		assertTrue(AppDriver.idleUntil(call::isFinishing, AppDriver.WAIT_MS));
		ring.destroy();

		// A rings again: B answers, A's offer is answered, both are connected; A hangs up and B's screen closes
		String room2 = UUID.randomUUID().toString();
		// A new room id, so the second call can't be mistaken for the declined one.
		peer.send(100, ub[0], "room", room2, "audioOnly", "0", "userList", ub[0]);
		ring = nextCall();
		CallSingleActivity call2 = ring.get();
		call2.findViewById(R.id.acceptImageView).performClick();
		// Accepting makes the app send a 106 signal for the room before any offer; A then offers
		// and the app must answer with 109.
		assertEquals(room2, JSON.parseObject(peer.take(106).getString("extras")).getString("room"));
		peer.send(108, ub[0], "room", room2, "sdp", "v=0");
		assertTrue(JSON.parseObject(peer.take(109).getString("extras")).getString("sdp").startsWith("v=0"));
		assertTrue(AppDriver.idleUntil(() -> call2.findViewById(R.id.durationTextView).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
		assertFalse(call2.findViewById(R.id.incomingActionContainer).isShown());

		// A's hang-up alone has to close B's screen and bring the session back to Idle.
		peer.send(112, ub[0], "room", room2);
		assertTrue(AppDriver.idleUntil(call2::isFinishing, AppDriver.WAIT_MS));
		assertEquals(EnumType.CallState.Idle, SkyEngineKit.Instance().getCurrentSession().getState());
		ring.destroy();
	}

	@Test
	public void groupCallFromGroupChatIsJoinedByAMemberWhoThenLeaves()
	{
		String a = AppDriver.register("a@call.test", "secret1"), b = AppDriver.register("b@call.test", "secret1"),
				c = AppDriver.register("c@call.test", "secret1");
		String[] ua = login(a), ub = login(b), uc = login(c);
		// A owns the group; B and C are its members.
		String gid = createGroup(ua, ub, uc);
		peer = new Peer(ub);
		// C is connected too but never answers, so it stays rung until A hangs up.
		Peer peerC = new Peer(uc);
		try
		{
			signInOnline(a);
			GroupChattingActivity chat = AppDriver.start(GroupChattingActivity.class,
					IntentFactory.createGroupChatIntent(RuntimeEnvironment.getApplication(), gid, "g", null));
			chat.findViewById(R.id.iv_voice).performClick();
			// The voice button first opens a member picker.
			GroupMemberActivity pick = AppDriver.nextUntil(GroupMemberActivity.class, AppDriver.WAIT_MS);
			ListView lv = pick.findViewById(R.id.groupchat_groupmember_list_listView);
			// The adapter is filled later, so this waits until all three members are listed.
			assertTrue(AppDriver.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, AppDriver.WAIT_MS));
			for (int i = 0; i < 3; i++)
			{
				// getView with no recycled view builds a fresh row each time; every row except A's
				// own, found by the part of A's account before '@', is tapped, so B and C are
				// picked.
				View row = lv.getAdapter().getView(i, null, lv);
				if (!((TextView) row.findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText().toString().equals(a.substring(0, a.indexOf('@'))))
					row.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
			}
			pick.findViewById(R.id.tv_queding).performClick();
			// Confirming the pick starts the group call screen, caught the same way as the single
			// one.
			ActivityController<CallMultiActivity> meeting = nextActivity(CallMultiActivity.class);
			CallMultiActivity call = meeting.get();

			// both members are rung with the group's member list; B joins, A offers, B answers
			JSONObject invite = peer.take(102);
			// The invite names the group id, while the signals sent back below carry the room as
			// their group value.
			assertEquals(gid, invite.getString("group"));
			String room = JSON.parseObject(invite.getString("extras")).getString("room");
			// userList holds all three members, A included.
			assertEquals(3, JSON.parseArray(JSON.parseObject(invite.getString("extras")).getString("userList")).size());
			assertEquals(room, JSON.parseObject(peerC.take(102).getString("extras")).getString("room"));
			peer.sendGroup(101, "0", room, "room", room);
			// A's offer is awaited before the answer is sent; its content isn't checked here.
			peer.take(108);
			peer.sendGroup(109, ua[0], room, "room", room, "sdp", "v=0");

			// A's grid: three tiles, B's connected (its waiting spinner gone), C's still waiting
			assertTrue(AppDriver.idleUntil(() -> member(room, ub[0]) != null && Boolean.TRUE.equals(member(room, ub[0]).get("connect")), AppDriver.WAIT_MS));
			// rl_4 is the tile the test expects shown while three are in the grid; after B leaves
			// it must be gone and rl_2 still shown.
			assertTrue(AppDriver.idleUntil(() -> call.findViewById(R.id.rl_4).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
			assertEquals(View.VISIBLE, call.findViewById(R.id.durationTextView).getVisibility());

			// B leaves: its tile goes, the call goes on with A and C
			peer.sendGroup(112, "0", room, "room", room);
			// B leaving removes its entry from the room's list, so member gives null.
			assertTrue(AppDriver.idleUntil(() -> member(room, ub[0]) == null, AppDriver.WAIT_MS));
			assertTrue(AppDriver.idleUntil(() -> call.findViewById(R.id.rl_4).getVisibility() == View.GONE
					&& call.findViewById(R.id.rl_2).getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
			// One member leaving doesn't end the call for A.
			assertFalse(call.isFinishing());

			// without the overlay permission the shrink button leaves the video call as it is
			ShadowSettings.setCanDrawOverlays(false);
			call.findViewById(R.id.iv_qunliaosuoxiao).performClick();
			// Neither finished nor switched to audio-only: without the permission the tap changes
			// nothing that is checked here.
			assertFalse(call.isFinishing() || SkyEngineKit.Instance().getCurrentSession().isAudioOnly());

			// leave the screen for the floating window, and come back through it
			ShadowSettings.setCanDrawOverlays(true);
			call.findViewById(R.id.iv_qunliaosuoxiao).performClick();
			assertTrue(call.isFinishing());
			meeting.destroy();
			// This time the service is FloatingVoipQLService, the group call's floating window.
			tapFloatingWindow(FloatingVoipQLService.class);
			meeting = nextActivity(CallMultiActivity.class);
			CallMultiActivity back = meeting.get();
			assertTrue(back.findViewById(R.id.rl_2).isShown());

			// A, the last one in the call, hangs up: C, still rung, is told the call is over
			back.findViewById(R.id.meetingHangupImageView).performClick();
			// C never joined, so A's hang-up sends it a 59 signal on its rtc queue, with the room
			// as its group.
			assertEquals(room, peerC.take(59).getString("group"));
			assertTrue(AppDriver.idleUntil(back::isFinishing, AppDriver.WAIT_MS));
			meeting.destroy();
		}
		finally
		{
			// peerC is local to this test, so it is closed here rather than in tearDown.
			peerC.socket.close();
		}
	}

	@Test
	public void callInviteThatCameWhileOfflineIsOnTheHomeBannerDeclinedThenAnswered()
	{
		String a = AppDriver.register("a@call.test", "secret1"), b = AppDriver.register("b@call.test", "secret1");
		String[] ua = login(a), ub = login(b);
		befriend(ua, ub);
		// A is the Peer, and B isn't signed in yet when A rings.
		peer = new Peer(ua);

		// A rings B, who is offline; B comes online: the home banner shows A's voice call; B declines
		String room = UUID.randomUUID().toString();
		// Sent while B's app has no socket, so B sees the invite only on coming online.
		peer.send(100, ub[0], "room", room, "audioOnly", "0", "userList", ub[0]);
		AlarmsActivity home = signInOnline(b);
		assertTrue(AppDriver.idleUntil(() -> home.findViewById(R.id.rl_offlinertc).isShown(), AppDriver.WAIT_MS));
		// The banner shows the voice-call text for audioOnly "0", and A's name as the part of A's
		// account before '@'.
		assertEquals(home.getString(R.string.invite_you_to_voice_call), ((TextView) home.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(a.substring(0, a.indexOf('@')), ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
		home.findViewById(R.id.incomingHangupImageView).performClick();
		assertEquals(room, JSON.parseObject(peer.take(107).getString("extras")).getString("room"));
		// Declining from the banner sends the refusal for the room and hides the banner.
		assertFalse(home.findViewById(R.id.rl_offlinertc).isShown());

		// again, a video call: B answers from the banner and joins the call at once
		String room2 = UUID.randomUUID().toString();
		// Closing the app's socket takes B offline; waiting for the friend-offline notice makes
		// sure the server knows it before the next invite goes out.
		MyApplication.mSocket.close();
		peer.takeNotice(4);
		peer.send(100, ub[0], "room", room2, "audioOnly", "1", "userList", ub[0]);
		// With no account the app is relaunched on the sign-in it saved; the socket state is still
		// reset first.
		AlarmsActivity home2 = signInOnline(null);
		assertTrue(AppDriver.idleUntil(() -> home2.findViewById(R.id.rl_offlinertc).isShown(), AppDriver.WAIT_MS));
		assertEquals(home2.getString(R.string.invite_you_to_video_call), ((TextView) home2.findViewById(R.id.tv_content)).getText().toString());
		// Accepting from the banner opens the call screen and joins at once, with no ringing
		// screen between.
		home2.findViewById(R.id.acceptImageView).performClick();
		ActivityController<CallSingleActivity> screen = nextCall();
		assertEquals(room2, JSON.parseObject(peer.take(106).getString("extras")).getString("room"));
		peer.send(108, ub[0], "room", room2, "sdp", "v=0");
		// The answer is drained but not checked; the hang-up after it must still send 112.
		peer.take(109);
		assertTrue(AppDriver.idleUntil(() -> screen.get().findViewById(R.id.durationTextView).isShown(), AppDriver.WAIT_MS));
		screen.get().findViewById(R.id.outgoingHangupImageView).performClick();
		peer.take(112);
		screen.destroy();
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<String, Object> member(String room, String userId)
	{
		// getGrouprtc maps a room id to a list of member maps; a room that is missing or a user
		// not in its list gives null, which the waits above use to tell that B has left.
		java.util.List<java.util.Map<String, Object>> l = (java.util.List<java.util.Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
		if (l != null)
			for (java.util.Map<String, Object> m : l)
				if (userId.equals(m.get("userId")))
					return m;
		return null;
	}

	/** A group of the three, made by the first through the app's own request; gives its id. */
	static String createGroup(String[] owner, String[]... members)
	{
		java.util.ArrayList<GroupInfo.MembersDTO> l = new java.util.ArrayList<>();
		for (String[] m : members)
		{
			GroupInfo.MembersDTO d = new GroupInfo.MembersDTO();
			d.setUserId(m[0]);
			l.add(d);
		}
		// Requests authenticate with the static AVATAR_TOKEN, so it is set to the owner's token
		// for this one request and put back after.
		String saved = MyApplication.AVATAR_TOKEN;
		MyApplication.AVATAR_TOKEN = owner[1];
		Object r = HttpRestHelper.submitCreateGroupToServer(owner[0], "0", l, "g").getReturnValue();
		MyApplication.AVATAR_TOKEN = saved;
		// The group id is read from data.id of the server's reply.
		return JSON.parseObject(r.toString()).getJSONObject("data").getString("id");
	}

	/** The call screen the app started, under a controller so that it can be closed as the system would. */
	private static ActivityController<CallSingleActivity> nextCall()
	{
		return nextActivity(CallSingleActivity.class);
	}

	private static <T extends Activity> ActivityController<T> nextActivity(Class<T> cls)
	{
		// A one-slot array lets the lambda hand out the intent it found.
		Intent[] found = new Intent[1];
		// Each poll pops one started intent; intents for other activities are dropped, so the
		// first of the wanted class is the one used.
		assertTrue(AppDriver.idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& cls.getName().equals(found[0].getComponent().getClassName()), AppDriver.WAIT_MS));
		// setup runs create, start and resume, so the views can be found and clicked at once.
		return Robolectric.buildActivity(cls, found[0]).setup();
	}

	// ------------------------------------------------------------ the other account and its socket

	/** Signs in through the login screen and opens the conversations tab, which connects the app's socket. */
	private static AlarmsActivity signInOnline(String account)
	{
		// a new process: no socket of an earlier test's user (MyApplication keeps it in a static field)
		if (MyApplication.mSocket != null)
			MyApplication.mSocket.close();
		// These static fields outlive a single test, so they are put back to starting values
		// before signing in; the wait below needs ZDDLstatue false so that it can see it turn
		// true.
		MyApplication.mSocket = null;
		MyApplication.mSocketCS = true;
		MyApplication.ZDDLstatue = false;
		// with no account: the app starts again with its saved sign-in
		assertNotNull(account == null ? AppDriver.launch(PortalActivity.class) : AppDriver.signIn(account, "secret1"));
		// The home screen is started directly with an empty intent, whatever screen sign-in itself
		// leads to.
		AlarmsActivity home = AppDriver.start(AlarmsActivity.class, new Intent());
		// online once the server's first notice (command 0) has come
		assertTrue(AppDriver.idleUntil(() -> MyApplication.ZDDLstatue, AppDriver.WAIT_MS));
		return home;
	}

	/** Signs in through the app's REST helper; gives {id, token}. */
	static String[] login(String account)
	{
		LoginInfo3 info = new LoginInfo3();
		info.setType("1");
		info.setUsername(account);
		// The password goes MD5-hashed and matches the "secret1" that every test registers with.
		info.setPassword(MD5Util.encrypt("secret1"));
		JSONObject r = JSON.parseObject(HttpRestHelper.submitLoginToServer(info).getReturnValue().toString()).getJSONObject("data");
		// The token is what Peer connects with and what createGroup and befriend swap into
		// AVATAR_TOKEN.
		return new String[]{r.getString("id"), r.getString("token")};
	}

	/** A asks B to be friends, B agrees: through the app's own requests. */
	static void befriend(String[] a, String[] b)
	{
		String saved = MyApplication.AVATAR_TOKEN;
		AddFriend add = new AddFriend();
		add.setToUid(b[0]);
		add.setDescription("hi");
		// The apply request goes out with A's token and the handling request with B's, status 1
		// being what the test sends as B's agreement.
		MyApplication.AVATAR_TOKEN = a[1];
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(add)), true, 0, "/swim-user-friend-apply/add", true);
		FriendHandle handle = new FriendHandle();
		handle.setFromUid(a[0]);
		handle.setStatus(1);
		MyApplication.AVATAR_TOKEN = b[1];
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(handle)), true, 0, "/swim-user-friend-apply/handle", true);
		MyApplication.AVATAR_TOKEN = saved;
	}

	/** The other account online: a socket.io connection as the app makes it, sending the call signalling as MyWebSocket does. */
	static class Peer
	{
		final String id;
		final Socket socket;
		/**
		 * rtc holds call signals and notices holds notification events, each in arrival order,
		 * until take drains them.
		 */
		final LinkedBlockingQueue<JSONObject> rtc = new LinkedBlockingQueue<>(), notices = new LinkedBlockingQueue<>();

		Peer(String[] user)
		{
			id = user[0];
			IO.Options options = new IO.Options();
			// Only the websocket transport is used, with the token passed as the authorization
			// query.
			options.transports = new String[]{"websocket"};
			options.query = "authorization=" + user[1];
			try
			{
				socket = IO.socket(MyApplication.IM_SERVER_IP, options);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			// Listeners are added before connect so no early event is missed; an event is
			// acknowledged when the server asked for an ack, which comes as its last argument.
			socket.on("rtcEvent", args -> {
				rtc.add(JSON.parseObject(args[0].toString()));
				if (args[args.length - 1] instanceof Ack)
					((Ack) args[args.length - 1]).call();
			});
			socket.on("notificationEvent", args -> {
				notices.add(JSON.parseObject(args[0].toString()));
				if (args[args.length - 1] instanceof Ack)
					((Ack) args[args.length - 1]).call();
			});
			socket.connect();
			// Blocks until the server's first notice, command 0, so a Peer is online once built.
			takeNotice(0);
		}

		/** The next call signal of the given command (others skipped). */
		JSONObject take(int cmd)
		{
			return take(rtc, cmd);
		}

		/** The next notice of the given command (4: a friend went offline). */
		JSONObject takeNotice(int cmd)
		{
			return take(notices, cmd);
		}

		private static JSONObject take(LinkedBlockingQueue<JSONObject> queue, int cmd)
		{
			JSONObject[] found = new JSONObject[1];
			assertTrue("no event " + cmd, AppDriver.idleUntil(() -> {
				JSONObject o;
				// Every polled event is removed, and one of another command is lost for good. For
				// example, with 102 then 108 queued, take(108) drops the 102, and a later
				// take(102) waits until it fails.
				while ((o = queue.poll()) != null)
					if (o.getIntValue("cmd") == cmd)
						return (found[0] = o) != null;
				return false;
			}, AppDriver.WAIT_MS));
			// A failed wait has already thrown in assertTrue, so this is the matching event.
			return found[0];
		}

		void send(int cmd, String to, Object... extras)
		{
			// A plain signal carries no group.
			sendGroup(cmd, to, null, extras);
		}

		void sendGroup(int cmd, String to, String group, Object... extras)
		{
			JSONObject ex = new JSONObject();
			// Names and values alternate: ("room", r, "sdp", "v=0") becomes {"room": r, "sdp":
			// "v=0"}, and an odd count throws on the last name.
			for (int i = 0; i < extras.length; i += 2)
				ex.put(String.valueOf(extras[i]), extras[i + 1]);
			MsgIO m = new MsgIO();
			m.setFrom(id);
			m.setTo(to);
			m.setGroup(group);
			m.setCmd(cmd);
			m.setExtras(ex.toJSONString());
			// Each message gets a fresh random finger.
			m.setFinger(UUID.randomUUID().toString());
			try
			{
				// The message is written with fastjson and reparsed into org.json's JSONObject,
				// the type the socket.io client sends as a JSON object; the ack callback does
				// nothing.
				socket.emit("rtcEvent", new org.json.JSONObject(JSON.toJSONString(m)), (Ack) args -> { });
			}
			catch (org.json.JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}

/*
 * Drives the friend chat screen through forwarding, collecting an image, sending a contact card, a
 * red packet and a gift. Each test checks what reaches a peer's socket, the local database or the
 * server. friends, Peer, switchTo, openFromContacts, openFromConversations, shown, menu, texts,
 * rows, pause and current come from FriendChatTest through the wildcard static import.
 * FriendChattingActivity's statics box and chattingDatas are read directly between steps.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.AddFriend;
import com.renvovan.rainbowchat.bean.FriendHandle;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.selsatec.framework.dto.DataFromClient;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FriendChat2Test
{
	/** In the open forward sheet, shows the friends tab and taps the row with that name. */
	static void forwardTo(FriendChattingActivity chat, String name)
	{
		forwardTo(chat, R.id.rl_forward_friend, name);
	}

	/** In the open forward sheet, shows the tab and taps the row with that name. */
	static void forwardTo(FriendChattingActivity chat, int tab, String name)
	{
		// The forward sheet is the latest popup window the app has opened.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = sheet.getContentView();
		pause();
		content.findViewById(tab).performClick();
		RecyclerView targets = content.findViewById(R.id.forward_listView);
		View[] row = new View[1];
		// Each poll measures and lays out the RecyclerView at a fixed size. It creates its row
		// views only during layout, and find can only see those.
		assertTrue(AppDriver.idleUntil(() -> {
			targets.measure(0, 0);
			targets.layout(0, 0, 1000, 3000);
			return (row[0] = find(targets, name)) != null;
		}, AppDriver.WAIT_MS));
		row[0].performClick();
		// A successful forward shows the group_send_success toast.
		assertEquals(chat.getString(R.string.group_send_success), ShadowToast.getTextOfLatestToast());
	}

	/** Texts of the messages that reach the peer's socket. */
	static List<String> received(Peer p)
	{
		// Socket callbacks arrive on the client's own thread while the test reads the list, hence
		// the copy-on-write list. Only messages received after this call are collected.
		List<String> got = new CopyOnWriteArrayList<>();
		p.socket.on("messageEvent", a -> got.add(String.valueOf(a[0])));
		return got;
	}

	@Test
	public void forwardOneMessageAndASelectionToAFriend() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		List<String> got = received(a);
		a.say(f[3], "fwd one");
		a.say(f[3], "fwd two");
		a.say(f[3], "fwd three");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		shown(3);
		// Drops anything the peer received before the forward.
		got.clear();
		menu(chat, 0, R.string.chat_forward);
		// Forwarding to the friend this chat is with makes the copy appear in this chat too.
		forwardTo(chat, nick(f[0]));
		assertTrue(AppDriver.idleUntil(() -> got.stream().anyMatch(m -> m.contains("fwd one")), AppDriver.WAIT_MS));
		// The forwarded copy is the fourth row and is outgoing.
		assertTrue(AppDriver.idleUntil(() -> texts(shown(4)).equals("fwd one|fwd two|fwd three|fwd one|"), AppDriver.WAIT_MS));
		assertTrue(shown(4).get(3).isOutgoing());

		// multi-select: tick two rows, tap forward
		got.clear();
		menu(chat, 1, R.string.chat_multiple_choice);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// Rows 1 and 2 ("fwd two" and "fwd three") are ticked. Each position is shifted by the
		// header rows, scrolled to and waited for before its checkbox is looked up.
		for (int i : new int[] {1, 2})
		{
			int pos = i + list.getHeaderViewsCount();
			list.setSelection(pos);
			AppDriver.idleUntil(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null, AppDriver.WAIT_MS);
			CheckBox cb = list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.cb_multiple);
			assertEquals(View.VISIBLE, cb.getVisibility());
			cb.performClick();
		}
		pause();
		// The multi-select forward button is reached through FriendChattingActivity's static box.
		FriendChattingActivity.box.getBt_moremultiple().performClick();
		forwardTo(chat, nick(f[0]));
		assertTrue(AppDriver.idleUntil(() -> got.stream().anyMatch(m -> m.contains("fwd two")) && got.stream().anyMatch(m -> m.contains("fwd three")), AppDriver.WAIT_MS));
		assertTrue(AppDriver.idleUntil(() -> shown(0).size() == 6, AppDriver.WAIT_MS));
		// The two ticked messages follow the earlier forward in their original order.
		assertEquals("fwd one|fwd two|fwd three|fwd one|fwd two|fwd three|", texts(shown(6)));
		a.close();
	}

	@Test
	public void forwardAMessageToAGroup() throws Exception
	{
		String[] f = friends();
		com.alibaba.fastjson.JSONObject create = new com.alibaba.fastjson.JSONObject();
		create.put("groupName", "hikers");
		// The group takes f[2] as its first member and is created by whichever account is signed
		// in after friends().
		create.put("defaultAddUser", new String[] {f[2]});
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(create.toJSONString()), true, 0, "/group/create", true);
		current = null; // B signs in again to have the new group in its list
		Peer a = new Peer(f[0]);
		List<String> got = new CopyOnWriteArrayList<>();
		// A group forward is detected as a groupEvent on the peer's socket rather than a
		// messageEvent.
		a.socket.on("groupEvent", m -> got.add(String.valueOf(m[0])));
		a.say(f[3], "for the hikers");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		shown(1);
		menu(chat, 0, R.string.chat_forward);
		forwardTo(chat, R.id.rl_forward_group, "hikers");
		assertTrue(AppDriver.idleUntil(() -> got.stream().anyMatch(m -> m.contains("for the hikers")), AppDriver.WAIT_MS));
		a.close();
	}

	@Test
	public void collectAReceivedImage() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		a.say(f[3], "look");
		// An image message for hill.jpg follows the text, so it is row 1.
		a.emit("messageEvent", f[3], 0, 0, 1, "hill.jpg");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		shown(2);
		// a text's menu has no "collect"; the image's menu after it has it again
		menu(chat, 0, R.string.chat_copy);
		menu(chat, 1, R.string.collect);
		String me = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserAccount();
		// The collected item is stored in LitePal under the signed-in account. The wait ends once
		// a row appears, and that row's file must be hill.jpg.
		assertTrue(AppDriver.idleUntil(() -> !org.litepal.LitePal.where("userAccount = ?", me).find(com.renvovan.rainbowchat.bean.collectDB.class).isEmpty(), AppDriver.WAIT_MS));
		assertEquals("hill.jpg", org.litepal.LitePal.where("userAccount = ?", me).find(com.renvovan.rainbowchat.bean.collectDB.class).get(0).getFile());
		// the server keeps it for my other devices
		String kept = String.valueOf(HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n(), true, 0, "/emoji/pages?startTime=", false).getReturnValue());
		assertTrue(kept, kept.contains("hill.jpg"));
		a.close();
	}

	/** Makes the two accounts friends through the app's friend-request calls, as friends() does; leaves y signed in. */
	static void befriend(String x, String y)
	{
		switchTo(x);
		String xId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		// x's id comes from the signed-in user, while y's id is looked up on the server by
		// account.
		String yId = JSON.parseObject(String.valueOf(HttpRestHelper.submitGetFriendInfoToServer(y).getReturnValue())).getJSONObject("data").getString("id");
		AddFriend add = new AddFriend();
		add.setToUid(yId);
		add.setDescription("hi");
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(add)), true, 0, "/swim-user-friend-apply/add", true);
		switchTo(y);
		FriendHandle h = new FriendHandle();
		h.setFromUid(xId);
		h.setStatus(1);
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(h)), true, 0, "/swim-user-friend-apply/handle", true);
		// Clearing current makes switchTo sign y in again so the new friendship is loaded, as
		// forwardAMessageToAGroup does for its group.
		current = null;
		switchTo(y);
	}

	/** Opens the chat's "+" panel and taps the function with that label. */
	static void plus(FriendChattingActivity chat, int label)
	{
		pause();
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		// The panel's grid is the first child of the bottom content area. Every item whose label
		// equals the string is clicked.
		GridView grid = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.chatting_list_view_bottomContentFL)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (chat.getString(label).equals(grid.getAdapter().getItem(i)))
				grid.performItemClick(grid, i, i);
	}

	@Test
	public void sendAContactCardAndOpenIt() throws Exception
	{
		String[] f = friends();
		String c = AppDriver.register("cc@x.test", FriendChatTest.PW);
		befriend(f[1], c);
		Peer a = new Peer(f[0]);
		a.say(f[3], "hello");
		a.close();
		FriendChattingActivity chat = openFromConversations(f[1], nick(f[0]));
		shown(1);
		plus(chat, R.string.general_contact_desc);
		UserChooseActivity chooser = AppDriver.nextUntil(UserChooseActivity.class, AppDriver.WAIT_MS);
		ListView users = chooser.getListView();
		assertEquals(1, users.getAdapter().getCount()); // the friend the chat is with is left out
		shadowOf(users).performItemClick(0);
		// Robolectric does not pass results between activities, so the chooser's result is
		// delivered to the chat here.
		shadowOf(chat).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// The confirm dialog carries an EditText for a note that is sent after the card.
		android.widget.EditText say = (android.widget.EditText) findEdit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		say.setText("meet c");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<com.renvovan.rainbowchat.logic.chat_root.meta.Message> l = shown(3);
		// Row 1 is the card, message type 7, and row 2 is the note.
		assertEquals(7, l.get(1).getMsgType());
		assertEquals("meet c", l.get(2).getText());

		// The receiving side sees the card at row 1, showing c's nick.
		chat = openFromConversations(f[0], nick(f[1]));
		l = shown(3);
		assertEquals(7, l.get(1).getMsgType());
		assertTrue(rows(chat).get(1), rows(chat).get(1).contains(nick(c)));
		pause();
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// The card's row sits after the header rows, and it is scrolled to and waited for before
		// its content is tapped.
		int pos = list.getHeaderViewsCount() + 1;
		list.setSelection(pos);
		AppDriver.idleUntil(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null, AppDriver.WAIT_MS);
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		// Tapping the card opens FriendInfoActivity for c.
		Activity card = AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS);
		assertNotNull(card);
		assertTrue(AppDriver.screen(card), AppDriver.screen(card).contains(nick(c)));
	}

	static View findEdit(View v)
	{
		// Depth-first search that returns the first EditText found, or null.
		if (v instanceof android.widget.EditText)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				View e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	@Test
	public void redPacketNeedsAPaymentPasswordAndIsRefusedWhenUnpaid()
	{
		String[] f = friends();
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		plus(chat, R.string.more_function_red_packet);
		// no payment password yet: the app offers to set one
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity pay = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity.class, AppDriver.WAIT_MS);
		((android.widget.EditText) pay.findViewById(R.id.et_login_password)).setText(FriendChatTest.PW);
		((android.widget.EditText) pay.findViewById(R.id.et_password)).setText("123456");
		((android.widget.EditText) pay.findViewById(R.id.et_confirm_password)).setText("123456");
		// Takes the login password plus a six-digit payment password entered twice; submitting
		// finishes the screen.
		pay.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppDriver.idleUntil(pay::isFinishing, AppDriver.WAIT_MS));

		chat = openFromContacts(f[1], nick(f[0]));
		// The popup from before the tap is kept so the wait can tell when the new red packet sheet
		// has opened.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		plus(chat, R.string.more_function_red_packet);
		assertTrue(AppDriver.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before, AppDriver.WAIT_MS));
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.widget.EditText) sheet.findViewById(R.id.et_amount)).setText("99999999999");
		assertEquals(false, sheet.findViewById(R.id.bt_red_packet).isClickable()); // over the maximum
		((android.widget.EditText) sheet.findViewById(R.id.et_amount)).setText("5");
		sheet.findViewById(R.id.bt_red_packet).performClick();
		com.renvovan.rainbowchat.logic.wallet.redPassWordDialog pwd = (com.renvovan.rainbowchat.logic.wallet.redPassWordDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("5", pwd.getTv_amount2().getText().toString());
		pwd.getEt_number().setText("123456");
		// A newly registered account has no balance, so the payment is refused with this toast.
		assertTrue(AppDriver.idleUntil(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		// No message is added to the chat after the refused payment.
		assertEquals(0, FriendChattingActivity.chattingDatas.getDataList().size());
	}

	@Test
	public void sendAGift() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		plus(chat, R.string.more_function_gift);
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView gifts = (GridView) panel.getContentView();
		// Waits for the gift list to load before tapping its first item.
		assertTrue(AppDriver.idleUntil(() -> gifts.getAdapter().getCount() > 0, AppDriver.WAIT_MS));
		String gift = String.valueOf(gifts.getAdapter().getItem(0));
		gifts.performItemClick(gifts, 0, 0);
		assertTrue(AppDriver.idleUntil(() -> chat.getString(R.string.gift_send_ok).equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));

		// the friend's received gifts now count it
		switchTo(f[0]);
		// Signed in as the receiver, whose gift list from the server must show a count of 1.
		String mine = String.valueOf(HttpRestHelper.queryUserGifsFromServer(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserId()).getReturnValue());
		assertTrue(mine, mine.contains("\"gift_count\":1"));
	}
}

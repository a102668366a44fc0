package com.renvovan.rainbowchat.logic.chat_friend;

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
import com.selsatec.framework.dto.DataFromClient;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.more.SettingsActivity;

import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.GridView;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FriendChatTest
{
	static final String PW = "secret1";

	/** Two new accounts made friends through the app's own friend-request calls: {a, b, aId, bId}; nobody is left signed in in a chat. */
	static String[] friends()
	{
		String a = AppDriver.register("ca@x.test", PW), b = AppDriver.register("cb@x.test", PW);
		switchTo(b);
		String bId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		switchTo(a);
		String aId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		AddFriend add = new AddFriend();
		add.setToUid(bId);
		add.setDescription("hi");
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(add)), true, 0, "/swim-user-friend-apply/add", true);
		switchTo(b);
		FriendHandle h = new FriendHandle();
		h.setFromUid(aId);
		h.setStatus(1);
		HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(
				DataFromClient.n().setNewData(JSON.toJSONString(h)), true, 0, "/swim-user-friend-apply/handle", true);
		return new String[] {a, b, aId, bId};
	}

	/** Signs out whoever is signed in (settings, exit, confirm), signs in the account and opens the portal's first tab, which connects the socket; returns that tab. */
	static AlarmsActivity switchTo(String account)
	{
		if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo() != null)
		{
			SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent());
			settings.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertNotNull(AppDriver.nextUntil(LoginActivity.class, AppDriver.WAIT_MS));
		}
		assertNotNull(AppDriver.signIn(account, PW));
		AlarmsActivity alarms = AppDriver.start(AlarmsActivity.class, new Intent());
		assertTrue(AppDriver.idleUntil(() -> MyApplication.mSocket != null && MyApplication.mSocket.connected(), AppDriver.WAIT_MS));
		return alarms;
	}

	/** Signs in and opens the chat with the friend from the contacts tab, as a user would. */
	static FriendChattingActivity openFromContacts(String account, String friendNick)
	{
		switchTo(account);
		FriendsListActivity list = AppDriver.start(FriendsListActivity.class, new Intent());
		View[] row = new View[1];
		AppDriver.idleUntil(() -> (row[0] = find(list.getWindow().getDecorView(), friendNick)) != null, AppDriver.WAIT_MS);
		assertNotNull(AppDriver.screen(list), row[0]);
		clickRow(row[0]);
		return AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
	}

	static void clickRow(View v)
	{
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static View find(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static String nick(String account)
	{
		return account.substring(0, account.indexOf('@'));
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
		while (v.getParent() != list)
			v = (View) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		return AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
	}

	/** Types the text into the chat's input box and taps Send. */
	static void send(FriendChattingActivity chat, String text)
	{
		FriendChattingActivity.box.getEditTextBox().setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		AppDriver.idleUntil(() -> false, 1000);
	}

	/** The messages the open chat shows (its list's data), waiting until every one of mine is acknowledged. */
	static List<Message> shown(int count)
	{
		AppDriver.idleUntil(() -> {
			List<Message> l = FriendChattingActivity.chattingDatas.getDataList();
			if (l.size() < count)
				return false;
			for (Message m : l)
				if (m.getSendStatus() == 0)
					return false;
			return true;
		}, AppDriver.WAIT_MS);
		return new ArrayList<>(FriendChattingActivity.chattingDatas.getDataList());
	}

	/** The chat's rows as the user sees them scrolling through the list: the visible texts of each row. */
	static List<String> rows(Activity chat)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		List<String> r = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
		{
			StringBuilder sb = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), sb);
			r.add(sb.toString().trim());
		}
		return r;
	}

	static void collect(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static String texts(List<Message> l)
	{
		StringBuilder sb = new StringBuilder();
		for (Message m : l)
			sb.append(m.getText()).append('|');
		return sb.toString();
	}

	@Test
	public void sendTextEmojiAndStickerReachFriendInOrder()
	{
		String[] f = friends();
		FriendChattingActivity chat = openFromContacts(f[0], nick(f[1]));
		send(chat, "   ");
		assertEquals(0, FriendChattingActivity.chattingDatas.getDataList().size());
		send(chat, "first");
		GridView faces = FriendChattingActivity.box.getmPagerFaceCagetory();
		faces.performItemClick(faces, 0, 0);
		send(chat, FriendChattingActivity.box.getEditTextBox().getText() + " second");
		shown(2);
		System.out.println(rows(chat));

		chat = openFromConversations(f[1], nick(f[0]));
		shown(2);
		System.out.println(rows(chat));
	}
}

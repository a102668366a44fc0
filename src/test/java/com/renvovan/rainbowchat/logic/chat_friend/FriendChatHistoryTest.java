/*
 * Fills a friend chat with forty messages and checks that the chat first shows the newest page,
 * then loads the rest when scrolled to the top. It then searches the history from the friend's
 * card and checks the window and scroll position of the screen opened at the hit. openAtFound
 * finishes the three screens it opened, so it can be called again from the same chat.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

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
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.more.SettingsActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;

import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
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

import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.*;

/** In a JVM of its own: screens left by the other chat tests disturb its list. */
@RunWith(AppTestRunner.class)
public class FriendChatHistoryTest
{
	@Test
	public void scrollingUpLoadsOlderHistoryThenSearchOpensAtTheHit() throws Exception
	{
		String[] f = friends();
		FriendChatTest.Peer a = new FriendChatTest.Peer(f[0]);
		// Sent before B opens the chat, with m1 the oldest and m40 the newest; A then disconnects.
		for (int i = 1; i <= 40; i++)
			a.emit("messageEvent", f[3], 0, 0, 0, "m" + i);
		a.close();
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		// At least thirty messages show on first open, the last of them the newest.
		List<Message> l = shown(30);
		assertEquals("m40", l.get(l.size() - 1).getText());
		int before = l.size();
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// Moving to row 0 and calling the scroll callbacks directly acts as the user reaching the
		// top, which makes the chat fetch the older page.
		list.setSelection(0);
		AppDriver.idleUntil(() -> false, 300);
		chat.onScroll(list, 0, list.getChildCount(), list.getCount());
		chat.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppDriver.idleUntil(() -> shown(0).size() == 40, AppDriver.WAIT_MS));
		assertEquals("m1", shown(0).get(0).getText());

		// The expected windows run fifteen messages each side of the hit, clipped at the ends: m25
		// gives m10 to m40, and m5 gives m1 to m20.
		openAtFound(chat, "m5", "m1|", "|m20|"); // seqId 5: its window's lower bound is below 1
		openAtFound(chat, "m25", "m10|", "|m40|");
	}

	/** The friend's card, search its chat history for the word, tap the one hit: the chat opens on the hit's window, the hit in view. */
	static void openAtFound(FriendChattingActivity chat, String word, String first, String last) throws Exception
	{
		pause();
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		FriendInfoActivity card = AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS);
		pause();
		card.findViewById(R.id.ll_searchchat).performClick();
		com.renvovan.rainbowchat.logic.search.searchActivity search = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.search.searchActivity.class, AppDriver.WAIT_MS);
		android.widget.EditText box = search.findViewById(R.id.ed_search);
		box.setText(word);
		// Action 3 is EditorInfo.IME_ACTION_SEARCH, the keyboard's search key.
		box.onEditorAction(3);
		ListView results = search.findViewById(R.id.search_list_listView);
		assertTrue(AppDriver.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		// Builds the single result's row and taps its content area, as the user would.
		results.getAdapter().getView(0, null, results).findViewById(R.id.list_item_contentLL).performClick();
		FriendChatting1Activity at = AppDriver.nextUntil(FriendChatting1Activity.class, AppDriver.WAIT_MS);
		// The hit opens FriendChatting1Activity, whose static data list holds the window.
		AppDriver.idleUntil(() -> texts(FriendChatting1Activity.chattingDatas.getDataList()).startsWith(first), AppDriver.WAIT_MS);
		String t = texts(FriendChatting1Activity.chattingDatas.getDataList());
		assertTrue(t, t.startsWith(first) && t.endsWith(last));
		ListView list = at.findViewById(R.id.chatting_list_view_listView);
		AppDriver.idleUntil(() -> false, 500);
		// Counts the texts before the hit to get its list position: for m25 the part before m25|
		// holds m10 to m24, fifteen texts, so hit is 15 plus the header count.
		int hit = t.substring(0, t.indexOf(word + "|")).split("\\|").length + list.getHeaderViewsCount();
		// the code puts that row's top at mid-list (setSelectionFromTop(index, height / 2)), the hit at or just below it
		int top = list.getFirstVisiblePosition(), mid = -1;
		// Only rows hit minus one and hit are tried, clipped to the visible range; mid stays -1
		// when neither row's top sits at exactly half the list height.
		for (int p = Math.max(hit - 1, top); p <= hit && p <= list.getLastVisiblePosition(); p++)
			if (list.getChildAt(p - top).getTop() == list.getHeight() / 2)
				mid = p;
		assertTrue(top + " " + hit, mid >= 0);
		// Finishing the three screens returns to the chat for the next search.
		at.finish();
		card.finish();
		search.finish();
	}
}

package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChatTest.*;
import static com.renvovan.rainbowchat.logic.chat_friend.FriendChat2Test.*;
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

/** Opening the chat at a searched message; in a JVM of its own (after another chat test in the same JVM the server window does not replace the local page: not yet explained). */
@RunWith(AppTestRunner.class)
public class FriendChat3Test
{
	@Test
	public void openTheChatAtAMessageFoundBySearch() throws Exception
	{
		String[] f = friends();
		Peer a = new Peer(f[0]);
		for (int i = 1; i <= 40; i++)
			a.emit("messageEvent", f[3], 0, 0, 0, "m" + i);
		a.close();
		FriendChattingActivity chat = openFromConversations(f[1], nick(f[0]));
		shown(30);
		pause();
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		FriendInfoActivity card = AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS);
		pause();
		card.findViewById(R.id.ll_searchchat).performClick();
		com.renvovan.rainbowchat.logic.search.searchActivity search = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.search.searchActivity.class, AppDriver.WAIT_MS);
		android.widget.EditText box = search.findViewById(R.id.ed_search);
		box.setText("m25");
		box.onEditorAction(3);
		ListView results = search.findViewById(R.id.search_list_listView);
		assertNotNull(results);
		assertTrue(AppDriver.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		View row = results.getAdapter().getView(0, null, results);
		row.findViewById(R.id.list_item_contentLL).performClick();
		FriendChatting1Activity at = AppDriver.nextUntil(FriendChatting1Activity.class, AppDriver.WAIT_MS);
		assertNotNull(at);
		assertTrue(AppDriver.idleUntil(() -> FriendChatting1Activity.chattingDatas != null
				&& texts(FriendChatting1Activity.chattingDatas.getDataList()).startsWith("m10|"), AppDriver.WAIT_MS)); // seqId 25 +- 15
		String t = texts(FriendChatting1Activity.chattingDatas.getDataList());
		assertTrue(t, t.startsWith("m10|") && t.contains("|m40|"));
		ListView list = at.findViewById(R.id.chatting_list_view_listView);
		AppDriver.idleUntil(() -> false, 500);
		int hit = t.substring(0, t.indexOf("m25|")).split("\\|").length + list.getHeaderViewsCount();
		// the code puts that row's top at mid-list (setSelectionFromTop(index, height / 2)), the hit at or just below it
		int first = list.getFirstVisiblePosition(), mid = -1;
		for (int p = Math.max(hit - 1, first); p <= hit && p <= list.getLastVisiblePosition(); p++)
			if (list.getChildAt(p - first).getTop() == list.getHeight() / 2)
				mid = p;
		assertTrue(first + " " + hit, mid >= 0);
	}
}

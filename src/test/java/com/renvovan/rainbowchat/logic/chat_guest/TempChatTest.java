/*
 * Runs the temporary chat screen against a stranger under Robolectric, with the accounts and
 * server requests made through AppDriver and the app's REST helper. Each test registers two fresh
 * accounts, signs in the first, waits for the IM socket and opens the temporary chat aimed at the
 * second. It then sends text or a file the way a user would. It polls the messages provider's list
 * until the outgoing message reaches send status 2 beside a second entry. Last, it checks the
 * rendered rows for the sent content and the "is not your friend" notice.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import static com.renvovan.rainbowchat.AppDriver.collect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

@RunWith(AppTestRunner.class)
public class TempChatTest
{
	/**
	 * Password for every account openWithStranger registers and signs in.
	 */
	static final String PW = "secret1";

	/** The screen's message rows as the user sees them: the visible texts of each row. */
	static String rows(TempChattingActivity chat)
	{
		ListView list = chat.findViewById(R.id.temp_chatting_list_view_listView);
		StringBuilder sb = new StringBuilder();
		// Only adapter positions between the header views and the footer views are read; e.g. with
		// 1 header, 4 positions in all and no footer, positions 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
		{
			// A null convert view makes the adapter build a fresh row, so texts are read even for
			// rows never laid out on screen.
			collect(list.getAdapter().getView(i, null, list), sb);
			// The bar marks where each row ends in a failing assertion's message.
			sb.append('|');
		}
		return sb.toString();
	}

	/** Signs in as a new account and opens the chat with another new account that is not a friend; fills ids with {own id, other id}. */
	static TempChattingActivity openWithStranger(String[] ids)
	{
		String a = AppDriver.register("ta@x.test", PW), b = AppDriver.register("tb@x.test", PW);
		assertNotNull(AppDriver.signIn(a, PW));
		// Starts a screen, then waits until MyApplication's socket exists and reports connected,
		// so the later send is not made before the connection is up.
		AppDriver.start(AlarmsActivity.class, new Intent());
		assertTrue(AppDriver.idleUntil(() -> MyApplication.mSocket != null && MyApplication.mSocket.connected(), AppDriver.WAIT_MS));
		// Own id comes from the signed-in user's local info.
		ids[0] = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		// The stranger's id is looked up from B's account string: it is the data.id of the
		// friend-info REST reply.
		ids[1] = JSON.parseObject(String.valueOf(HttpRestHelper.submitGetFriendInfoToServer(b).getReturnValue())).getJSONObject("data").getString("id");
		// The nickname "stranger" given here is what the title view must show in the first test.
		return AppDriver.start(TempChattingActivity.class, IntentFactory.createTempChatIntent(RuntimeEnvironment.getApplication(), ids[1], "stranger"));
	}

	@Test
	public void textToNonFriendIsRefusedWithNotice()
	{
		String[] ids = new String[2];
		TempChattingActivity chat = openWithStranger(ids);
		assertEquals("stranger", ((TextView) chat.findViewById(R.id.temp_chatting_list_view_nickNameView)).getText().toString());
		EditText input = chat.findViewById(R.id.temp_chatting_list_view_msgEdit);
		input.setText("hello there");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.temp_chatting_list_view_sendBtn).getVisibility());
		chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
		// An emptied input shows the screen took the text for sending.
		assertEquals("", input.getText().toString());
		// Polled below without being fetched again, so the wait relies on this being the list the
		// provider keeps updating.
		List<Message> l = MyApplication.getInstances().getIMClientManager().getMessagesProvider().getMessages(chat, ids[1], 0).getDataList();
		// The failure message is rows(chat) taken before the wait, i.e. the screen right after the
		// send. Two entries are expected: the outgoing one at index 0 with send status 2, and a
		// second one; the notice is checked in the rows below.
		assertTrue(rows(chat), AppDriver.idleUntil(() -> l.size() == 2 && l.get(0).getSendStatus() == 2, AppDriver.WAIT_MS));
		assertTrue(l.get(0).isOutgoing());
		String rows = rows(chat);
		assertTrue(rows, rows.contains("hello there"));
		assertTrue(rows, rows.contains("is not your friend"));
	}

	@Test
	public void fileFromMorePanelIsUploadedThenRefused() throws Exception
	{
		String[] ids = new String[2];
		TempChattingActivity chat = openWithStranger(ids);
		// The plus button opens the bottom panel, whose first child is the function grid.
		chat.findViewById(R.id.temp_chatting_list_view_plusBtn).performClick();
		ViewGroup panel = chat.findViewById(R.id.temp_chatting_list_view_bottomContentFL);
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView grid = (GridView) panel.getChildAt(0);
		assertEquals(5, grid.getAdapter().getCount());
		// Position 2 must be the big-file entry, checked by its label before the click that passes
		// 2 as both position and id.
		assertEquals(chat.getString(R.string.general_bigfile_desc), grid.getAdapter().getItem(2));
		grid.performItemClick(null, 2, 2);
		// Picking a function hides the panel again.
		assertEquals(View.GONE, panel.getVisibility());
		// The chooser's intent is taken from the shadow so the result can be delivered against it.
		Intent chooser = shadowOf(chat).getNextStartedActivity();
		assertNotNull(chooser);
		// The picked file must exist with content, so it is written to the cache dir and handed
		// back by absolute path in the "paths" list extra.
		java.io.File f = new java.io.File(chat.getCacheDir(), "notes.txt");
		java.nio.file.Files.write(f.toPath(), "some notes".getBytes());
		java.util.ArrayList<String> paths = new java.util.ArrayList<>();
		paths.add(f.getAbsolutePath());
		shadowOf(chat).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		List<Message> l = MyApplication.getInstances().getIMClientManager().getMessagesProvider().getMessages(chat, ids[1], 0).getDataList();
		assertTrue(rows(chat), AppDriver.idleUntil(() -> l.size() == 2 && l.get(0).getSendStatus() == 2, AppDriver.WAIT_MS));
		// Beyond send status 2, the file message must have type 5 and secondary status 3, the
		// secondary value MediaTest waits for after its uploads.
		assertEquals(5, l.get(0).getMsgType());
		assertEquals(3, l.get(0).getSendStatusSecondary());
		String rows = rows(chat);
		assertTrue(rows, rows.contains("notes.txt"));
		assertTrue(rows, rows.contains("is not your friend"));
	}
}

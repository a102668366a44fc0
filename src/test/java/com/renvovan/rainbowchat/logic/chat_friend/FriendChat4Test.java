/*
 * Checks that a friend chat reopened after a fresh sign-in rebuilds its history from the server,
 * with a recalled message turned into a notice and a deleted one gone. Friend A talks through a
 * Peer socket while B uses the app. The static helpers imported from FriendChatTest sign in, open
 * the chat, send messages and read the list back.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static com.renvovan.rainbowchat.AppDriver.collect;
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

/** History after recall + delete and signing in again (the refetch after a gap in the local seqIds). */
@RunWith(AppTestRunner.class)
public class FriendChat4Test
{
	@Test
	public void historyShowsAgainAfterRecallDeleteAndSignInAgain() throws Exception
	{
		// f[3] is B's id, so A's messages go to B, whom friends() leaves signed in.
		String[] f = friends();
		Peer a = new Peer(f[0]);
		a.say(f[3], "keep a");
		a.say(f[3], "from a");
		// A's two messages arrive before B's two, so data indexes 0 to 3 hold keep a, from a, keep
		// me and recall me.
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		send(chat, "keep me");
		send(chat, "recall me");
		assertEquals("keep a|from a|keep me|recall me|", texts(shown(4)));
		// Index 3 is B's own recall me; after the recall, index 1 still holds from a, which is
		// then deleted.
		menu(chat, 3, R.string.chat_withdraw);
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("recall me"), AppDriver.WAIT_MS));
		menu(chat, 1, R.string.chat_delete);
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("from a"), AppDriver.WAIT_MS));
		a.close();

		// Clearing current makes switchTo sign out and back in rather than reuse the session, so
		// the chat is filled again from the server.
		FriendChatTest.current = null;
		FriendChattingActivity again = openFromContacts(f[1], nick(f[0]));
		// Three rows are expected, the four messages less the deleted one; the wait's result is
		// not asserted, so the comparison below is what fails if the count differs.
		AppDriver.idleUntil(() -> rows(again).size() == 3, AppDriver.WAIT_MS);
		chat = again;
		// the server's history holds the recalled message as a recall (type 100), the deleted one not at all
		assertEquals(Arrays.asList("keep a", "keep me", "You withdrew a message"), rows(chat).stream().map(FriendChatTest::last).collect(Collectors.toList()));
	}
}

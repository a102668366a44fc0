/*
 * Clears a friend chat from one side and checks that both accounts then see an empty history. B
 * clears the chat after one message has gone each way, then A signs in and opens the same chat.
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
public class FriendChatClearTest
{
	@Test
	public void clearHistoryOnBothSides() throws Exception
	{
		String[] f = friends();
		FriendChatTest.Peer a = new FriendChatTest.Peer(f[0]);
		a.say(f[3], "old one");
		FriendChattingActivity chat = openFromContacts(f[1], nick(f[0]));
		send(chat, "old two");
		// Waits until both messages are listed and B's own one is acknowledged, so the clear does
		// not race the send.
		shown(2);
		// The app ignores taps less than a second apart, hence the pause before the clear button.
		pause();
		chat.findViewById(R.id.iv_clearmessage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> !texts(shown(0)).contains("old"), AppDriver.WAIT_MS));
		// A condition that is never true runs the looper for a full second before the list is
		// checked again.
		AppDriver.idleUntil(() -> false, 1000);
		assertEquals("", texts(shown(0))); // no blank message left for the clear notice
		// A's socket is closed before the app signs in as A.
		a.close();

		// A's own chat must also be empty two seconds after it opens, so the clear reached the
		// server and the other side.
		chat = openFromContacts(f[0], nick(f[1]));
		AppDriver.idleUntil(() -> false, 2000);
		assertEquals("", texts(shown(0)));
	}
}

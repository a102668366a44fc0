/*
 * Lists the local user's friends so the user can pick one, and returns the pick to the caller as a
 * ContactMeta. onCreate reads the chat partner's id from the intent and skips that friend. It
 * fills two parallel lists, one of FriendInfo and one of display names. onListItemClick maps the
 * tapped position back to the friend and finishes with RESULT_OK.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 从好友列表中选择一个用户（如发送名片），选中后以"selected_user"（{@link ContactMeta}）返回。
 */
public class UserChooseActivity extends ListActivity
{
	/**
	 * Kept in step with the adapter's names list, so a list position indexes both lists.
	 */
	private List<FriendInfo> friends = new ArrayList<FriendInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_choose_title);
		ArrayList params = IntentFactory.parseUserChooseActivityIntent(getIntent());
		// The third intent parameter is the uid of the chat partner; it is compared with friend
		// ids below.
		String toId = (String) params.get(2);

		List<FriendInfo> all = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false).getDataList();
		ArrayList<String> names = new ArrayList<String>();
		for(FriendInfo f : all)
		{
			// 名片不发给对方他自己
			if(f.getId() != null && f.getId().equals(toId))
				continue;
			friends.add(f);
			// A non-empty alias wins; otherwise the nickname is shown.
			names.add(f.getUserFriendAlias() != null && f.getUserFriendAlias().length() > 0 ? f.getUserFriendAlias() : f.getUserNickname());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		FriendInfo f = friends.get(position);
		ContactMeta meta = new ContactMeta();
		meta.setUid(f.getId());
		meta.setNickName(f.getUserNickname());
		meta.setAccount(f.getUserAccount());
		meta.setUserFaceUrl(f.getUserFaceUrl());
		// A result is set only here. Leaving with the back button keeps Activity's default
		// RESULT_CANCELED and sends no extra.
		setResult(RESULT_OK, new Intent().putExtra("selected_user", meta));
		finish();
	}
}

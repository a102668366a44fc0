/*
 * Lists, by nickname, the friends in the in-memory roster that are flagged as black, and starts a
 * friend info lookup when a row is tapped.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.ListActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;

import java.util.ArrayList;

/**
 * 黑名单：列出被我拉黑的好友，点击进入其资料页（可在那里移出黑名单）。
 */
public class FriendBlacklistActivity extends ListActivity
{
	private ArrayList<FriendInfo> blacklist = new ArrayList<FriendInfo>();

	@Override
	protected void onResume()
	{
		super.onResume();
		setTitle(R.string.friend_blacklist_title);
		// The list is rebuilt on every resume, so changes made on other screens show on return.
		// blacklist and names are filled in the same order, so a row position indexes both.
		blacklist.clear();
		ArrayList<String> names = new ArrayList<String>();
		for(FriendInfo fi : MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false).getDataList())
		{
			// isBlack returns a Boolean, and a null flag counts as not black.
			if(fi.isBlack() != null && fi.isBlack())
			{
				blacklist.add(fi);
				names.add(fi.getUserNickname());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		new QueryFriendInfo(this).execute(blacklist.get(position).getId(), 2, 1);
	}
}

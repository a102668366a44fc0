/*
 * Shows a group's admins and lets the user add or demote them. The group and the admin list come
 * in as intent extras. The in-memory list is the screen's state, and refresh() rebuilds the
 * adapter from it after each change. Adding opens the group member screen for a result and merges
 * the returned members by userId. Tapping an admin asks for confirmation, then posts a role change
 * to the server, and removes the entry only when the reply code is "200".
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CreatGroup;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 群管理员管理：列出管理员（extra "groupman"），可添加管理员（群成员界面的任命模式），点选管理员可撤销。
 */
public class GroupManagerSActivity extends ListActivity
{
	private GroupInfo group;
	private ArrayList<GroupInfo.MembersDTO> managers;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.group_managers_title);
		// The group must be present, because its id and owner uid are read when Add is tapped and
		// when an admin is demoted.
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		managers = (ArrayList<GroupInfo.MembersDTO>) getIntent().getSerializableExtra("groupman");
		// Without the extra, the screen starts with an empty list.
		if(managers == null)
			managers = new ArrayList<GroupInfo.MembersDTO>();
		Button add = new Button(this);
		add.setText(R.string.group_managers_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The owner flag tells the member screen whether the local user owns this group,
				// and the "__groupman__" extra is sent with the request. The result comes back
				// under request code 1.
				startActivityForResult(IntentFactory.createGroupMemberActivityIntent(GroupManagerSActivity.this, 1, group.getId()
						, GroupsProvider.isGroupOwner(group.getGroupOwnerUid()), false, false, true).putExtra("__groupman__", true), 1);
			}
		});
		// As a footer, the button's row takes position managers.size(), which onListItemClick
		// ignores.
		getListView().addFooterView(add);
		refresh();
	}

	private void refresh()
	{
		// Each admin is shown by the group alias.
		ArrayList<String> names = new ArrayList<String>();
		for(GroupInfo.MembersDTO m : managers)
			names.add(m.getGroupAlias());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null && data.getSerializableExtra("groupman") != null)
		{
			// Returned members whose userId already matches an admin are skipped, so no duplicates
			// are added; for example, admins {a, b} with the result {b, c} gives {a, b, c}. Each
			// existing admin's userId must be non-null.
			for(GroupInfo.MembersDTO m : (ArrayList<GroupInfo.MembersDTO>) data.getSerializableExtra("groupman"))
			{
				boolean exists = false;
				for(GroupInfo.MembersDTO old : managers)
					exists |= old.getUserId().equals(m.getUserId());
				if(!exists)
					managers.add(m);
			}
			refresh();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id)
	{
		// Ignores the footer row and any position past the list.
		if(position >= managers.size())
			return;
		new AlertDialog.Builder(this)
				.setMessage(R.string.group_managers_remove)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						removeManager(managers.get(position));
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
	}

	private void removeManager(final GroupInfo.MembersDTO m)
	{
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				// Builds a changeRole request for this one member and group, with role "MEMBER"
				// and an empty permission, and sends it as JSON made by Gson.
				CreatGroup req = new CreatGroup();
				req.setUserIds(new String[]{m.getUserId()});
				req.setGroupId(group.getId());
				req.setRole("MEMBER");
				req.setPermission("");
				req.setType(1);
				return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
						.sendObjToServer(DataFromClient.n().setNewData(new Gson().toJson(req)), true, 0, "/groupMembers/changeRole", true);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				// Success needs a non-null reply whose return value parses as JSON with code
				// "200"; the admin is then dropped locally. Any other result keeps the list and
				// shows a failure toast.
				if(dfs != null && dfs.getReturnValue() != null && "200".equals(JSONObject.parseObject(dfs.getReturnValue().toString()).getString("code")))
				{
					managers.remove(m);
					refresh();
				}
				else
					Toast.makeText(GroupManagerSActivity.this, R.string.general_faild, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
}

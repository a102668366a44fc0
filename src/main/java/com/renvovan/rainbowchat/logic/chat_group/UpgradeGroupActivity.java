/*
 * Lists upgrade tiers from the JSON string in the "SJ" extra, with one row per element of its
 * "data" array showing maxCount and price. A missing or empty extra, or a missing "data" array,
 * gives an empty list. Choosing any row only shows an unpaid notice.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 群扩容（升级为大群）：列出服务端给出的可升级档位（extra "SJ"为/biggroup/upgradeType的应答）。
 * 升级需付费，本客户端没有支付渠道，选择档位只提示未支付。
 */
public class UpgradeGroupActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.group_upgrade_title);
		ArrayList<String> items = new ArrayList<String>();
		String sj = getIntent().getStringExtra("SJ");
		if(sj != null && sj.length() > 0)
		{
			JSONArray types = JSONObject.parseObject(sj).getJSONArray("data");
			// For example, {"data":[{"maxCount":2000,"price":99}]} shows one row, "2000  99".
			for(int i = 0; types != null && i < types.size(); i++)
			{
				JSONObject t = types.getJSONObject(i);
				items.add(t.getString("maxCount") + "  " + t.getString("price"));
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		new AlertDialog.Builder(this).setMessage(R.string.group_upgrade_unpaid).setPositiveButton(R.string.general_ok, null).show();
	}
}

/*
 * Shows one gift's history as plain text rows. It reads the local uid and the gift ident from the
 * launching intent and fetches the rows from the server on a background task. The adapter starts
 * empty and is filled only when the request succeeds with a non-null result; a failure leaves the
 * list empty with no message.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 某个礼物的收送记录。
 */
public class GiftsHistoryActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.gift_history_title);
		ArrayList params = IntentFactory.parseGiftHistoryIntent(getIntent());
		final String localUid = (String) params.get(0);
		final String giftIdent = (String) params.get(1);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(adapter);
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... p)
			{
				return HttpRestHelper.queryUserGifHistoryFromServer(localUid, giftIdent);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
					return;
				// The return value is parsed as a JSON array string. Each object becomes
				// "src_nickname  send_time", e.g. nickname "nick" and time "12:00" give "nick
				// 12:00".
				JSONArray rows = JSONArray.parseArray((String) dfs.getReturnValue());
				for(int i = 0; i < rows.size(); i++)
				{
					JSONObject r = rows.getJSONObject(i);
					adapter.add(r.getString("src_nickname") + "  " + r.getString("send_time"));
				}
			}
		}.execute();
	}
}

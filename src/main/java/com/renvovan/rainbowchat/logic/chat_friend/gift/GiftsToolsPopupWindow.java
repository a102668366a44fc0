/*
 * Shows a four-column popup grid of gifts loaded from the server and acts on a tap. In forMyGifts
 * mode it lists the local user's gifts with their counts, and a tap opens that gift's history
 * screen. Otherwise it lists all gifts, and a tap sends the gift to friendUid and closes the popup
 * once the server accepts. The gifts array and the adapter rows share indexes, so a grid position
 * finds its gift_ident. The parent calls loadGiftsData to fill the grid, forParentAvtivityResult
 * to reload it after the history screen, and forParentPause to dismiss it.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 礼物面板：列出可送的礼物（服务端礼物列表），在聊天中点选即送给对方；
 * 在好友列表中（forMyGifts）点选则查看该礼物的收送记录。
 */
public class GiftsToolsPopupWindow extends PopupWindow
{
	private Activity parentActivity;
	private boolean forMyGifts;
	private String friendUid;
	/**
	 * Starts empty and is replaced as a whole on each successful load, so it always matches the
	 * rows in the adapter.
	 */
	private JSONArray gifts = new JSONArray();
	private ArrayAdapter<String> adapter;

	public GiftsToolsPopupWindow(boolean forMyGifts, Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.forMyGifts = forMyGifts;
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;

		GridView grid = new GridView(parentActivity);
		grid.setNumColumns(4);
		grid.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<String>(parentActivity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onGiftClick(gifts.getJSONObject(position).getString("gift_ident"));
			}
		});
		setContentView(grid);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is 240 dp in pixels, e.g. 720 px at density 3.0.
		setHeight((int) (240 * parentActivity.getResources().getDisplayMetrics().density));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private String localUid()
	{
		return MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUserId();
	}

	/** 从服务端加载礼物列表 */
	public void loadGiftsData()
	{
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				return forMyGifts ? HttpRestHelper.queryUserGifsFromServer(localUid()) : HttpRestHelper.queryGifsFromServer();
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
					return;
				gifts = JSONArray.parseArray((String) dfs.getReturnValue());
				adapter.clear();
				for(int i = 0; i < gifts.size(); i++)
				{
					JSONObject g = gifts.getJSONObject(i);
					// gift_count is appended only when the key is present, e.g. gift_name "Rose"
					// with count 3 reads "Rose x3".
					adapter.add(g.getString("gift_name") + (g.containsKey("gift_count") ? " x" + g.getString("gift_count") : ""));
				}
			}
		}.execute();
	}

	private void onGiftClick(final String giftIdent)
	{
		// A null friendUid also opens the history screen outside forMyGifts mode, because there is
		// no one to send the gift to.
		if(forMyGifts || friendUid == null)
		{
			parentActivity.startActivityForResult(IntentFactory.createGiftHistoryIntent(parentActivity, localUid(), giftIdent), 1003);
			return;
		}
		new AsyncTask<Object, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				return HttpRestHelper.submitSendGifToFriendFromServer(localUid(), friendUid, giftIdent);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				// A null result counts as failure. On failure the popup stays open and only the
				// toast is shown.
				boolean ok = dfs != null && dfs.isSuccess();
				Toast.makeText(parentActivity, ok ? R.string.gift_send_ok : R.string.gift_send_failed, Toast.LENGTH_SHORT).show();
				if(ok)
					dismiss();
			}
		}.execute();
	}

	/** 父界面从礼物记录界面返回时刷新 */
	public void forParentAvtivityResult()
	{
		loadGiftsData();
	}

	public void forParentResume()
	{
	}

	public void forParentPause()
	{
		dismiss();
	}
}

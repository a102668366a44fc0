/*
 * Reads a user id from the intent, fetches that user's voice file list from the server in the
 * background, and fills a list view with one duration row per file. The file name list built in
 * onPostExecute supplies both the row text and the download URL on click, so a row's position is
 * its file's index. The single player is created in onCreate and stopped in onDestroy, so a clip
 * still playing ends when the screen closes.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.VoicePlayer;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 某用户的个人语音介绍（参数见IntentFactory.createPVoiceViewActivityIntent）：从服务端读取语音列表，
 * 逐条显示时长，点击播放；没有语音时显示提示。
 */
public class PVoiceViewActivity extends Activity
{
	/**
	 * Set in onCreate before the background task starts, so the click handler and onDestroy always
	 * find it.
	 */
	private VoicePlayer player = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_res_view);
		final String uid = (String)IntentFactory.parsePVoiceViewActivityIntent(getIntent()).get(0);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.user_pvoices_title);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		player = new VoicePlayerEx(this, true);
		new AsyncTask<Object, Integer, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(Object... p)
			{
				return HttpRestHelper.queryPhotosOrVoicesListFromServer(uid, 1);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				final ArrayList<String> names = PhotosViewActivity.fileNames(PVoiceViewActivity.this, dfs, R.string.user_pvoices_empty);
				ArrayList<String> rows = new ArrayList<String>();
				// 时长取自文件名（不足1秒显示为1秒）
				for(String name : names)
					rows.add("[" + getString(R.string.general_voice_desc) + "]" + Math.max(1, SendVoiceHelper.getDurationFromVoiceFileName(name)) + "''");
				ListView list = findViewById(R.id.profile_res_listView);
				list.setAdapter(new ArrayAdapter<String>(PVoiceViewActivity.this, android.R.layout.simple_list_item_1, rows));
				// The position indexes names directly, because each row was added in the same
				// order as its file name.
				list.setOnItemClickListener((parent, view, position, id) -> player.play(SendVoiceHelper.getVoiceDownloadURL(PVoiceViewActivity.this, names.get(position), false)));
			}
		}.execute();
	}

	@Override
	protected void onDestroy()
	{
		player.stop();
		super.onDestroy();
	}
}

/*
 * Loads a group's avatar and, on a background thread, its info by gid. It shows the name and
 * member count and enables the join button once that load succeeds. Tapping join sends a request
 * on another thread that adds the local user to the group, with the sharer as inviter. The screen
 * then closes on code "200", or shows the server's message or a fallback one. parse filters both
 * answers the same way.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * A group found by its code (extra "gid", and "myUserId" of whoever shared the code): its name and size,
 * and a request to join it.
 */
public class GroupJoinQRcodeActivity extends Activity
{
	private String gid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_join_qrcode);
		gid = getIntent().getStringExtra("gid");
		String inviter = getIntent().getStringExtra("myUserId");
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		GlideUrl url = new GlideUrl(AvatarHelper.getGroupAvatarDownloadURLGlide(this, gid)
				, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
		Glide.with(this).load(url).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).into((ImageView)findViewById(R.id.iv_avatar));
		new Thread(() -> {
			JSONObject jb = parse(HttpRestHelper.submitGetGroupInfoToServer(gid, null));
			// Only a "200" answer with non-null data fills the views. Otherwise the views keep
			// their layout state and the button is not enabled here.
			if(jb != null && "200".equals(jb.getString("code")) && jb.getString("data") != null)
			{
				GroupInfo gi = HttpRestHelper.parseGetGroupInfoFromServer(jb.getString("data"));
				runOnUiThread(() -> {
					((TextView)findViewById(R.id.tv_group_name)).setText(gi.getGroupName());
					((TextView)findViewById(R.id.tv_group_count)).setText(gi.getGroupMemberCount());
					findViewById(R.id.btn_join).setEnabled(true);
				});
			}
		}).start();
		findViewById(R.id.btn_join).setOnClickListener(v -> {
			// The local user id is read when the button is tapped, not when the screen opens.
			String myId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
			ArrayList<String> ids = new ArrayList<>();
			ids.add(myId);
			new Thread(() -> {
				// Without a "myUserId" extra, the local user is sent as their own inviter; the id
				// list holds only that user.
				JSONObject jb = parse(HttpRestHelper.submitInviteToGroupToServer(inviter != null ? inviter : myId, "", gid, ids));
				runOnUiThread(() -> {
					// A null jb means no parsable answer, so the fallback failure string is shown.
					if(jb != null && "200".equals(jb.getString("code")))
					{
						Toast.makeText(this, R.string.group_join_sent, Toast.LENGTH_SHORT).show();
						finish();
					}
					else
						Toast.makeText(this, jb != null ? jb.getString("msg") : getString(R.string.group_join_failed), Toast.LENGTH_SHORT).show();
				});
			}).start();
		});
	}

	/**
	 * Returns null for a null result, a null body, or a body without the text "code", so callers
	 * treat all three as failure.
	 */
	private static JSONObject parse(DataFromServer dfs)
	{
		if(dfs == null || dfs.getReturnValue() == null || !dfs.getReturnValue().toString().contains("code"))
			return null;
		return JSONObject.parseObject(dfs.getReturnValue().toString());
	}
}

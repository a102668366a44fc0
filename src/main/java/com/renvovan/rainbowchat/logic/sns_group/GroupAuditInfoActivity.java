/*
 * Fills the request's profile views from intent extras and loads the avatar with Glide, falling
 * back to a default icon. The approve button is shown only for a pending status. Tapping it
 * submits the approval on a background thread, then switches back to the UI thread to report the
 * server's answer.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

/**
 * One request to join my group (from Group_Member_AuditActivity): who and invited by whom; a pending one can
 * be approved here.
 */
public class GroupAuditInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_audit_info);
		String friendId = getIntent().getStringExtra("friendId");
		String id = getIntent().getStringExtra("Id");
		// When the "invitenmae" extra is absent, the invite line is left empty.
		String inviter = getIntent().getStringExtra("invitenmae");
		((TextView)findViewById(R.id.tv_nickname)).setText(getIntent().getStringExtra("nickname"));
		((TextView)findViewById(R.id.tv_account)).setText(getIntent().getStringExtra("account"));
		((TextView)findViewById(R.id.tv_invite)).setText(inviter != null ? getString(R.string.group_audit_invited_by) + inviter : "");
		// The avatar request carries the app token in an authorization header.
		GlideUrl url = new GlideUrl(AvatarHelper.getUserAvatarDownloadURLGlide(this, friendId, getIntent().getStringExtra("url"))
				, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
		Glide.with(this).load(url).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).into((ImageView)findViewById(R.id.iv_avatar));
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		View agree = findViewById(R.id.btn_agree);
		// A missing "status" extra reads as 0, so the request counts as pending and the button
		// shows.
		agree.setVisibility(getIntent().getIntExtra("status", 0) == 0 ? View.VISIBLE : View.GONE);
		agree.setOnClickListener(v -> new Thread(() -> {
			DataFromServer dfs = HttpRestHelper.submitgroupInviteToServer(id, 1);
			// A null answer, or one without "code", shows nothing and leaves the screen open.
			if(dfs != null && dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code"))
			{
				JSONObject jb = JSONObject.parseObject(dfs.getReturnValue().toString());
				runOnUiThread(() -> {
					// Code "200" confirms and closes the screen; any other code shows the server's
					// msg.
					if("200".equals(jb.getString("code")))
					{
						Toast.makeText(this, R.string.agreed, Toast.LENGTH_SHORT).show();
						finish();
					}
					else
						Toast.makeText(this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
				});
			}
		}).start());
	}
}

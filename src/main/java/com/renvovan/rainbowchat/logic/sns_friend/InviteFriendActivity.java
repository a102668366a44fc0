/*
 * Lets the user invite someone by email. The address field is prefilled from the launching intent
 * and checked by the send button. SendInviteMail then submits the address together with the local
 * user's nickname, account and id. Validation errors appear on the field itself, and a success
 * dialog follows once the task finishes. The base class's data loading path is disabled and does
 * nothing here.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 将以邮件方式邀请朋友加入RainbowChat时的主界面。
 */
public class InviteFriendActivity extends DataLoadableActivity
{
	/** 发送目标邮箱录入的EditText-view */
	private EditText editSendToMail = null;
	/** 邀请的提交按钮 */
	private TextView btnSend = null;
	
	/**
	 * 传递过来的默认要邀请的目标邮箱字符串。
	 */
	// @intent
	private String sendToMailForInit = null;
	
	/**
	 * initViews reads this value to prefill the address field; null leaves the field empty.
	 */
	@Override
	protected void initDataFromIntent()
	{
		// 解析本InviteFriendActivity要显示的数据对象
		this.sendToMailForInit = IntentFactory.parseInviteFriendIntent(this.getIntent());
	}

	/**
	 * 加载本UI视图所需数据等。
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
		this.setContentView(R.layout.sns_invite_friend_withmail_form);
		
		this.editSendToMail = (EditText)this.findViewById(R.id.invite_friend_form_sendToMailEdit);
		this.btnSend = (TextView)this.findViewById(R.id.invite_friend_form_sendBtn);
		
		this.setTitle(R.string.sns_invite_friend_form_title);

		// 本Activity不需要在本方法中请求网络
		this.setLoadDataOnCreate(false);
		
		// 如果传递过来的默认邮箱不为空，则显示在录入EditText-view上
		if(this.sendToMailForInit != null)
			this.editSendToMail.setText(this.sendToMailForInit);
	}
	
	/**
	 * 各个UI控件的事件监听器。
	 */
	@Override
	protected void initListeners()
	{
		// 邀请的提交按钮被按下的事件监听器
		this.btnSend.setOnClickListener(new View.OnClickListener()
		{
			// Checks run in order: a blank or whitespace-only address gets the empty-address
			// error, a string that fails ToolKits.isEmail gets the format error, and only a valid
			// address starts a new SendInviteMail, one per tap.
			@Override
			public void onClick(View view)
			{
				// 如果邀请目标邮箱为空
				if(String.valueOf(editSendToMail.getText()).trim().length() <= 0)
				{
					// 则显示邮箱为空的错误提示
					editSendToMail.setError($$(R.string.sns_invite_friend_form_send_mail_hint));
				}
				// 判断下提交的邀请目标邮箱是否为一个有效的邮箱格式
				else if(!ToolKits.isEmail(String.valueOf(editSendToMail.getText()).trim()))
				{
					// 非法的邮箱输出提示
					editSendToMail.setError($$(R.string.sns_invite_friend_form_validate_mail_not_format));
				}
				else
				{
					// 开始向服务器发送邀请邮件（提交给服务器一个邀请请求）
					new SendInviteMail().execute();
				}
			}
		});
	}

	/**
	 * 发送好友邀请邮件的异步任务类。
	 */
	private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * 基本信息的构造函数。
		 */
		public SendInviteMail(){
			// Passes the activity and the loading text to the base task.
			super(InviteFriendActivity.this, $$(R.string.general_loading));
		}
		
		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// Reads the trimmed address from the field again when the task runs, so it sends
			// whatever the field holds at that moment, plus three values from the logged-in user.
			return HttpRestHelper.submitInviteFriendToServer(
					// 邀请的目标邮箱地址
					String.valueOf(editSendToMail.getText()).trim()
					// 在邮件中要显示的邀请人的昵称
					, MyApplication.getInstance(InviteFriendActivity.this).getIMClientManager().getLocalUserInfo().getUserNickname()
					// 本地登陆用户的账号
					, MyApplication.getInstance(InviteFriendActivity.this).getIMClientManager().getLocalUserInfo().getUserAccount()
					// 本地登陆用户的UID
					, MyApplication.getInstance(InviteFriendActivity.this).getIMClientManager().getLocalUserInfo().getUserId());
		}
		
		@Override
		protected void onPostExecuteImpl(Object dataObject)
		{
			// The success message is shown whatever dataObject holds, but only while the activity
			// is not finishing, so no dialog opens on a closing screen.
			if(InviteFriendActivity.this != null && !InviteFriendActivity.this.isFinishing())
			{
				new AlertDialog.Builder(InviteFriendActivity.this).setTitle(R.string.general_tip)
						.setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
						.setNegativeButton(R.string.general_ok, null).show();
			}
		}		
	}

	/**
	 * Returns null because the invite goes through SendInviteMail instead;
	 * setLoadDataOnCreate(false) in initViews keeps the base loading from starting on launch.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 本Activity不需要在本方法中请求网络
		return null;
	}
	
	@Override
	protected void refreshToView(Object dataObj)
	{
		// 本Activity不需要在本方法中请求网络
	}

}

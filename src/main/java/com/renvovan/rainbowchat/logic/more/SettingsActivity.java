/*
 * Builds the settings screen, where most buttons open another screen and one button logs the user
 * out after a confirmation dialog. The screen loads no data of its own, so the data hooks from
 * DataLoadableActivity are empty and loading on create is turned off. Most buttons are wired
 * through ToolKits.fastClickChecked, while the back row uses a plain listener. Logout calls
 * LoginActivity.doLogoutNoConfirm, and its observer callback then stops the service, clears the
 * in-memory providers and login preferences, detaches and closes the socket, opens the login
 * screen in a new task and finishes this activity.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.FriendBlacklistActivity;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatSettingsActivity;
import com.renvovan.rainbowchat.logic.wallet.ModifyPaymentPasswordActivity;
import com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Observable;
import java.util.Observer;

public class SettingsActivity extends DataLoadableActivity
{
	/**
	 * Turned off because queryData has nothing to fetch (it returns null) and refreshToView draws
	 * nothing; the views are fully built in initViews.
	 */
	@Override
	public boolean isLoadDataOnCreate() {
		return false;
	}

	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object dataFromServer) {
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		XToolKits.setStatusBarTranslucent(this, true);
		setContentView(R.layout.activity_settings);
		Button exitSystemBtn = findViewById(R.id.main_more_settings_exitSystemBtn);
		//注销账号
		Button cancelaccountBtn = findViewById(R.id.main_more_settings_cancel_accountBtn);


		Button chagneNodeBtn = findViewById(R.id.main_more_settings_helpBtn);
		Button switchnodeBtn = findViewById(R.id.main_switch_node);

		final Button secret = findViewById(R.id.main_more_settings_secret);
		Button friendsAddBtn = findViewById(R.id.main_more_settings_payment);
		Button friendsAddBlack = findViewById(R.id.main_more_settings_friend_black);
		Button groupMessage = findViewById(R.id.main_group_send_message);
		Button switchaccount = findViewById(R.id.main_more_settings_switch_accountBtn);
		ToolKits.fastClickChecked(groupMessage, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createGroupMember1ActivityIntent(SettingsActivity.this,
						6, null, true, false,false,false));
			}
		});
		// The help button and the switch-node button both open LanaugeActivity and differ only in
		// the "type" extra: "1" here and "2" below, so that screen must choose its content from
		// this string.
		ToolKits.fastClickChecked(chagneNodeBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SettingsActivity.this, LanaugeActivity.class).putExtra("type", "1"));

			}
		});
		ToolKits.fastClickChecked(switchnodeBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SettingsActivity.this, LanaugeActivity.class).putExtra("type", "2"));

			}
		});
		ToolKits.fastClickChecked(secret, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingsActivity.this, SecretChatSettingsActivity.class));

			}
		});
		ToolKits.fastClickChecked(friendsAddBlack, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingsActivity.this, FriendBlacklistActivity.class));
			}
		});
		ToolKits.fastClickChecked(switchaccount, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingsActivity.this, switchAccountsActivity.class));
			}
		});
		// Read once while the views are built; the payment listener uses this captured object and
		// does not look the user up again at click time.
		RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

		ToolKits.fastClickChecked(friendsAddBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getwallet returns a string for this user id. The value "0" leads to setting a
				// new payment password, and any other value leads to changing the existing one.
				if (PreferencesToolkits.getwallet(SettingsActivity.this,localUserInfo.getId()).equals("0")) {
					startActivity(new Intent(SettingsActivity.this, paymentPasswordActivity.class));
				}else {
					startActivity(new Intent(SettingsActivity.this, ModifyPaymentPasswordActivity.class));
				}
			}
		});
		LinearLayout fininsh = findViewById(R.id.ll_finish);

		// Plain setOnClickListener, so unlike the other buttons these taps are not passed through
		// fastClickChecked.
		fininsh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
/**
 * 账号注销
 */
		ToolKits.fastClickChecked(cancelaccountBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SettingsActivity.this, AccountCancleActivity.class));

			}
		});
		// Only the positive button of the dialog starts logout. The negative button is given a
		// null listener, so it just closes the dialog.
		ToolKits.fastClickChecked(exitSystemBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle($$(R.string.general_are_u_sure))
						.setMessage($$(R.string.main_more_msg_tone_exit_to_login))
						.setPositiveButton($$(R.string.general_ok), new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The application context is passed rather than this activity. All
								// cleanup below runs only when doLogoutNoConfirm notifies this
								// observer through update.
								LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer()
								{
									@Override
									public void update(Observable observable, Object data)
									{
										// Every teardown step shares this one try. If a step
										// throws, its message is logged and all later steps are
										// skipped, including opening the login screen and
										// finishing this activity.
										try {
											MyApplication.ZDDLstatue = false;


													// The service is stopped only when an intent for it
													// was stored. setClickClose(true) is called before
													// stopService, so the flag is already set when the
													// service is told to stop.
													if (MyApplication.getInstances().getIntent() != null) {
														MyApplication.getInstances().setClickClose(true);
// 停止服务
														stopService(MyApplication.getInstances().getIntent());
													}
													MyApplication.getInstance(SettingsActivity.this).getBigFileDownloadManager().clear();

													// 取消所有通知
													NotificationPromptHelper.cancalAllNotification(SettingsActivity.this);
													// 退出后不能自动登录了
													PreferencesToolkits.setAutoLogin(SettingsActivity.this, false);
													// Storing null clears the remembered login name, so
													// the next login starts without it.
													PreferencesToolkits.saveDefaultLoginName(SettingsActivity.this, null);
													// 通知所有已打开的UI关闭自已
													BroadcastUtils.sendFinishActivityBroadcast(SettingsActivity.this);
													// 清除在内存各类数据
													AlarmsProvider ap = MyApplication.getInstances().getIMClientManager().getAlarmsProvider();
													// The loaded flag is reset together with the data,
													// so the alarms provider no longer counts as loaded
													// after logout.
													ap.datasHasLoaded = false;
													ap.clear();

													MyApplication.getInstances().getIMClientManager().getMessagesProvider().clear();

													MyApplication.getInstances().getIMClientManager().getFriendsListProvider().clear();

													MyApplication.getInstances().getIMClientManager().getGroupsProvider().clear();

													// 清理登陆用户的信息
													MyApplication.getInstances().getIMClientManager().setLocalUserInfo(null);
													// Started from the application context because this
													// activity finishes at the end. Starting an activity
													// from a non-activity context needs
													// FLAG_ACTIVITY_NEW_TASK, which is set below.
													Context context = MyApplication.getInstance2();

													// Disconnects only when the static mSocket exists
													// and reports itself connected.
													if (MyApplication.mSocket != null && MyApplication.mSocket.connected()) {
														MyApplication.getInstances().getSocket().disconnect();
													}

														// Removes the listeners for the five connection
														// events and for each of the seven event names held
														// by the socket manager. Without this, handlers from
														// the logged-out session could still run on this
														// socket.
														if (MyApplication.getInstances().getSocket()!=null){
															MyApplication.getInstances().getSocket().off("connect");
															MyApplication.getInstances().getSocket().off("reconnect");
															MyApplication.getInstances().getSocket().off("disconnect");
															MyApplication.getInstances().getSocket().off("connect_error");
															MyApplication.getInstances().getSocket().off("connect_timeout");
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().notificationEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().messageEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().groupEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().bigGroupEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().rtcEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().readEvent);
															MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().secretMessageEvent);
														}
													// The login screen is started before the socket is
													// closed and the local preferences are reset.
													final Intent i = IntentFactory.createLoginIntent(context);
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													context.startActivity(i);
													if (MyApplication.mSocket != null) {
														MyApplication.mSocket.close();
													}
													// mSocket is nulled after closing, so later checks
													// for a null socket find none.
													MyApplication.mSocket=null;
													// Both keys are reset in the default SPUtils store:
													// "clearTime" to an empty string and "hadclear" to
													// false.
													SPUtils.getInstance().put("clearTime", "");
													SPUtils.getInstance().put("hadclear", false);
													// Finishing comes last, after the login screen has
													// been started.
													SettingsActivity.this.finish();
												} catch (Exception e) {
												Log.e("TAG",e.getMessage());
										}
									}
								});
							}
						});

				builder.setNegativeButton($$(R.string.general_cancel), null)
						.show();
			}
		});
	}
}

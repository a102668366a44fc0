/*
 * Runs the login screen in two modes: account with password, or phone number with country code
 * plus either a password or an SMS code. It also hosts static logout and exit helpers used
 * elsewhere. doLogin checks the visible fields, builds the login info and starts LoginHelper's
 * async login with a failure observer and a success observer. The success observer may fire
 * several times and acts only once MyApplication.FriendList and GroupsList are both true; it then
 * saves the login locally and hands over to LoginHelper.afterLoginIMServerSucess. Logout posts to
 * the server on a thread, then either the caller's observer or a default one clears the local
 * session and reopens the login screen.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.selsatec.android.AppManager;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.RosterElementEntity1DB;
import com.renvovan.rainbowchat.bean.switchAccountDB;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.CountDownTimerUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.MD5Util;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * 登录界面：账号（或邮箱）+密码登录，或手机号（带国家区号）+密码/短信验证码登录。
 * 登录成功并取到好友和群列表后保存登录信息并进入主界面。
 */
public class LoginActivity extends ActivityRoot
{
	private static final String TAG = LoginActivity.class.getSimpleName();
	/** 登录类型：账号 */
	private static final int LOGIN_TYPE_ACCOUNT = 1;
	/** 登录类型：手机号 */
	private static final int LOGIN_TYPE_PHONE = 2;

	private LinearLayout accountLL, phoneLL, passwordLL, codeLL;
	private EditText uidEdit, phoneCodeEdit, phoneEdit, passwordEdit, codeEdit;
	private TextView sendCodeBtn, switchTypeBtn, switchCodeBtn;

	/**
	 * Starts in account mode; switchTypeBtn toggles between the two modes.
	 */
	private int loginType = LOGIN_TYPE_ACCOUNT;
	/** 手机号登录时是否用短信验证码（否则用密码） */
	private boolean useSmsCode = false;
	/** 本次登录是否已进入主界面（成功观察者会被好友、群列表各通知一次以上） */
	private boolean loginDone = false;
	/**
	 * Kept as a field so both observers can dismiss the same dialog.
	 */
	private AProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_form);
		accountLL = (LinearLayout) findViewById(R.id.login_form_accountLL);
		phoneLL = (LinearLayout) findViewById(R.id.login_form_phoneLL);
		passwordLL = (LinearLayout) findViewById(R.id.login_form_passwordLL);
		codeLL = (LinearLayout) findViewById(R.id.login_form_codeLL);
		uidEdit = (EditText) findViewById(R.id.login_form_uidEdit);
		phoneCodeEdit = (EditText) findViewById(R.id.login_form_phoneCodeEdit);
		phoneEdit = (EditText) findViewById(R.id.login_form_phoneEdit);
		passwordEdit = (EditText) findViewById(R.id.login_form_passwordEdit);
		codeEdit = (EditText) findViewById(R.id.login_form_codeEdit);
		sendCodeBtn = (TextView) findViewById(R.id.login_form_sendCodeBtn);
		switchTypeBtn = (TextView) findViewById(R.id.login_form_switchTypeBtn);
		switchCodeBtn = (TextView) findViewById(R.id.login_form_switchCodeBtn);

		// 由createLoginIntent(context, uid, psw)带来的登录名和密码
		ArrayList extras = IntentFactory.parseLoginFormIntent(getIntent());
		// The first list entry is the login name and the second the password; either may be null,
		// and a null leaves that field as it was.
		if(extras.get(0) != null)
			uidEdit.setText((String) extras.get(0));
		if(extras.get(1) != null)
			passwordEdit.setText((String) extras.get(1));

		switchTypeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loginType = loginType == LOGIN_TYPE_ACCOUNT ? LOGIN_TYPE_PHONE : LOGIN_TYPE_ACCOUNT;
				// Switching mode always falls back to password entry, so a phone login starts on
				// the password row.
				useSmsCode = false;
				refreshForm();
			}
		});
		switchCodeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				useSmsCode = !useSmsCode;
				refreshForm();
			}
		});
		ToolKits.fastClickChecked(sendCodeBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendSmsCode();
			}
		});
		ToolKits.fastClickChecked((Button) findViewById(R.id.login_form_submigBtn), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doLogin();
			}
		});
		ToolKits.fastClickChecked(findViewById(R.id.login_form_registerBtn), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createRegisterIntent(LoginActivity.this, 2, "", null));
			}
		});
		ToolKits.fastClickChecked(findViewById(R.id.login_form_forgetPswBtn), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createForgetPassWordIntent(LoginActivity.this, false));
			}
		});
		// Applies the row visibility for the starting account mode.
		refreshForm();
	}

	/** 按当前登录类型显示对应的输入行。 */
	private void refreshForm()
	{
		// Account mode shows the account and password rows. Phone mode with a password shows
		// phone, password and the code toggle. Phone mode with SMS shows phone, the code row and
		// the toggle.
		boolean phone = loginType == LOGIN_TYPE_PHONE;
		accountLL.setVisibility(phone ? View.GONE : View.VISIBLE);
		phoneLL.setVisibility(phone ? View.VISIBLE : View.GONE);
		switchCodeBtn.setVisibility(phone ? View.VISIBLE : View.GONE);
		passwordLL.setVisibility(phone && useSmsCode ? View.GONE : View.VISIBLE);
		codeLL.setVisibility(phone && useSmsCode ? View.VISIBLE : View.GONE);
		switchTypeBtn.setText(phone ? R.string.login_form_use_account : R.string.login_form_use_phone);
		switchCodeBtn.setText(useSmsCode ? R.string.login_form_use_psw : R.string.login_form_use_code);
	}

	/** 国家区号（去掉前面的"+"）。 */
	private String getPhoneCode()
	{
		String c = phoneCodeEdit.getText().toString().trim();
		// For example "+44 " trims to "+44" and yields "44"; only one leading plus is removed.
		return c.startsWith("+") ? c.substring(1) : c;
	}

	private void sendSmsCode()
	{
		final String phone = phoneEdit.getText().toString().trim();
		final String phoneCode = getPhoneCode();
		// Both the number and the country code are required before any request is made.
		if(phone.length() == 0 || phoneCode.length() == 0)
		{
			Toast.makeText(this, R.string.login_form_valid_phone_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Network call kept off the main thread; the "LOGIN" purpose string is passed as
				// given.
				DataFromServer dfs = HttpRestHelper.submitsendVerificationCodeToPhoneServer(phoneCode, phone, "LOGIN");
				final String str = dfs.getReturnValue() != null ? dfs.getReturnValue().toString() : null;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Success needs a reply whose "code" field is the string "200"; the button
						// then counts down 60 s in 1 s steps. Any other reply shows its "msg"
						// field, or a generic failure text when there is none.
						if(str != null && str.contains("code") && "200".equals(JSONObject.parseObject(str).getString("code")))
							new CountDownTimerUtils(sendCodeBtn, 60000, 1000, 0).start();
						else
							Toast.makeText(LoginActivity.this, str != null && str.contains("msg") ? JSONObject.parseObject(str).getString("msg")
									: getString(R.string.general_faild), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** 校验输入后提交登录。 */
	private void doLogin()
	{
		final String account = uidEdit.getText().toString().trim();
		final String phone = phoneEdit.getText().toString().trim();
		final String phoneCode = getPhoneCode();
		// The password is not trimmed, so leading or trailing spaces count as part of it.
		final String password = passwordEdit.getText().toString();
		final String code = codeEdit.getText().toString().trim();
		final boolean phoneLogin = loginType == LOGIN_TYPE_PHONE;
		int emptyMsg = 0;
		// Checks run in order and only the first problem is shown. The order is account, then
		// phone and country code, then SMS code, then password, which is required for every mode
		// except SMS login.
		if(!phoneLogin && account.length() == 0)
			emptyMsg = R.string.login_form_valid_account_empty;
		else if(phoneLogin && (phone.length() == 0 || phoneCode.length() == 0))
			emptyMsg = R.string.login_form_valid_phone_empty;
		else if(phoneLogin && useSmsCode && code.length() == 0)
			emptyMsg = R.string.login_form_valid_code_empty;
		else if(!(phoneLogin && useSmsCode) && password.length() == 0)
			emptyMsg = R.string.login_form_valid_psw_empty;
		if(emptyMsg != 0)
		{
			Toast.makeText(this, emptyMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		final boolean smsLogin = phoneLogin && useSmsCode;
		final String loginName = phoneLogin ? phone : account;
		// The password is sent as its MD5, and not at all for SMS login. The last argument is "0"
		// for SMS login and "1" for password login.
		LoginInfo3 loginInfo = LoginHelper.constructLoginInfo(this, account, smsLogin ? null : MD5Util.encrypt(password)
				, phone, phoneCode, code, loginType, null, smsLogin ? "0" : "1");

		// 好友和群列表都取回后才进入主界面
		MyApplication.FriendList = false;
		MyApplication.GroupsList = false;
		// Reset so a new attempt after an earlier one can proceed again.
		loginDone = false;
		progressDialog = new AProgressDialog(this, getString(R.string.login_form_loading_login));
		// The user cannot dismiss it; only the two observers close it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		Observer afterLoginIMServerSucessObs = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The flags are read on the UI thread. The first run that sees both lists
						// loaded goes on, and later runs return at once because loginDone is
						// already set.
						if(loginDone || !(MyApplication.GroupsList && MyApplication.FriendList))
							return;
						loginDone = true;
						dismissProgress();
						// SMS logins save no password, and account logins save an empty country
						// code.
						saveLogin(loginName, smsLogin ? null : password, phoneLogin ? phoneCode : "");
						LoginHelper.afterLoginIMServerSucess(LoginActivity.this);
					}
				});
			}
		};
		Observer afterLoginHttpServerFailObs = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						dismissProgress();
					}
				});
			}
		};
		// The failure observer only closes the dialog and leaves the form as it was, so the user
		// can retry.
		new LoginHelper.Login$CheckUpdateAsyc(this, loginInfo, afterLoginHttpServerFailObs, afterLoginIMServerSucessObs).execute();
	}

	private void dismissProgress()
	{
		// Guards against dismissing twice or before the dialog was created.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** 保存本次登录（供下次启动自动登录）及当前用户的本地记录。 */
	private void saveLogin(String loginName, String password, String phoneCode)
	{
		// Relies on the IM client manager already holding the user the login just brought back.
		RosterElementEntity1 re = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// Stores the login name, the password as passed in (null for SMS logins) and the country
		// code.
		PreferencesToolkits.saveDefaultLoginName(this, new LoginInfoToSave(loginName, password, phoneCode));
		try
		{
			// One local row per login name: an existing row is updated in place, otherwise a new
			// one is saved, so repeated logins do not add duplicates.
			List<RosterElementEntity1DB> saved = LitePal.where("loginName = ?", loginName).find(RosterElementEntity1DB.class);
			RosterElementEntity1DB db = saved.size() > 0 ? saved.get(0) : new RosterElementEntity1DB();
			db.setLoginName(loginName);
			// Both userId and idStr take the user's id.
			db.setUserId(re.getId());
			db.setIdStr(re.getId());
			db.setUserAccount(re.getUserAccount());
			db.setUserEmail(re.getUserEmail());
			db.setUserPhone(re.getUserPhone());
			db.setUserPhoneCode(re.getUserPhoneCode());
			db.setUserFaceUrl(re.getUserFaceUrl());
			db.setUserSex(re.getUserSex());
			db.setUserNickname(re.getUserNickname());
			db.setRemarks(re.getRemarks());
			db.setToken(re.getToken());
			if(saved.size() > 0)
				db.update(db.getId());
			else
				db.save();
			// 切换账号列表：最多五个账号，已有的更新头像和密码，否则新增（同AppStart的自动登录）
			List<switchAccountDB> accounts = LitePal.where("uuid = ?", "com.yunyan.chat").find(switchAccountDB.class);
			// SMS logins, which have a null password, never touch the switch-account list.
			if(password != null && accounts.size() <= 5)
			{
				switchAccountDB account = new switchAccountDB();
				// Matching by login name picks an existing entry to update; if several share the
				// name, the last one wins.
				for(switchAccountDB a : accounts)
					if(loginName.equals(a.getUserAccount()))
						account = a;
				account.setUserFaceUrl(re.getUserFaceUrl());
				// The stored password is the MD5 of the password passed to saveLogin.
				account.setUserPassword(MD5Util.encrypt(password));
				// A fresh entry has no account yet, which is how it is told apart from a matched
				// one.
				if(account.getUserAccount() != null)
					account.update(account.getId());
				else
				{
					account.setUserAccount(loginName);
					// idStr is taken from the user's account field, not from the login name, and
					// for phone logins the two differ.
					account.setIdStr(re.getUserAccount());
					account.setUuid("com.yunyan.chat");
					account.save();
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "保存登录用户信息出错", e);
		}
		// Copies the logged-in id and token into the socket manager's login fields.
		MyApplication.getInstances().getSocketIoManger().loginUserId = re.getId();
		MyApplication.getInstances().getSocketIoManger().loginToken = re.getToken();
		MyApplication.actcontext = this;
		MyApplication.ZDDLstatue = false;
		MyApplication.mSocketCS = true;
	}

	/**
	 * 注销登录并回到登录界面。
	 *
	 * @param confirm 是否先让用户确认
	 * @param obs 注销完成后的观察者，为null时由本类清除本地会话并打开登录界面
	 */
	public static void doLogout(final Activity activity, boolean confirm, final Observer obs)
	{
		// Wrapped in a Runnable so the same steps run either directly or from the dialog's OK
		// button.
		final Runnable logout = new Runnable()
		{
			@Override
			public void run()
			{
				// exitSystem is false here, so not all activities are finished. Without a caller
				// observer, the default one clears the session, clears the task and opens the
				// login screen.
				doLogoutNoConfirm(activity, false, obs != null ? obs : new Observer()
				{
					@Override
					public void update(Observable o, Object arg)
					{
						clearLocalSession(activity);
						Intent i = IntentFactory.createLoginIntent(activity);
						// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back
						// cannot return to the logged-out screens.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(i);
						activity.finish();
					}
				});
			}
		};
		if(!confirm)
		{
			logout.run();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.general_are_u_sure))
				.setMessage(activity.getString(R.string.main_more_msg_tone_exit_to_login))
				.setPositiveButton(activity.getString(R.string.general_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout.run();
					}
				})
				.setNegativeButton(activity.getString(R.string.general_cancel), null)
				.show();
	}

	/**
	 * 向服务端注销当前登录（后台线程），完成后在主线程通知obs。
	 *
	 * @param exitSystem 注销后是否关闭所有界面
	 */
	public static void doLogoutNoConfirm(final Context context, final boolean exitSystem, final Observer obs)
	{
		// The user is read before the thread starts. With no user the server call is skipped, but
		// obs still runs.
		final RosterElementEntity1 u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(u != null)
						HttpRestHelper.submitLogoutToServer(new LogoutInfo(u.getId()));
				}
				catch (Exception e)
				{
					// A failed request does not block the local logout; obs is still notified.
					Log.w(TAG, "注销请求失败：" + e.getMessage());
				}
				// The observer and the activity finishing run on the main thread, since the
				// default observer starts and finishes activities.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if(obs != null)
							obs.update(null, null);
						if(exitSystem)
							AppManager.getAppManager().finishAllActivity();
					}
				});
			}
		}).start();
	}

	/** 清除本地登录会话：自动登录、内存数据、socket连接。 */
	private static void clearLocalSession(Context context)
	{
		MyApplication.ZDDLstatue = false;
		MyApplication.getInstance(context).getBigFileDownloadManager().clear();
		PreferencesToolkits.setAutoLogin(context, false);
		// Saving null as the default login name forgets the remembered login, together with
		// turning auto-login off.
		PreferencesToolkits.saveDefaultLoginName(context, null);
		BroadcastUtils.sendFinishActivityBroadcast(context);
		AlarmsProvider ap = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider();
		// Reset alongside clearing, so the alarms provider counts as not loaded.
		ap.datasHasLoaded = false;
		ap.clear();
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().clear();
		MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().clear();
		MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().clear();
		MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(null);
		if(MyApplication.mSocket != null)
		{
			// Listeners are removed first, so no event handler runs while the socket shuts down.
			MyApplication.mSocket.off();
			MyApplication.mSocket.disconnect();
			MyApplication.mSocket.close();
			MyApplication.mSocket = null;
		}
		SPUtils.getInstance().put("clearTime", "");
		SPUtils.getInstance().put("hadclear", false);
	}

	/**
	 * 退出应用：关闭所有界面。
	 *
	 * @param killProcess true时结束进程（如出现未捕捉异常），否则重新从启动界面进入
	 */
	public static void systemExit(Context context, boolean killProcess)
	{
		// All activities are finished first in both cases.
		AppManager.getAppManager().finishAllActivity();
		if(killProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
		else
			context.startActivity(new Intent(context, AppStart.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
}

/*
 * Runs one edit screen whose mode comes from the "type" Intent extra: "1" nickname, "2" signature,
 * "3" password, "4" phone number, "5" a friend's remark. initViews shows the matching input block,
 * fills it from the RosterElementEntity1 passed as "user", and adds text watchers that recolor
 * underlines, counters and the submit text. A tap on the submit row checks the input and starts a
 * DataAsyncTask whose first argument picks the HttpRestHelper call. Its result handler parses the
 * JSON reply, updates local state and the "user" object, and finishes with that object as the
 * result. A successful password change instead ends the session and opens the login screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.List;

import org.litepal.LitePal;

/**
 * The screen is built in initViews, button taps arrive in onClick, and all server work runs in
 * DataAsyncTask.
 */
public class UserEditActivity extends DataLoadableActivity implements OnClickListener {
	
	/**
	 * The user or friend received in the "user" extra; a successful edit changes this object and
	 * returns it to the caller.
	 */
	private RosterElementEntity1 u;
	
	private EditText nicknameView;

	/**
	 * Mode string read from the Intent. The caller must supply it, because every later branch
	 * calls equals on it.
	 */
	private String type;
	
	/**
	 * Used as the result code, not a request code, for every successful nickname, phone, signature
	 * or remark edit.
	 */
	public final int REQUEST_CODE_nickname = 1;

	/**
	 * Values 0 to 4 are passed as params[0] to DataAsyncTask; doInBackground uses them to pick the
	 * server call, and onPostExecuteImpl uses them to pick the follow-up.
	 */
	private static final int IS_CHANGE_BASE_INFO = 0;// 用户基本信息修改
	private static final int IS_CHANGE_PASSWORD = 1;// 用户修改密码
	private static final int IS_CHANGE_WHATSUP = 2;// 用户签名修改
	private static final int IS_CHANGE_OTHERCAPTION = 3;// 其他资料减半省略字数
	private static final int IS_CHANGE_REMARK = 4;// 好友备注修改

	// 控件布局
	private TextView tv_cwpwd, tv_qrpwd, tv_xcwpwd, tv_user_edit_ramark_size;
	/**
	 * These are fields rather than locals because onClick and checkPasswordValide read them after
	 * initViews returns.
	 */
	private EditText et_user_edit_oldpassword, et_user_edit_newpassword, et_user_edit_qrpassword, et_user_edit_ramark;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 设置状态栏透明
		XToolKits.setStatusBarTranslucent(this,true);
		// 指定自定义标题栏
		customeTitleBarResId = R.id.user_info_title_bar;

		setContentView(R.layout.activity_user_edit);

		// initial data
		setLoadDataOnCreate(false);
		final TextView tv_name = (TextView) findViewById(R.id.tv_name);
		final TextView tv_edit = (TextView) findViewById(R.id.tv_edit);

		RelativeLayout user_edit = (RelativeLayout) findViewById(R.id.user_edit);
		// The whole title row acts as the submit button and is handled by the user_edit case in
		// onClick.
		user_edit.setOnClickListener(this);

		//昵称输入框
		nicknameView = (EditText) findViewById(R.id.et_user_edit_nickname);

		//昵称，签名字数
		final TextView tv_user_edit_nickname_size = (TextView) findViewById(R.id.tv_user_edit_nickname_size);

		//修改签名 TextView
		final TextView tv_yq = (TextView) findViewById(R.id.tv_yq);
		//修改签名
		final View v_usered = findViewById(R.id.v_usered);
		//输入完基本信息后显示下划线
		final View v_userednk = findViewById(R.id.v_userednk);
		//输入完旧密码后显示下划线
		final View v_ypwd = findViewById(R.id.v_ypwd);
		//输入完新密码后显示下划线
		final View v_xpwd = findViewById(R.id.v_xpwd);
		//输入完确认密码后显示下划线
		final View v_qrpwd = findViewById(R.id.v_qrpwd);

		//昵称输入框清除ImageView
		final ImageView iv_nk = (ImageView) findViewById(R.id.iv_nk);
		//签名输入框清除ImageView
		final ImageView iv_ramark = (ImageView) findViewById(R.id.iv_ramark);
		//"找回密码"的TextView
		final TextView tv_zhaohuipwd = (TextView) findViewById(R.id.tv_zhaohuipwd);
		//找回密码
		tv_zhaohuipwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(IntentFactory.createForgetPassWordIntent(UserEditActivity.this,true));
			}
		});
		//清除输入的基本信息
		iv_nk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				nicknameView.setText("");
			}
		});

		//清除输入的签名
		iv_ramark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				et_user_edit_ramark.setText("");
			}
		});

		//签名输入框
		et_user_edit_ramark = (EditText) findViewById(R.id.et_user_edit_ramark);
		tv_user_edit_ramark_size = (TextView) findViewById(R.id.tv_user_edit_ramark_size);

		//输入旧密码输入框
		et_user_edit_oldpassword = (EditText) findViewById(R.id.et_user_edit_oldpassword);
		//输入新密码输入框
		et_user_edit_newpassword = (EditText) findViewById(R.id.et_user_edit_newpassword);

		//输入确认密码输入框
		et_user_edit_qrpassword = (EditText) findViewById(R.id.et_user_edit_qrpassword);

		//输入旧密码监听
		et_user_edit_oldpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {

				//输入后
				if (s.toString().trim().length() > 0) {
					//三个密码框都有内容时，完成文字颜色设为 inputerrorb
					if (et_user_edit_newpassword.getText().length() > 0 && et_user_edit_qrpassword.getText().length() > 0) {
						tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
					}
					//下划线变成 inputerrorb
					v_ypwd.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
					//输入框输入文字颜色变成 inputerrorb
					et_user_edit_oldpassword.setTextColor(getResources().getColor(R.color.inputerrorb));
				} else {
					//下划线变成 inputcorrect
					v_ypwd.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
					//输入框输入文字颜色变成 inputcgray
					et_user_edit_oldpassword.setTextColor(getResources().getColor(R.color.inputcgray));
					//设置完成按钮颜色为 inputcgray
					tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
				}

			}
		});
		//输入新密码监听
		et_user_edit_newpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}
			@Override
			public void afterTextChanged(Editable s) {


				//输入后
				if (s.toString().trim().length() > 0) {
					//三个密码框都有内容时，完成文字颜色设为 inputerrorb
					if (et_user_edit_oldpassword.getText().length() > 0 && et_user_edit_qrpassword.getText().length() > 0) {
						tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
					}
					//下划线变成 inputerrorb
					v_xpwd.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
					//输入框输入文字颜色变成 inputerrorb
					et_user_edit_newpassword.setTextColor(getResources().getColor(R.color.inputerrorb));
				} else {
					//下划线变成 inputcorrect
					v_xpwd.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
					//输入框输入文字颜色变成 inputcgray
					et_user_edit_newpassword.setTextColor(getResources().getColor(R.color.inputcgray));
					//设置完成按钮颜色为 inputcgray
					tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
				}

			}
		});
		//输入确认密码监听
		et_user_edit_qrpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}
			@Override
			public void afterTextChanged(Editable s) {

				//输入后
				if (s.toString().trim().length() > 0) {
					//三个密码框都有内容时，完成文字颜色设为 inputerrorb
					if (et_user_edit_oldpassword.getText().length() > 0 && et_user_edit_newpassword.getText().length() > 0) {
						tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
					}
					//下划线变成 inputerrorb
					v_qrpwd.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
					//输入框输入文字颜色变成 inputerrorb
					et_user_edit_qrpassword.setTextColor(getResources().getColor(R.color.inputerrorb));
				} else {
					//下划线变成 inputcorrect
					v_qrpwd.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
					//输入框输入文字颜色变成 inputcgray
					et_user_edit_qrpassword.setTextColor(getResources().getColor(R.color.inputcgray));
					//设置完成按钮颜色为 inputcgray
					tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
				}

			}
		});
		//输入旧密码提示
		tv_cwpwd = (TextView) findViewById(R.id.tv_cwpwd);
		//输入新密码提示
		tv_xcwpwd = (TextView) findViewById(R.id.tv_xcwpwd);
		//输入确认密码提示
		tv_qrpwd = (TextView) findViewById(R.id.tv_qrpwd);

		//查看输入的旧密码
		final ImageView iv_pwdvisible = (ImageView) findViewById(R.id.iv_pwdvisible);
		//查看输入的新密码
		final ImageView iv_xpwdvisible = (ImageView) findViewById(R.id.iv_xpwdvisible);
		//查看输入的确认密码
		final ImageView iv_qrpwdvisible = (ImageView) findViewById(R.id.iv_qrpwdvisible);

		//是否查看旧密码
		iv_pwdvisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap flips pwdvisible and swaps both the eye icon and the input type, so the
				// icon always matches whether the text is masked.
				if (pwdvisible) {
					pwdvisible = false;
					iv_pwdvisible.setBackgroundResource(R.drawable.gone);
					//隐藏
					et_user_edit_oldpassword.setInputType(129);
				} else {
					pwdvisible = true;
					iv_pwdvisible.setBackgroundResource(R.drawable.visible);
					//显示
					et_user_edit_oldpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		//是否查看新密码
		iv_xpwdvisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle for the new-password box, tracked by xpwdvisible.
				if (xpwdvisible) {
					xpwdvisible = false;
					iv_xpwdvisible.setBackgroundResource(R.drawable.gone);
					//隐藏
					et_user_edit_newpassword.setInputType(129);
				} else {
					xpwdvisible = true;
					iv_xpwdvisible.setBackgroundResource(R.drawable.visible);
					//显示
					et_user_edit_newpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		//是否查看确认密码
		iv_qrpwdvisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle for the confirm box, tracked by zcpwdvisible.
				if (zcpwdvisible) {
					zcpwdvisible = false;
					iv_qrpwdvisible.setBackgroundResource(R.drawable.gone);
					//隐藏
					et_user_edit_qrpassword.setInputType(129);
				} else {
					zcpwdvisible = true;
					iv_qrpwdvisible.setBackgroundResource(R.drawable.visible);
					//显示
					et_user_edit_qrpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		type = getIntent().getStringExtra("type");

		//基本信息修改
		LinearLayout ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		//密码修改
		LinearLayout ll_password = (LinearLayout) findViewById(R.id.ll_password);
		//签名修改
		LinearLayout ll_remark = (LinearLayout) findViewById(R.id.ll_remark);

		//点击父控件关闭UserEditActivity
		LinearLayout ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		// Tapping this outer layout closes the screen without saving, through the ll_finish case
		// in onClick.
		ll_finish.setOnClickListener(this);

		//get the current user;
		u = (RosterElementEntity1)this.getIntent().getSerializableExtra("user");

		// 过滤掉输入中的换行符
		InputFilter filter=new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
				// Each inserted chunk is replaced by a copy without '\n', so pasted text "a\nb"
				// arrives as "ab". Paired with a LengthFilter in each mode so the limit counts the
				// text that is actually kept.
				return source.toString().replace("\n", "");
			}
		};

		//修改用户基本信息
		if (type.equals("1") || type.equals("4") || type.equals("5")) {
			//显示基本信息修改View
			ll_nickname.setVisibility(View.VISIBLE);
			//修改昵称
			if (type.equals("1")) {
				//修改标题
				tv_name.setText(R.string.user_info_nick_name);
				//显示字数（昵称长度为25）
				nicknameView.setText(u.getUserNickname());
				// The counter is "current/limit", e.g. a 7-character nickname shows "7/25". The
				// LengthFilter below keeps input within that limit.
				tv_user_edit_nickname_size.setText(u.getUserNickname().length() + "/" + 25);

				v_userednk.setBackgroundColor(getResources().getColor(R.color.inputerrorb));

				//昵称输入框字数限制
				nicknameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), filter});
			} else if (type.equals("4")) {
				//修改手机号
				//修改标题
				tv_name.setText(R.string.user_info_phone);
				// With no phone stored, the box stays empty, the counter reads "0/11" and the
				// underline keeps its layout color.
				if (!CommonUtils.isStringEmpty(u.getUserPhone(), true)) {
					v_userednk.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
					//显示字数（手机号长度为11）
					nicknameView.setText(u.getUserPhone());
					tv_user_edit_nickname_size.setText(u.getUserPhone().length() + "/" + 11);
				} else {
					//显示字数（手机号长度为11）
					tv_user_edit_nickname_size.setText(0 + "/" + 11);
				}
				//输入框电话号码输入模式
				nicknameView.setInputType(InputType.TYPE_CLASS_PHONE);
				//提示用户输入手机
				nicknameView.setHint(getString(R.string.enter_your_mobile_number));
				//提示用户输入手机号
				tv_yq.setText(getString(R.string.enter_your_mobile_number_tips));
				//修改手机输入框输入内容字数限制
				nicknameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), filter});
			} else if (type.equals("5")) {
				//修改好友的备注
				//修改标题
				tv_name.setText(R.string.sns_friend_info_form_info_remarks);
				//提示用户输入备注
				tv_yq.setText(getString(R.string.enter_your_remark));
				//备注输入框提示文字
				nicknameView.setHint(getString(R.string.enter_your_remark_hint));

				// A friend with no remark starts with an empty box and "0/25"; otherwise the old
				// remark is filled in.
				if (u.getUserFriendAlias() != null) {
					//输入框内容设置为原好友备注
					nicknameView.setText(u.getUserFriendAlias());

					v_userednk.setBackgroundColor(getResources().getColor(R.color.inputerrorb));

					//显示字数（备注长度为25）
					tv_user_edit_nickname_size.setText(u.getUserFriendAlias().length() + "/" + 25);
				} else {
					//显示字数（备注长度为25）
					tv_user_edit_nickname_size.setText(0 + "/" + 25);
				}

			}

			//如果修改的基本信息输入框不为空，完成按钮颜色设为 inputerrorb
			if (nicknameView.getText().toString().length() > 0) {
				tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
			}

			// Added after the text is prefilled, so the setText calls above do not trigger it.
			nicknameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {


				}
				@Override
				public void afterTextChanged(Editable s) {
					// The check uses the trimmed length but the counter shows the raw length, so "
					// ab" shows "4/25".
					if (type.equals("1") || type.equals("5")) {
						if (s.toString().trim().length() <= 25) {
							tv_user_edit_nickname_size.setText(s.length() + "/" + 25);
						}
					} else if (type.equals("4")) {
						//更新手机号输入字数
						if (s.toString().trim().length() <= 11) {
							tv_user_edit_nickname_size.setText(s.length() + "/" + 11);
						}
					}
					//输入后
					if (s.toString().trim().length() > 0) {
						//下划线变成 inputerrorb
						v_userednk.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
						//设置完成文字颜色为 inputerrorb
						tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
						//显示清除按钮
						iv_nk.setVisibility(View.VISIBLE);
					} else {
						//下划线变成 inputcorrect
						v_userednk.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
						//设置完成文字颜色为 inputcgray
						tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
						//隐藏清除按钮
						iv_nk.setVisibility(View.GONE);
					}
				}
			});
		} else if (type.equals("2")) {
			//修改签名
			tv_name.setText(R.string.user_info_what_s_up);

			//显示签名修改View
			ll_remark.setVisibility(View.VISIBLE);

			// An empty signature leaves the box blank and the counter untouched.
			if (!CommonUtils.isStringEmpty(u.getRemarks(), true)) {
				v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
				//直接显示输入签名字数
				et_user_edit_ramark.setText(u.getRemarks());
				tv_user_edit_ramark_size.setText(u.getRemarks().length() + "/" + 50);
			}

			//签名输入框输入内容字数限制
			et_user_edit_ramark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), filter});

			//如果修改签名输入框不为空，完成按钮颜色设为 inputerrorb
			if (et_user_edit_ramark.getText().toString().length() > 0) {
				tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
			}

			// Limit 50, counted like the nickname counter: the check uses the trimmed length and
			// the display uses the raw length.
			et_user_edit_ramark.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().trim().length() <= 50) {
						tv_user_edit_ramark_size.setText(s.length() + "/" + 50);
					}

					//输入后
					if (s.toString().trim().length() > 0) {
						//显示清除按钮
						iv_ramark.setVisibility(View.VISIBLE);
						//设置完成文字颜色为 inputerrorb
						tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
					} else {
						//隐藏清除按钮
						iv_ramark.setVisibility(View.GONE);
						//下划线变成 inputcorrect
						v_usered.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
					}
				}
			});
		} else if (type.equals("3")) {
			//修改密码
			ll_password.setVisibility(View.VISIBLE);
			// Password mode prefills nothing; its three boxes are driven only by their own
			// watchers.
			tv_name.setText(R.string.user_info_change_psw);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every save path runs checks on the UI thread and then hands a new DataAsyncTask an
		// argument list whose layout depends on the action constant in slot 0.
		switch (v.getId()) {
			//点击父控件关闭UserEditActivity
			case R.id.ll_finish:
				finish();
				break;
			case R.id.user_edit:
				if (type.equals("1")) {
					//保存修改后的用户基本信息
					if (!CommonUtils.isStringEmpty(nicknameView.getText().toString().trim())) {
						// Base-info uses six slots: nickname, sex, an unused slot, phone, email.
						// Null slots are skipped when the local user object is updated after
						// success.
						new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, nicknameView.getText().toString(), null, null, null, null);
					} else {
						Toast.makeText(this, R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
					}
				} else if (type.equals("2")) {
					//保存修改后的签名
					new DataAsyncTask().execute(IS_CHANGE_WHATSUP, et_user_edit_ramark.getText().toString(), u.getId());
				} else if (type.equals("3")) {
					//修改密码
					// 校验用户输入的密码
					if (this.checkPasswordValide(et_user_edit_oldpassword, et_user_edit_newpassword, et_user_edit_qrpassword)) {
						// Read only after checkPasswordValide passes, so both strings are
						// non-empty, at least 6 characters, and different.
						String newPassword = String.valueOf(et_user_edit_newpassword.getText());
						String oldPassword = String.valueOf(et_user_edit_oldpassword.getText());
						// Slot order is old password, new password, user id, matching the password
						// case in doInBackground.
						new DataAsyncTask().execute(IS_CHANGE_PASSWORD, oldPassword, newPassword, u.getUserId());
					}
				} else if (type.equals("4")) {
					//修改手机号
					if (!CommonUtils.isStringEmpty(nicknameView.getText().toString().trim())) {
						// The phone goes in slot 4 with the others null, so only the phone is
						// changed locally after success.
						new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, null, null, null, nicknameView.getText().toString(), null);
					} else {
						Toast.makeText(UserEditActivity.this, R.string.user_info_update_phone_validate, Toast.LENGTH_LONG).show();
					}
				} else if (type.equals("5")) {
					//修改好友备注
					if (!CommonUtils.isStringEmpty(nicknameView.getText().toString().trim())) {
						// Slot 1 is the new remark and slot 2 the friend's id. An empty remark
						// sends nothing and shows no message.
						new DataAsyncTask().execute(IS_CHANGE_REMARK, nicknameView.getText().toString(), u.getId());
					}
				}
				break;
		}
	}

	/**
	 * Casts the context to an Activity and hides the soft keyboard only when the input manager is
	 * active and some view in that activity has focus.
	 */
	public void hideKeyboard(Context context) {
		Activity localActivity = (Activity) context;
		if (localActivity != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) localActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((localInputMethodManager.isActive()) && (localActivity.getCurrentFocus() != null)) {
				localInputMethodManager.hideSoftInputFromWindow(localActivity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Returns nothing; this screen submits through DataAsyncTask, and loading on create is turned
	 * off in initViews.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object dataObj) {
	}

	/**
	 * Runs one submission per instance. The arguments saved in doInBackground are read again in
	 * onPostExecuteImpl to update local state.
	 */
	protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {

		private int sysActionConst = 0;

		private Object[] params = null;

		public DataAsyncTask() {
			// Binds the task to this activity, which onPostExecuteImpl later finishes and uses for
			// results and toasts.
			super(UserEditActivity.this, UserEditActivity.this.$$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {

			// Saved so the result handler can see what was sent, e.g. the new nickname in slot 1.
			this.params = params;

			// Decides both which HTTP call runs here and which branch the result handler takes; an
			// unknown value returns null, which the handler ignores.
			sysActionConst = (Integer) params[0];

			if (sysActionConst == IS_CHANGE_PASSWORD)
				return HttpRestHelper.submitUserPasswordModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
			else if (sysActionConst == IS_CHANGE_BASE_INFO)
				return HttpRestHelper.submitUserBaseInfoModifiyToServer((String) params[1], (String) params[2], (String) params[3], (String) params[4], (String) params[5]);
			else if (sysActionConst == IS_CHANGE_WHATSUP)
				return HttpRestHelper.submitUserWhatsUpModifiyToServer((String) params[1], (String) params[2]);
			else if (sysActionConst == IS_CHANGE_OTHERCAPTION)
				//其他资料省略字数设置
				return HttpRestHelper.submitUserOtherCaptionModifiyToServer((String) params[1], (String) params[2]);
			else if (sysActionConst == IS_CHANGE_REMARK)
				//修改好友备注
				return HttpRestHelper.submitUpdateRemarks((String) params[1], (String) params[2]);
			else if (sysActionConst == IS_CHANGE_BASE_INFO) {
				// Not reached, because the IS_CHANGE_BASE_INFO case returns earlier in this chain.
				DataFromServer dfs = new DataFromServer();
				dfs.setSuccess(false);
				return dfs;
			}

			return null;
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer) {
			//返回结果中包含 code 时才进行下一步处理
			if (dataFromServer != null && dataFromServer.toString().contains("code")) {

				// String 类型 转成Json 对象
				JSONObject jsonObject = JSONObject.parseObject((String) dataFromServer);
				//获取返回码和提示信息
				String code = jsonObject.getString("code");
				String msg = jsonObject.getString("msg");
				boolean isSuccess = "200".equals(code);

				if (sysActionConst == IS_CHANGE_PASSWORD) {
					if (isSuccess) {
						//密碼修改成功，註銷重新登录
						// 清除
						MyApplication.DLstatue = false;
						// Session teardown runs in this order: stop downloads, cancel
						// notifications, turn off auto-login, forget the saved login name, close
						// other screens by broadcast, reset the alarm cache, then open login.
						MyApplication.getInstance(context).getBigFileDownloadManager().clear();

						//修改密码退出前取消消息通知
						NotificationPromptHelper.cancalAllNotification(context);

						PreferencesToolkits.setAutoLogin(MyApplication.getInstances(), false);
						//修改密码退出前清除掉保存的登录名
						PreferencesToolkits.saveDefaultLoginName(context, null);

						final Context sContext = MyApplication.getInstance2();

						BroadcastUtils.sendFinishActivityBroadcast(getParentActivity());

						//重置以便下次登录时数据库查询能更快响应速度
						MyApplication.getInstances().getIMClientManager().getAlarmsProvider().datasHasLoaded = false;
						MyApplication.getInstances().getIMClientManager().getAlarmsProvider().clear();

						Intent intent = IntentFactory.createLoginIntent(sContext);
						// The login screen is started from the context returned by getInstance2 as
						// a new task, so it stands apart from this activity, which finishes right
						// after.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sContext.startActivity(intent);

						//修改密码成功关闭页面
						finish();
					}
				} else if (sysActionConst == IS_CHANGE_BASE_INFO) {
					if (isSuccess) {
						// Only non-null slots are copied onto u. A phone change, for example,
						// leaves the nickname as it was.
						if (params[1] != null)
							u.setUserNickname((String) params[1]);
						if (params[2] != null)
							u.setUserSex(Integer.valueOf((String) params[2]));
						// params[3] 未使用
						Object unused = params[3];
						if (params[4] != null)
							u.setUserPhone((String) params[4]);
						if (params[5] != null)
							u.setUserEmail((String) params[5]);


						Intent intent = new Intent();
						intent.putExtra("user", u);
						// The caller receives the updated user under the "user" extra with result
						// code 1.
						setResult(REQUEST_CODE_nickname, intent);
						finish();
					}
				} else if (sysActionConst == IS_CHANGE_WHATSUP) {
					//用户签名修改
					if (isSuccess) {
						//如果保存成功那么就更新用户签名信息
						MyApplication.getInstances().getIMClientManager().getLocalUserInfo().setRemarks((String) params[1]);
						//更新用户信息
						u.setRemarks((String) params[1]);

						Intent intent = new Intent();
						intent.putExtra("user", u);
						setResult(REQUEST_CODE_nickname, intent);
						finish();
					}
				} else if (sysActionConst == IS_CHANGE_REMARK) {
					//修改用户备注
					if (isSuccess) {

						// Updates the in-memory friend list entry first, then the database row
						// below, so both copies hold the same remark.
						MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(u.getId()).setUserFriendAlias(nicknameView.getText().toString());

						// The row key is the local user id joined with the friend id, e.g. "100"
						// and "200" give "100200". Only the first matching row is updated.
						List<FriendInfoDB> users = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + u.getId()).find(FriendInfoDB.class);
						if (users != null && users.size() > 0) {
							users.get(0).setUserFriendAlias(nicknameView.getText().toString());
							users.get(0).update(users.get(0).getId());
						}

						Intent intent = new Intent();
						u.setUserFriendAlias(nicknameView.getText().toString());
						intent.putExtra("user", u);
						setResult(REQUEST_CODE_nickname, intent);
						finish();
					}
				}
				// Shown for every parsed reply, success or failure, even after finish() has been
				// called above.
				Toast.makeText(UserEditActivity.this, msg, Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Visibility flags for the old, new and confirm password boxes; all start false, which matches
	 * a masked box.
	 */
	private boolean pwdvisible = false;
	private boolean xpwdvisible = false;
	private boolean zcpwdvisible = false;

	/**
	 * 校验密码输入框信息
	 */
	private boolean checkPasswordValide(EditText et_oldPassword, EditText et_newPassword, EditText et_newPassword_b) {
		// Checks run in a fixed order and stop at the first failure: emptiness, new equals
		// confirm, minimum length of 6, then old differing from new. Each failure shows the hint
		// next to the box involved.
		String op = String.valueOf(et_oldPassword.getText());
		String np = String.valueOf(et_newPassword.getText());
		String np_agin = String.valueOf(et_newPassword_b.getText());

		//旧密码是否为空
		if (CommonUtils.isStringEmpty(op)) {
			tv_cwpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//新密码是否为空
		if (CommonUtils.isStringEmpty(np)) {
			tv_xcwpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//确认密码是否为空
		if (CommonUtils.isStringEmpty(np_agin)) {
			tv_qrpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//新密码与确认密码是否一致
		if (!np.equals(np_agin)) {
			tv_xcwpwd.setVisibility(View.VISIBLE);
			tv_qrpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//输入的当前密码字数是否少于6个字符
		if (op.length() < 6) {
			tv_cwpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//输入新密码字数是否少于6个字符
		if (np.length() < 6) {
			tv_xcwpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//输入确认密码是否少于6个字符
		if (np_agin.length() < 6) {
			tv_qrpwd.setVisibility(View.VISIBLE);
			return false;
		}

		//新密码与旧密码是否一致
		if (op.equals(np)) {
			Toast.makeText(UserEditActivity.this, $$(R.string.user_info_update_user_psw_old_equal_new), Toast.LENGTH_LONG).show();
			return false;
		}

		return true;

	}

}

/*
 * Displays and edits the logged-in user's profile: nickname, account, email, phone, sex, signature
 * and avatar. initViews binds the views, renders the locally cached user at once, then fetches a
 * fresh copy from the server on a background thread and re-renders on the UI thread. Editing goes
 * either to other activities launched for a result, where request codes 1 and 4 trigger a
 * re-render, or to DataAsyncTask, which submits a change and on success patches userInfo and calls
 * refreshDatas. Each refreshDatas call renders the fields and also writes userInfo back to the IM
 * client manager and to the matching LitePal row. onResume reloads userInfo from the IM client
 * manager every time the screen returns.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.RosterElementEntity1DB;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * 用户信息展示：注册时间等等.
 */
public class UserActivity extends DataLoadableActivity
{
	private static final String TAG = UserActivity.class.getSimpleName();

	/**
	 * These values match the first argument that DataAsyncTask dispatches on: 0 base info, 1
	 * password, 2 signature, 3 other caption.
	 */
	private static final int IS_CHANGE_BASE_INFO = 0;
	private static final int IS_CHANGE_PASSWORD = 1;
	private static final int IS_CHANGE_WHATSUP = 2;
	private static final int IS_CHANGE_OTHERCAPTION = 3;
	
	/**
	 * onActivityResult forwards every request code except 1 and 2 to the avatar wrapper. Because
	 * value 1 is also the request code used for the UserEditActivity launches, those results go to
	 * the requestCode == 1 branch and never reach the wrapper.
	 */
	public  static final int RESULT_CODE_FOR_UPLOAD_PHOTOS = 1; 
	public  static final int RESULT_CODE_FOR_UPLOAD_PVOICES = 2; 
	
	/**
	 * Read by refreshNewFlags with a default of true, so each "new" marker stays visible until
	 * false is stored under its key.
	 */
	public static final String SHARED_PREFERENCES_KEY_MY$PROFILE_PHOTO_NEW = "__my_profile_photo_new__";  
	public static final String SHARED_PREFERENCES_KEY_MY$PROFILE_VOICE_NEW = "__my_profile_voice_new__";  
	
	private TextView nameTextView;
	private TextView uidTextView;
	private TextView emailTextView;
	private TextView registerTimeTextView;
	/**
	 * bt_male is bound to R.id.bt_email and copies the email text. bt_wetalk copies emailTextView,
	 * which refreshDatas fills with the account, not the email.
	 */
	private Button bt_wetalk,bt_phone,bt_male,bt_erweima;
	// 账号
	private TextView accountTextView;
	// 联系电话
	private TextView phoneTextView;
	// 性别
	private TextView sexTextView;
	// 个性签名
	private TextView whatsupTextView;


	
	// 其它称谓
	private Button othercaptionLinerLayout;
	// 昵称
	private Button nickNameLinerLayout;
	// 性别
	private Button sexLinerLayout;
	// 个性签名
	private Button whatsupLinerLayout;
	/**
	 * heLiaoLinerLayout opens the account-ID editor with request code 4. changePswBtn opens
	 * UserEditActivity in password mode.
	 */
	private Button changePswBtn,heLiaoLinerLayout;

	private ImageView viewAvatar = null;
	// 头像的逻辑包裹类
	private ProfileAvatarChangeWrapper profilePhotoWrapper = null;
	
	/**
	 * Profile shared by every handler. It is replaced by onResume, by the background fetch and by
	 * UserEditActivity results, and is changed in place by the sex dialog and by DataAsyncTask
	 * after a successful submit.
	 */
	private RosterElementEntity1 userInfo;
	/**
	 * onActivityResult matches the literals 1 and 4, which equal REQUEST_CODE_nickname and
	 * REQUEST_CODE_id.
	 */
	public final int REQUEST_CODE_nickname=1;
	public final int REQUEST_CODE_ramark=2;
	public final int REQUEST_CODE_password=3;
	public final int REQUEST_CODE_id=4;

	/**
	 * Written by DataAsyncTask on its background thread during a password change, and read in
	 * onPostExecuteImpl to store the new password in the saved login info.
	 */
	private String newPsw = null;

	/**
	 * Binds views and click handlers, renders the cached profile immediately, then starts a
	 * background refresh from the server.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		XToolKits.setStatusBarTranslucent(this,true);
		this.customeTitleBarResId = R.id.user_info_title_bar;
		setContentView(R.layout.user_info);

		LinearLayout back = findViewById(R.id.ll_finish);
		FrameLayout bind_phone=findViewById(R.id.fl_phone);
		FrameLayout fl_qrcode=findViewById(R.id.fl_qrcode);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        nameTextView = (TextView) findViewById(R.id.user_info_name_text);
        uidTextView = (TextView) findViewById(R.id.user_info_uid_text);
        emailTextView = (TextView) findViewById(R.id.user_info_email_text);
        registerTimeTextView = (TextView) findViewById(R.id.user_info_update_register_time_text);
		bt_wetalk=(Button) findViewById(R.id.bt_wetalk);
		bt_phone=(Button) findViewById(R.id.bt_phone);
		bt_male=(Button) findViewById(R.id.bt_email);
		bt_erweima=(Button) findViewById(R.id.bt_erweima);
		// This snapshot is used only by the background fetch below. userInfo itself is not
		// assigned until later in this method, before any click can reach the handlers that read
		// it.
		RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		bt_erweima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserActivity.this,UserQRCodectivity.class);
				startActivity(intent);
			}
		});
		bt_wetalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies the account number that refreshDatas puts into emailTextView.
				ClipData clip = ClipData.newPlainText("Name", emailTextView.getText().toString()); // A "clip" of data, that can hold text, URI and Intent data.
				clipboard.setPrimaryClip(clip);
				Toast.makeText(UserActivity.this,$$(R.string.broscopy), Toast.LENGTH_LONG).show();
			}
		});
		fl_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserActivity.this,UserQRCodectivity.class);
				startActivity(intent);
			}
		});
		// With a non-empty phone number this opens the phone editor, otherwise the binding screen,
		// both with TYPE 0. phoneTextView uses the same routing in initListeners.
		ToolKits.fastClickChecked(bind_phone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo.getUserPhone()!=null&&userInfo.getUserPhone().length()>0){
					Intent intent=new Intent(UserActivity.this,EditPhoneActivity.class).putExtra("TYPE",0);
					startActivity(intent);
				}else {
					Intent intent=new Intent(UserActivity.this,BindMailboxActivity.class).putExtra("TYPE",0);
					startActivity(intent);
				}

			}
		});
		bt_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against a literal placeholder string. refreshDatas also hides this
				// button whenever no email is set, so it is normally clicked only with a real
				// address shown.
				if(accountTextView.getText().toString().equals("请添加邮箱")){
					Toast.makeText(UserActivity.this,$$(R.string.add_email),Toast.LENGTH_LONG).show();
				}else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Name", accountTextView.getText().toString()); // A "clip" of data, that can hold text, URI and Intent data.
					clipboard.setPrimaryClip(clip);
					Toast.makeText(UserActivity.this,$$(R.string.emailcopy),Toast.LENGTH_LONG).show();
				}

			}
		});
		bt_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(phoneTextView.getText().toString().equals("请添加手机号")){
					Toast.makeText(UserActivity.this,$$(R.string.add_phone),Toast.LENGTH_LONG).show();
				}else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Name", phoneTextView.getText().toString()); // A "clip" of data, that can hold text, URI and Intent data.
					clipboard.setPrimaryClip(clip);
					Toast.makeText(UserActivity.this,$$(R.string.phonecopy),Toast.LENGTH_LONG).show();
				}


			}
		});
		// Must be set before refreshDatas and loadAvatar below, since both skip rendering when
		// userInfo is null.
		userInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

		// 账号
		accountTextView = (TextView) findViewById(R.id.user_info_account_text);
		// 联系电话
		phoneTextView = (TextView) findViewById(R.id.user_info_phone_text);
		// 性别
		sexTextView = (TextView) findViewById(R.id.user_info_sex_text);

		// 修改登陆密码
		changePswBtn=(Button) findViewById(R.id.user_info_update_psw_btn);
		// 个性签名
		whatsupTextView = (TextView) findViewById(R.id.user_info_update_whatsup_text);
		// 头像
		viewAvatar = (ImageView) findViewById(R.id.main_more_settings_avatarView);
		// 昵称
		nickNameLinerLayout =  (Button) findViewById(R.id.user_info_nick_nameBtn);
        heLiaoLinerLayout =  (Button) findViewById(R.id.user_info_heliao_nameBtn);
		// 性别
		sexLinerLayout = (Button) findViewById(R.id.user_info_sexBtn);
		// 个性签名
		whatsupLinerLayout = (Button) findViewById(R.id.user_info_what_s_up_btn);
		// 其它称谓
		othercaptionLinerLayout = (Button) findViewById(R.id.user_info_other_captionBtn);

		// 标题
		this.setTitle(R.string.user_info_title);
		// 不在创建时加载数据
		this.setLoadDataOnCreate(false);
		// 刷新“新”标记
		refreshNewFlags();
		// 加载界面数据
		refreshDatas();
		// 加载自己的头像
		loadAvatar();

		// Built after setContentView so the wrapper can use user_info_MainLL as its root view.
		profilePhotoWrapper = new ProfileAvatarChangeWrapper(this
				, this.findViewById(R.id.user_info_MainLL), RESULT_CODE_FOR_UPLOAD_PHOTOS, null);
		// Runs on a worker thread because sendObjToServer returns its response directly, so the
		// HTTP call blocks, and Android forbids network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(localUserInfo!=null&&localUserInfo.getId()!=null){
					DataFromClient dataFromClient= DataFromClient.n();
					DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
							.sendObjToServer(dataFromClient, true, 0, "/swimUser/info/"+localUserInfo.getId(), false);
					// Only a response whose text contains "code" is parsed. For example,
					// {"code":"200","data":"{...}"} replaces the cached user, while any other code
					// or empty data leaves the screen showing the cached copy.
					if(dataFromServer.getReturnValue()!=null&&dataFromServer.getReturnValue().toString().contains("code")){
						JSONObject object = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
						String code = object.getString("code");
						String data = object.getString("data");
						String msg = object.getString("msg");
						if(code.equals("200")&&data!=null&&data.length()>0){
							RosterElementEntity1 user = HttpRestHelper.parseLoginFromServer(data);
							// The parsed user is stored in the manager and then read back, so
							// userInfo matches whatever the manager now holds.
							MyApplication.getInstances().getIMClientManager().setLocalUserInfo(user);
							userInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
							// Views may only be touched on the main thread, so both re-renders are
							// posted there.
							UserActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadAvatar();
									refreshDatas();
								}
							});

						}
					}
				}

			}
		}).start();
	}

	@Override
	protected void initListeners()
	{
		heLiaoLinerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The editor gets the current account. Its result hits the requestCode == 4
				// branch, which only re-renders from userInfo and does not read the returned
				// Intent.
				Intent intent=new Intent(UserActivity.this,UserIdEditActivity.class)
                        .putExtra("account",userInfo.getUserAccount());
				startActivityForResult(intent, REQUEST_CODE_id);
			}
		});
        nickNameLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Type "1" edits the nickname. Type "2" (signature) and type "3" (password) below
                // also use request code 1, so all three return through the same onActivityResult
                // branch.
                startActivityForResult(new Intent(UserActivity.this, UserEditActivity.class).putExtra("type","1").putExtra("user",userInfo), REQUEST_CODE_nickname);
            }
        });

        ToolKits.fastClickChecked(phoneTextView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo.getUserPhone()!=null&&userInfo.getUserPhone().length()>0){
					Intent intent=new Intent(UserActivity.this,EditPhoneActivity.class).putExtra("TYPE",0);
					startActivity(intent);
				}else {
					Intent intent=new Intent(UserActivity.this,BindMailboxActivity.class).putExtra("TYPE",0);
					startActivity(intent);
				}

			}
		});
        whatsupLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(UserActivity.this, UserEditActivity.class).putExtra("type","2").putExtra("user",userInfo), 1);
            }
        });
        othercaptionLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Inflates the caption editor layout into the dialog's content view.
                View textEntryView = getLayoutInflater().inflate(R.layout.user_info_update_othercaption, (LinearLayout) findViewById(R.id.user_info_update_othercaption_LL));
                EditText otherCaptionEditText = (EditText) textEntryView.findViewById(R.id.user_info_update_othercaptionView);

                new AlertDialog.Builder(UserActivity.this)
                        .setTitle($$(R.string.user_info_other_caption))
                        .setIcon(R.drawable.user_info_edit_icon_othercaption)
                        .setView(textEntryView)
                        .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
        });
        sexLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Started without a result. onResume picks up the new sex by re-reading the IM
                // client manager.
                startActivity(new Intent(UserActivity.this, UserSexActivity.class));

            }
        });
        changePswBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(UserActivity.this, UserEditActivity.class).putExtra("type","3").putExtra("user",userInfo), 1);

            }
        });

		super.initListeners();
	}

	/**
	 * Shows each flag while its preference is true. A key that was never stored counts as true.
	 */
	private void refreshNewFlags()
	{
		View photosFlagView = this.findViewById(R.id.user_info_photos_viewNewFlag);
		View voicesFlagView = this.findViewById(R.id.user_info_voices_viewNewFlag);

		if(PreferencesToolkits.is(this, SHARED_PREFERENCES_KEY_MY$PROFILE_PHOTO_NEW, true))
			photosFlagView.setVisibility(View.VISIBLE);
		else
			photosFlagView.setVisibility(View.GONE);

		if(PreferencesToolkits.is(this, SHARED_PREFERENCES_KEY_MY$PROFILE_VOICE_NEW, true))
			voicesFlagView.setVisibility(View.VISIBLE);
		else
			voicesFlagView.setVisibility(View.GONE);
	}

	/**
	 * queryData returns null and refreshToView does nothing; this screen gets its data through
	 * refreshDatas and the background fetch.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object dataToView)
	{

	}

	private void refreshDatas()
	{

		// Renders userInfo into the views, then persists it. A null userInfo skips rendering but
		// still reaches the persistence steps below.
		Log.e(TAG,"----> u="+userInfo);

		if(userInfo != null) {
			Log.e(TAG,"----> u is not null");
			nameTextView.setText(userInfo.getUserNickname());
			uidTextView.setText(userInfo.getUserAccount());
			emailTextView.setText(userInfo.getUserAccount());
			registerTimeTextView.setText(userInfo.getCreateTime());
			// Sex 0 shows the unknown label and 1 shows male; any other value shows female, so 2,
			// for example, renders as female.
			if(userInfo.getUserSex()==0){
				sexTextView.setText(R.string.user_info_sex_unkonw);
			}else if(userInfo.getUserSex()==1){
				sexTextView.setText(R.string.user_info_sex_male);
			}else {
				sexTextView.setText(R.string.user_info_sex_female);
			}
			// 个性签名
			if (!CommonUtils.isStringEmpty(userInfo.getRemarks(), true)) {
				whatsupTextView.setText(userInfo.getRemarks());
			}else {
				whatsupTextView.setText($$(R.string.user_info_what_s_up_enter_hint));
			}

			if (!CommonUtils.isStringEmpty(userInfo.getRemarks(), true)) {
				whatsupTextView.setText(userInfo.getRemarks());
			}else {
				whatsupTextView.setText($$(R.string.user_info_what_s_up_enter_hint));
			}
			// A non-blank email is shown with its copy button visible. Otherwise the add-email
			// placeholder is shown and the button is hidden.
			if (!CommonUtils.isStringEmpty(userInfo.getUserEmail(), true)) {
				// 邮箱
				accountTextView.setText(userInfo.getUserEmail());
				bt_male.setVisibility(View.VISIBLE);
			}else {
				accountTextView.setText(R.string.add_email);
				bt_male.setVisibility(View.GONE);
			}
			// The "+" is added only when the stored code lacks one: code "1" with phone "5550100"
			// shows "+1 5550100", and code "+1" is used as is.
			if (userInfo.getUserPhoneCode() != null && !CommonUtils.isStringEmpty(userInfo.getUserPhone(), true)) {
				// 带区号的手机号
				if (userInfo.getUserPhoneCode().contains("+")){
					phoneTextView.setText(userInfo.getUserPhoneCode() + " " +userInfo.getUserPhone());
				}else {
					phoneTextView.setText("+" + userInfo.getUserPhoneCode() + " " +userInfo.getUserPhone());
				}
				bt_phone.setVisibility(View.VISIBLE);
			}else {
				bt_phone.setVisibility(View.GONE);
				phoneTextView.setText(R.string.add_phone);
			}
		}
		// Writes userInfo back to the manager even when it is null.
		MyApplication.getInstances().getIMClientManager().setLocalUserInfo(userInfo);
		//更新本地维护的用户数据，主要用于本地昵称等资料的修改更新
		LoginInfoToSave loginInfoToSave = PreferencesToolkits.getDefaultLoginName(UserActivity.this);
		if(loginInfoToSave!=null){
			// Finds stored rows by the saved login name and updates only the first match, by its
			// id. Nothing is written when there is no saved login, no row, or no userInfo.
			List<RosterElementEntity1DB> users = LitePal.where("loginName = ?", loginInfoToSave.getLoginName()).find(RosterElementEntity1DB.class);
			if(userInfo!=null&&users!=null&&users.size()>0){
				RosterElementEntity1DB user = users.get(0);
				user.setUserFaceUrl(userInfo.getUserFaceUrl());
				user.setUserSex(userInfo.getUserSex());
				user.setUserNickname(userInfo.getUserNickname());
				user.setToken(userInfo.getToken());
				user.setLoginName(loginInfoToSave.getLoginName());
				user.setRemarks(userInfo.getRemarks());
				user.setUserPhone(userInfo.getUserPhone());
				user.setUserPhoneCode(userInfo.getUserPhoneCode());
				user.setUserEmail(userInfo.getUserEmail());
				user.update(user.getId());
			}
		}

	}

	/**
	 * 加载并显示自已的头像图片到ui上.
	 */
	private void loadAvatar() {
		// Needs a user id to build the avatar URL. The authorization header travels with the Glide
		// request, the gerenicon drawable shows while loading and on error, and corners are
		// rounded with a radius of 65 pixels.
		if(userInfo==null) return;
		if(userInfo!=null&&userInfo.getId()!=null){
			final String imgUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userInfo.getId(), userInfo.getUserFaceUrl());
			final GlideUrl url = new GlideUrl(imgUrl, new LazyHeaders.Builder()
					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
					.build());//-----> 补上token认证
			Glide.with(MyApplication.getInstances()).load(url)
					.error(R.drawable.gerenicon)
					.placeholder(R.drawable.gerenicon)
					.transform(new RoundedCorners(65))
					.into(viewAvatar);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		// Request codes other than 1 and 2 go to the avatar wrapper. A code-1 result replaces
		// userInfo when it carries a serialized "user", and refreshDatas runs either way. A code-4
		// result only re-renders.
		super.onActivityResult(requestCode, resultCode, data);

		// 头像修改相关操作的处理
		if(requestCode != RESULT_CODE_FOR_UPLOAD_PHOTOS
				&& requestCode != RESULT_CODE_FOR_UPLOAD_PVOICES) {
			profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
		}

		// UserEditActivity返回后更新资料
		if(requestCode ==1){
			if(data!=null&&data.getSerializableExtra("user")!=null){
				userInfo =(RosterElementEntity1)data.getSerializableExtra("user");
				refreshDatas();
			}
			refreshDatas();
		}
		// 修改账号后刷新界面
		if(requestCode ==4){
			refreshDatas();
		}
	}
	
	@Override
	public void finish() {
		// Reports RESULT_OK to the caller on every close, including the ll_finish back button.
		this.setResult(Activity.RESULT_OK);
		super.finish();
	}

	/**
	 * Sets the private mShowing field, declared in the dialog's superclass, through reflection.
	 * Any failure, such as the field being absent, is only logged.
	 */
	private void allowCloseDialog(DialogInterface dialog, boolean b) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			field.set(dialog, b);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 密码更改表单是否可提交校验.
	 * 
	 * @param oldpasswordView
	 * @param newpasswordView
	 * @param confirmPasswordView
	 * @return true表示可以提交服务端更改密码，否则界面上会有提示哪里须要输入或更改
	 */
	private boolean checkPasswordValide(TextView oldpasswordView, TextView newpasswordView, TextView confirmPasswordView) {
		// The checks run in order and the first failure sets an error on its field and returns
		// false. For example, old "abc123" with new and confirm "abc12" passes the match check but
		// fails the length check because 5 < 6. A new password equal to the old one fails the last
		// check.
		String oldPassword = String.valueOf(oldpasswordView.getText());
		String newPassword = String.valueOf(newpasswordView.getText());
		String confirmPassword = String.valueOf(confirmPasswordView.getText());

		if(CommonUtils.isStringEmpty(oldPassword)) {
			oldpasswordView.setError($$(R.string.user_info_update_user_psw_invalid_hint1)); 
			return false;
		}
		if (CommonUtils.isStringEmpty(newPassword)) {
			newpasswordView.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
			return false;
		}
		if (CommonUtils.isStringEmpty(confirmPassword)) {
			confirmPasswordView.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
			return false;
		}
		if (!CommonUtils.isStringEmpty(newPassword)
				&& !CommonUtils.isStringEmpty(confirmPassword)
				&& !newPassword.equals(confirmPassword)) {
			newpasswordView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			confirmPasswordView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			return false;
		}
		if(newPassword.length() < 6) {
			newpasswordView.setError($$(R.string.user_info_update_user_psw_length));
			return false;
		}
		if(oldPassword.equals(newPassword)) {
			newpasswordView.setError($$(R.string.user_info_update_user_psw_old_equal_new));
			return false;
		}
		return true;
	}

	/**
	 * Created on the first call and reused afterwards. itemsOnClick is passed only to the
	 * constructor, so later calls keep the first listener.
	 */
	private SexChangePopWindow menuWindow = null;// 自定义的弹出框类
	// 切换性别
	public void showSexChangeDialog(){
		// 为弹出窗口实现监听类
				View.OnClickListener itemsOnClick = new View.OnClickListener() {
					public void onClick(View v) {
						// The popup is dismissed before handling, so each choice closes it.
						menuWindow.dismiss();
						switch (v.getId()) {
							case R.id.rl_male:
								userInfo.setUserSex(1);
								sexTextView.setText(R.string.user_info_sex_male);
								// Argument order is action 0, nickname, sex as a string, id,
								// phone, email, which matches indices 1 to 5 in DataAsyncTask. The
								// label is updated before the server replies.
								new DataAsyncTask().execute(0,userInfo.getUserNickname(),"1",userInfo.getId(),userInfo.getUserPhone(),userInfo.getUserEmail());
								break;

							case R.id.rl_female:
								userInfo.setUserSex(0);
								sexTextView.setText(R.string.user_info_sex_female);
								new DataAsyncTask().execute(0,userInfo.getUserNickname(),"0",userInfo.getId(),userInfo.getUserPhone(),userInfo.getUserEmail());
								break;
							default:
								break;
						}

					}

				};
				// 实例化SexChangePopWindow
				if (menuWindow == null) {
					// 实例化SexChangePopWindow
					menuWindow = new SexChangePopWindow(UserActivity.this, itemsOnClick);
					menuWindow.showAtLocation((View) this.findViewById(R.id.user_info_MainLL),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else {
					menuWindow.showAtLocation((View) this.findViewById(R.id.user_info_MainLL),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			// A stored sex of 0 shows the check mark on the female row; any other value shows it
			// on the male row.
			if (userInfo.getUserSex()==0){
				menuWindow.iv_male.setVisibility(View.GONE);
				menuWindow.iv_famale.setVisibility(View.VISIBLE);
			}else {
				menuWindow.iv_male.setVisibility(View.VISIBLE);
				menuWindow.iv_famale.setVisibility(View.GONE);
			}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that changes made in other screens, such as UserSexActivity,
		// appear. A null user throws inside the try, which is caught and logged, and refreshDatas
		// then skips rendering.
		userInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		try{
			if(userInfo.getUserSex()==0){
				sexTextView.setText(R.string.user_info_sex_unkonw);
			}else if(userInfo.getUserSex()==1){
				sexTextView.setText(R.string.user_info_sex_male);
			}else {
				sexTextView.setText(R.string.user_info_sex_female);
			}
		}catch (Exception e){
			Log.e(TAG,e.getMessage());
		}
		refreshDatas();
	}
	/**
	 * Only the two rows get the shared item listener. The cancel button uses the base class's
	 * cancel listener.
	 */
	private class SexChangePopWindow extends ChoiceItemPopWindow
	{
		private Button btn_male,btn_famale,btn_cancel;
		private ImageView iv_male,iv_famale;
		private RelativeLayout rl_male,rl_famale;
		public SexChangePopWindow(Activity ctx, View.OnClickListener itemsOnClick) {
			super(ctx, itemsOnClick, R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
		}
		@Override
		protected void initContentViewComponents(View view)
		{
			btn_male = (Button)view.findViewById(R.id.bt_male);
			btn_famale = (Button)view.findViewById(R.id.bt_female);
			btn_cancel = (Button)view.findViewById(R.id.bt_sex_cancle);
			rl_male =  (RelativeLayout)view.findViewById(R.id.rl_male);
			rl_famale =  (RelativeLayout)view.findViewById(R.id.rl_female);
			iv_male =  (ImageView)view.findViewById(R.id.iv_male);
			iv_famale =  (ImageView)view.findViewById(R.id.iv_female);
			btn_cancel.setOnClickListener(this.createCancelClickListener());

			rl_male.setOnClickListener(mItemsOnClick);
			rl_famale.setOnClickListener(mItemsOnClick);
		}
	}
	/**
	 * params[0] selects the action. Action 0 takes nickname, sex, id, phone and email; action 1
	 * takes three strings, the second of which is kept as the new password; actions 2 and 3 take
	 * two strings each.
	 */
	protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private int sysActionConst = 0;
		private Object[] params = null;
		public DataAsyncTask() {
			super(UserActivity.this, UserActivity.this.$$(R.string.general_submitting));
		}
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Kept so that onPostExecuteImpl can apply the submitted values once the server
			// accepts them.
			this.params = params;
			this.sysActionConst = (Integer)params[0];
			if(this.sysActionConst == 1) {
				newPsw = (String)params[2];
				return HttpRestHelper.submitUserPasswordModifiyToServer((String)params[1], (String)params[2], (String)params[3]);
			}
			// 修改用户基本信息
			else if(this.sysActionConst == 0) {
				return HttpRestHelper.submitUserBaseInfoModifiyToServer((String)params[1], (String)params[2], (String)params[3], (String)params[4], (String)params[5]);
			}
			// 个人签名信息
			else if(this.sysActionConst == 2) {
				return HttpRestHelper.submitUserWhatsUpModifiyToServer((String)params[1], (String)params[2]);
			}
			else if(this.sysActionConst == 3) {
				return HttpRestHelper.submitUserOtherCaptionModifiyToServer((String)params[1], (String)params[2]);
			}
			else if(this.sysActionConst == 0){
				DataFromServer dataFromServer = new DataFromServer();
				dataFromServer.setSuccess(false);
				return dataFromServer;
			}

			// An action number outside 0 to 3 returns null.
			return null;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Treats the result as a JSON string, and success means a "code" of "200". The
			// server's "msg" is shown as a toast after every action, whether it succeeded or not.
			JSONObject object = JSONObject.parseObject((String)result);
			String code = object.getString("code");
			String msg = object.getString("msg");
			boolean success = "200".equals(code);
			// 密码修改
			if(this.sysActionConst == 1) {
				if(success) {
					// 从配置中取出用户信息本地登录凭证
					LoginInfoToSave loginInfoToSave = PreferencesToolkits.getDefaultLoginName(UserActivity.this);
					// The login name and login code are kept and only the password is replaced.
					// Then the user is logged out without a prompt, and the observer runs after
					// logout completes to turn off auto-login and open the login screen.
					if(loginInfoToSave != null) {
						String loginName = loginInfoToSave.getLoginName();
					String spassword = loginInfoToSave.getLoginCode();


					// 把新密码保存到配置中
					loginInfoToSave = new LoginInfoToSave(loginName, newPsw, spassword);
					PreferencesToolkits.saveDefaultLoginName(context, loginInfoToSave);


					// 执行用户注销操作
					LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer() {
						// 此观察者的作用是用于通知上层"安全退出并停掉后台聊天服务"已完成（防止上层在不知道的情况下就认为退出完成）
						@Override
						public void update(Observable o, Object arg) {
							// 标识不要自动登录了
							PreferencesToolkits.setAutoLogin(UserActivity.this, false);

							// 退出到登录界面
							Context mainContext = MyApplication.getInstance2();
							Intent intent = IntentFactory.createLoginIntent(mainContext);
							// The application context is not an Activity, and Android requires
							// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mainContext.startActivity(intent);
						}
					});
					}
				}
			} else if(this.sysActionConst == 0) {
				if(success){
					// Applies the submitted values from params. The sex string is parsed back to
					// an int, so "1" becomes 1.
					userInfo.setUserNickname((String)params[1]);
					userInfo.setUserPhone((String)params[4]);
					userInfo.setUserEmail((String)params[5]);
					userInfo.setUserSex(Integer.parseInt((String) params[2]));
					refreshDatas();
				}

			} else if(this.sysActionConst == 2) {
				if(success){
					// Stores params[1] as the remarks, which refreshDatas shows as the signature.
					userInfo.setRemarks((String)params[1]);
					refreshDatas();
				}

			}else if(this.sysActionConst == 3) {
				if(success) refreshDatas();
			}
			Toast.makeText(UserActivity.this,msg, Toast.LENGTH_LONG).show();
		}
	}

}

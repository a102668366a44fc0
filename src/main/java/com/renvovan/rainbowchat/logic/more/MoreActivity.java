/*
 * Builds the home "more" tab: a profile header with nickname, account and a rounded avatar,
 * entries that open the personal info, QR code, wallet, about and settings screens, a message-tone
 * switch, and a version check. initViews inflates the layout and starts loading the avatar, then
 * initListeners wires the remaining handlers. onResume re-opens the per-entry click gates and
 * refreshes the header text. The personal info screen is started for a result, and
 * onActivityResult reloads the avatar when it comes back with RESULT_OK. The version button runs
 * VersionCheckAsyncTask, which sends the installed version code to the server and shows either an
 * update dialog or an up-to-date notice.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 首页"更多"界面（不是软件的"系统设置"界面）。
 */
public class MoreActivity extends ActivityRoot
{
	private final static String TAG = MoreActivity.class.getSimpleName();
	
	/**
	 * Request code used by both entries that open UserActivity; onActivityResult matches it to
	 * reload the avatar afterwards.
	 */
	public final int REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY = 1;
	
	private ViewGroup currentUserBtn;
	//============"声音提示"设置
	private CheckBox msgToneChkBox;
	private Button msgToneBtn;
	private Button aboutUsBtn = null;
	private Button walletBtn = null;
	private Button helpBtn = null;
	private Button versionBtn = null;

	private TextView tv_nickname,tv_bros;
	private ImageView viewlocalUserAvatar = null;

	/**
	 * Static, so every instance of this screen shares it. onResume sets it true, and the first
	 * avatarUpdate callback after that shows the full avatar and clears it, so later callbacks
	 * before the next resume do nothing.
	 */
	private static boolean data=true;

	/** 是否允许执行二维码界面的打开 */
	private boolean qrCodeOpenAllowed = true;
	/** 是否允许执行个人信息界面的打开 */
	private boolean personalInfoOpenAllowed = true;
	/** 是否允许执行"关于"界面的打开 */
	private boolean aboutOpenAllowed = true;
	/** 是否允许执行"系统设置"界面的打开 */
	private boolean settingsOpenAllowed = true;
	/** 是否允许执行"我的钱包"界面的打开 **/
	private boolean walletOpenAllowed = true;
	/** 是否允许执行"点击头像"事件响应 */
	private boolean avatarClickAllowed = true;

	private RelativeLayout rl_morekg;
	
	/** 异步图片装载器对象 */
	private AsyncBitmapLoader asyncLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// initViews must run first. It fills every view field that initListeners dereferences, and
		// it sets the tone checkbox from preferences before the change listener exists, so
		// restoring the stored value neither saves it again nor shows a toast.
		initViews();
		initListeners();
		
		goHomeOnBackPressed = true;
	}

	@Override
	protected void onResume()
	{
		//只有当对应的Activity都显示了本界面才允许执行"点击"事件
		personalInfoOpenAllowed = true;
		// The click handlers clear these gates before starting another screen, so a double tap
		// opens it only once. Returning to this screen is what opens them again; without this
		// reset each gated entry would work only once per instance.
		qrCodeOpenAllowed = true;
		aboutOpenAllowed = true;
		
		settingsOpenAllowed = true;
		
		walletOpenAllowed = true;
		
		avatarClickAllowed = true;

		// Lets the next avatar tap show the full image once more.
		data=true;
		
		super.onResume();
		
		//初始化界面数据
		refreshDatas();
	}

	/**
	 * 初始化界面UI.
	 */
	private void initViews()
	{	
		goHomeOnBackPressed = true;
		
		//重写customeTitleBar
		customeTitleBarResId = R.id.main_more_titleBar;
		setContentView(R.layout.main_more);
		
		//装载图片异步装载器
		asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(this, 1)+"/");
		
		//不显示customeTitleBar上的"返回上一级界面"按钮（本界面是主Acitivity）
		getCustomeTitleBar().setLeftBackButtonVisible(false);
		//设置customeTitleBar上的标题文本
		setTitle($$(R.string.portal_activity_more));
		
		currentUserBtn = (ViewGroup) findViewById(R.id.main_more_settings_currentUserBtn);
		msgToneChkBox = (CheckBox)findViewById(R.id.sms_block_info_switch);

		rl_morekg=(RelativeLayout)findViewById(R.id.rl_morekg);
		walletBtn = (Button) findViewById(R.id.main_more_settings_walletBtn);
		aboutUsBtn = (Button) findViewById(R.id.main_more_settings_aboutBtn);
		helpBtn = (Button) findViewById(R.id.main_more_settings_helpBtn);
		viewlocalUserAvatar = (ImageView)findViewById(R.id.main_more_settings_avatarView);
		versionBtn = (Button) findViewById(R.id.main_more_settings_currentVersionBtn);
		tv_nickname=(TextView)findViewById(R.id.tv_nickname);
		tv_bros=(TextView)findViewById(R.id.tv_bros);

		//个人信息设置界面
		LinearLayout personLayout =(LinearLayout)findViewById(R.id.ll_person);
		//二维码界面
		LinearLayout qrCodeLayout=(LinearLayout)findViewById(R.id.ll_ewm);

		// This row and currentUserBtn both open UserActivity with the same request code, so either
		// path leads back to onActivityResult. Only this row is gated by personalInfoOpenAllowed.
		personLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(personalInfoOpenAllowed)
				{
					//防止连续触发2次事件的问题保护
					personalInfoOpenAllowed = false;
					
					Intent it = new Intent(MoreActivity.this, UserActivity.class);
					startActivityForResult(it,REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY);
				}
			}
		});

		qrCodeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			if (qrCodeOpenAllowed)
			{
				//防止连续触发2次事件的问题保护
				qrCodeOpenAllowed = false;

				Intent it = new Intent(MoreActivity.this, UserQRCodectivity.class);
				startActivity(it);
			}
			}
		});

		//==========walletBtn注册事件监听器
		ToolKits.fastClickChecked(walletBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(MoreActivity.this, walletActivity.class);
				startActivity(it);
			}
		});

		//==========《关于我们》界面入口按钮注册事件监听器
		ToolKits.fastClickChecked(aboutUsBtn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Guarded twice: fastClickChecked filters rapid taps, and aboutOpenAllowed stays
				// false until the next onResume.
				if(aboutOpenAllowed)
				{
					//防止连续触发2次事件的问题保护
					aboutOpenAllowed = false;

					Intent it = new Intent(MoreActivity.this, AboutActivity.class);
					startActivity(it);
				}
			}
		});

		//是否允许消息声音提示的声音初始化
		msgToneChkBox.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));

		RosterElementEntity1 localUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// The avatar is requested only when a local user with an id exists; otherwise the view
		// keeps what the layout gives it.
		if (localUser != null) {
			if (localUser.getId() != null) {

				String avatarFileName = localUser.getUserFaceUrl();
				// Glide fetches the avatar from a URL built from the user id and face file name,
				// sending MyApplication.AVATAR_TOKEN as the authorization header. The generic icon
				// shows while loading and on failure, and the image is drawn with corners rounded
				// by 65 pixels.
				String imageUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), localUser.getId(),avatarFileName);
				GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
						.addHeader("authorization", MyApplication.AVATAR_TOKEN)
						.build());
				Glide.with(MyApplication.getInstances()).load(glideUrl)
						.error(R.drawable.gerenicon)
						.placeholder(R.drawable.gerenicon)
						.transform(new RoundedCorners(65))
						.into(viewlocalUserAvatar);

				// The async loader also requests the same avatar, using the cache directory it was
				// built with. The request is sized 197 by 197, has no target view and has an empty
				// callback, so nothing is drawn from it here.
				asyncLoader.loadBitmap(null, AvatarHelper.getUserAvatarDownloadURL(this, localUser.getId()),avatarFileName, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
					}
				}, 197, 197);
			}
		}
	}
	
	/**
	 * 虽然本界面是Main的子界面，但它是个独立的Activity，即它同样得需要独立处理一些界面处理。
	 */
	private void initListeners()
	{
		//////////////////////////////////////////////////////////////////////
		//添加当前用户信息（含：当前用户个人资料概要信息和"个人信息设置"界面入口）编辑按钮点击事件侦听器
		{
			currentUserBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent it = new Intent(MoreActivity.this, UserActivity.class);
					startActivityForResult(it,REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY);
				}
			});
		}
		//////////////////////////////////////////////////////////////////////
		
		//////////////////////////////////////////////////////////////////////
		//当前用户头像点击事件侦听器
		{
			viewlocalUserAvatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// avatarClickAllowed is cleared even when no local user exists and the handler
					// returns early, so the avatar stays unclickable until the next onResume.
					if (avatarClickAllowed)
					{
						//防止连续触发2次事件的问题保护
						avatarClickAllowed = false;
						
						// 当前登录用户的信息实体
						final RosterElementEntity1 u = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
						if(u == null)
							return;
						
						// 显示头像
						ShowUserAvatar sua = new ShowUserAvatar(MoreActivity.this, u.getId(), null, true, 197, 197, 1)
						{
							@Override
							protected void avatarUpdate(Bitmap newAvatar)
							{
                                if (data){
                                    AvatarHelper.showAvatarImage(MoreActivity.this, u.getId(), null, 1);
                                    data=false;
                                }
							}
						};
						sua.showCahedAvatar();
					}
				}
			});
		}
		//////////////////////////////////////////////////////////////////////

		msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// Every change is written to preferences and confirmed with a toast, whether it
				// comes from a tap on the box or from the row toggle below.
				if(isChecked)
				{
					PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, true);

					Toast.makeText(MoreActivity.this, $$(R.string.main_more_msg_tone_opend_hint), Toast.LENGTH_SHORT).show();
				}
				else
				{
					PreferencesToolkits.setAPPMsgToneOpen(MoreActivity.this, false);

					Toast.makeText(MoreActivity.this, $$(R.string.main_more_msg_tone_closed_hint), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Tapping the whole row flips the checkbox, which fires the listener above to save and
		// announce the new state.
		ToolKits.fastClickChecked(rl_morekg, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 切换消息声音提示开关
				boolean isInBlack = !msgToneChkBox.isChecked();
				msgToneChkBox.setChecked(isInBlack);

			}});

		helpBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it =new Intent(MoreActivity.this, SettingsActivity.class);
				startActivity(it);
			}
		});

		versionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new task is created per tap, because an AsyncTask instance can be executed
				// only once.
				new VersionCheckAsyncTask().execute();
			}
		});

	}
	
	/**
	 * 刷新界面本地数据。
	 */
	private void refreshDatas()
	{
		// Called from each onResume, so the nickname, account and version text pick up edits made
		// on other screens. If no local user is present, the two user text fields keep their
		// previous values.
		RosterElementEntity1 localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		if(localUser != null)
		{
			tv_nickname.setText(localUser.getUserNickname());
			tv_bros.setText(localUser.getUserAccount());
		}

		((TextView)findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(LoginHelper.getAPKVersionName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, before super.onActivityResult is reached.
		if(resultCode != RESULT_OK)
			return;

		switch(requestCode)
		{

			case REQUEST_CODE_FOR_GO_TO_USER$ACTIVITY:
			{
				//取得本地用户信息
				RosterElementEntity1 localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

				if(localUser != null)
				{

					//更新头像
					String avatarFileName = localUser.getUserFaceUrl();
					// Same Glide request as in initViews, built from the latest face file name, so
					// an avatar changed in UserActivity replaces the old one.
					String imageUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), localUser.getId(),avatarFileName);
					GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
							.addHeader("authorization", MyApplication.AVATAR_TOKEN)
							.build());
					Glide.with(MyApplication.getInstances()).load(glideUrl)
							.error(R.drawable.gerenicon)
							.placeholder(R.drawable.gerenicon)
							.transform(new RoundedCorners(65))
							.into(viewlocalUserAvatar);

				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 版本检查异步任务实现类。
	 */
	protected class VersionCheckAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		public VersionCheckAsyncTask()
		{
			super(MoreActivity.this, MoreActivity.this.$$(R.string.main_more_version_check_loading));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Sends the installed version code as text, for example code 12 goes out as "12"; the
			// server's reply decides whether an update is needed.
			return HttpRestHelper.submitCheckUpdateToServer(LoginHelper.getAPKVersionCode()+"");
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Only a String result is parsed. Any other value is logged as an error and no dialog
			// appears.
			if (result instanceof String)
			{
				AutoUpdateInfoFromServer aui = HttpRestHelper.parseCheckUpdateFromServer((String)result);

				// When an update is needed, the dialog offers to start AutoUpdateDaemon with the
				// server's version code, file size and download URL, or to ignore it. Otherwise a
				// plain dialog says the installed version is current.
				if(aui.isNeedUpdate())
				{
					Log.d(TAG, "isNeedUpdate?"+aui.isNeedUpdate()+
							",getLatestClientAPKVercionCode="+aui.getLatestClientAPKVercionCode()+
							",getLatestClientAPKFileSize="+aui.getLatestClientAPKFileSize()+
							",getLatestClientAPKURL"+aui.getLatestClientAPKURL());

					new AlertDialog.Builder(MoreActivity.this)
					.setTitle(MoreActivity.this.$$(R.string.login_form_have_latest_version))
					.setMessage(MoreActivity.this.$$(R.string.login_form_have_latest_version_descrption))
					.setPositiveButton(MoreActivity.this.$$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							AutoUpdateDaemon aud = new AutoUpdateDaemon(MoreActivity.this,
									aui.getLatestClientAPKVercionCode(),
									aui.getLatestClientAPKFileSize(),
									aui.getLatestClientAPKURL());
							// Any exception from doUpdate is caught so the screen stays up; the
							// user gets an error toast and the cause is logged.
							try
							{
								// 开始执行自动更新流程
								aud.doUpdate();
							}
							catch (Exception e)
							{
								WidgetUtils.showToast(MoreActivity.this, $$(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
								Log.d(TAG, "新版检查和下载时遇到错误，"+e.getMessage(), e);
							}
						}
					})
					.setNegativeButton(MoreActivity.this.$$(R.string.login_form_have_latest_version_ignore), null)
					.show();
				}
				else
				{
					new AlertDialog.Builder(MoreActivity.this)
					.setTitle(R.string.general_prompt)
					.setMessage(R.string.main_more_version_check_is_latest)
					.setPositiveButton(R.string.general_ok, null)
					.show();
				}
			}
			else
			{
				Log.e(TAG,"服务端返回了无效的登陆反馈信息，result="+result);
				return;
			}
		}
	}
}

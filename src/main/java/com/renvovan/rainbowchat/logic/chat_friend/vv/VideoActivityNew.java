/*
 * Runs a one-to-one voice or video call screen on top of the SDK's VideoActivity. onCreate reads
 * the role, peer account and call type from the Intent, builds the layout and checks the
 * controller and camera. It then either accepts the call (receiveAction plus audioStart) or places
 * it (requestAction), and finishes on any nonzero result. SDK events reach onReceiveEvent and are
 * passed to a main-thread Handler, while the voice/video checkbox sends a switch message in the
 * background before updating the UI. onResume and onPause register and clear the observer and hold
 * or release the wake lock, and onDestroy sends closeAction for the current chatType and clears
 * the static chatting flag.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.AppManager;
import com.selsatec.android.widget.TimerViewWrapper;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.text.MessageFormat;

import net.x52im.rainbowav.sdk.AccountManager;
import net.x52im.rainbowav.sdk.activity.VideoActivity;
import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;
import net.x52im.rainbowav.sdk.util.NetworkUtil;

public class VideoActivityNew extends VideoActivity implements IReceiveEventListener, IVideoActivity {
	
	/**
	 * Log tag shared by the activity, its Handler and the live-status observer in initToFriend.
	 */
	private static final String TAG = "VideoActivityNew";
	
	/** 是否还在聊天. */
	private static boolean chatting;
	
	/**
	 * 当前是否正在聊天中（包括语音或视频聊天）.
	 *
	 * @return true表示是，否则表示不是
	 */
	public static boolean isChatting()
	{
		// The flag is static, so it is shared by every instance. onCreate sets it to true before
		// any check that may finish the screen, and onDestroy sets it back to false, so it stays
		// true for the whole time between those two calls.
		return chatting;
	}
	
	// true:接收端
	// false:邀请端
	private boolean mReceive;
    /**
     * Peer account taken from the "toAccount" extra (default 0). It is passed to requestAction,
     * receiveAction, closeAction and both switch calls in switchModel.
     */
    private long toAccount;
    //0:未知
	//1:语音
	//2:视频
	private int chatType = 0;
	
	private Context context;	
    
	/**
	 * True from onPause until the next onResume. While it is true, onReceiveEvent drops SDK events
	 * instead of queuing them.
	 */
	private boolean isBack = false;
    
	/** 自已手机的一个Power实例. */
	private PowerManager powerManager = null;
	/** 电源锁，防止锁屏后应用被系统干掉. */
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * The order matters: Intent data comes before initialLayout, because the layout looks up the
	 * friend by currentChattingUserUid. The layout and surfaces must also exist before the camera
	 * button and controller checks below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Registered with AppManager here and removed as the very last step of onDestroy.
	    AppManager.getAppManager().addActivity(this);
	    
		// 标记本界面为正在聊天，用于防止本界面还在时就又打开本界面了.
		chatting = true;
	    
        // Hardware acceleration is requested only on Honeycomb (API 11) or later, where the flag
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
		this.context = this.getApplicationContext();
		
		// 从上个界面接收参数：聊天类型（语音或视频）、本端角色（邀请端or接收端）、对端用户
		initDataFromIntent();
		
		// 初始化UI、添加初始数据
		initialLayout();
		
		//初始化远端surfaceView
		initGLSurfaceView(R.id.surface_remote);
		//初始化本端surfaceView
		initLocalSurfaceView(R.id.surface_local);

		// mCameraSwitchImage is assigned inside initialLayout, so this check must run after it.
		// With only one camera the button keeps its layout visibility.
		if(Camera.getNumberOfCameras()>1){
			mCameraSwitchImage.setVisibility(View.VISIBLE);
		}

	    // myController comes from the VideoActivity superclass. Without it there is no call to
	    // run, so the screen closes before any server action is sent.
	    if(myController == null){
	    	Log.e(TAG, "【VV】myController is null");
	    	finish();
	    	return;
	    }

	    myCamera = myController.getVcCamera();
	    if(myCamera == null){
	    	Log.e(TAG, "【VV】Create video failed because camera open failed.");
	    	finish();
	    	return;
		}
		
	    // Starts at -1, but both branches overwrite it. Any nonzero value from receiveAction or
	    // requestAction then ends the screen below.
	    int ret = -1;
		// 说明：本端是消息接收方
	    if (mReceive)
	    {
	    	// 告诉服务器本端已接受了视频/语音请求
	    	ret = p2pController.receiveAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(this), chatType, 0);
	    	// The receiving side starts audio right after accepting. If audio fails, a toast is
	    	// shown and finish is requested.
	    	if(!audioStart()){
	    		Toast.makeText(this,"audioStart fail!",Toast.LENGTH_LONG).show();
		    	finish();
	    	}
	    }
	    // 本端是消息发起方
	    else
	    {
	    	// 通知服务发起对端视频/语音请求
	    	ret = p2pController.requestAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(this), chatType);
			// 默认一开始就打开麦克风和扬声器
	    	myController.mMicphone = true;
	    	myController.mSound = true;
	    }
	    
	    // Example: requestAction returns 3, so a toast shows "errorCode=3" and the activity
	    // finishes without registering the event listener.
	    if(ret != 0){
	    	Toast.makeText(this,"request or receive fail,errorCode="+ret,Toast.LENGTH_LONG).show();
	    	Log.e(TAG, "action fail, chatType="+chatType);
	    	finish();
	    	return;
	    }

	    // Registered only after a successful action, and removed again in onDestroy when
	    // p2pController is non-null.
	    p2pController.registryRequestEventListener(this);

		// 注册传感器监听（默认是监听横/竖屏的切换，但也可扩展为重力感应等）
		// 用于自动重新调整远程摄像头画面方向
		registerOrientationListener();

		Log.d(TAG, "VideoChatActivity.onCreate...");
	}
	
	/**
	 * 从上个界面接收参数：聊天类型（语音或视频）、本端角色（邀请端or接收端）、对端用户
	 */
	protected void initDataFromIntent()
	{
		// The defaults apply when an extra is missing: receive=true (acting as receiver),
		// toAccount=0 and type=0.
		mReceive = super.getIntent().getBooleanExtra("receive", true);
        toAccount = super.getIntent().getLongExtra("toAccount",0);
        chatType = super.getIntent().getIntExtra("type", 0);
        
        // String form of the peer account, used as the uid key for every friend-list lookup in
        // this class.
        currentChattingUserUid = toAccount + "";
		Log.d(TAG, "【VV】@@@ myAccount=" + AccountManager.myAccount + ",toAccount=" + toAccount + ",mReceive=" + mReceive + ",chatType=" + chatType);

		// Only 1 (voice) and 2 (video) are accepted. The default 0 shows a toast and requests
		// finish, but onCreate continues past this method.
		if(chatType != 2
				&& chatType != 1)
		{
			Toast.makeText(this, "无效的通话方式", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	// 当前聊天的用户
	private String currentChattingUserUid = null;
	
	// 初始化UI、添加初始数据
	private void initialLayout()
	{
		// The content view must be set before any findViewById call below.
		this.setContentView(R.layout.video_room);		
		
		// 查询相聊天的用户信息对象
		FriendInfo currentChattingUserInfo = MyApplication.getInstance(this)
				.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(currentChattingUserUid);
		
		// The title is set only if the peer is in the friend list; otherwise the default title
		// stays.
		if(currentChattingUserInfo != null)
			this.setTitle(MessageFormat.format(getString(R.string.video_call_title), currentChattingUserInfo.getUserNickname()));

		viewTimer = (TextView)findViewById(R.id.video_room_timerView);
		// Anonymous subclass that writes each formatted elapsed-time string into viewTimer. It is
		// started here and stopped in onDestroy.
		timerViewWrapper = new TimerViewWrapper(this)
		{
			@Override
			protected void timerChanged(String rs)
			{
				viewTimer.setText(rs);
			}	
		};
		timerViewWrapper.start();
		
		video_room_videoOrOnlyVoiceSwitchBtn = (CheckBox)findViewById(R.id.video_room_videoOrOnlyVoiceSwitchBtn);
		video_room_exitChattingBtn = (Button)findViewById(R.id.video_room_exitChattingBtn);
		video_room_hintView = (TextView)findViewById(R.id.video_room_hintView);
		video_room_voiceOnlyHintRL = (ViewGroup)findViewById(R.id.video_room_voiceOnlyHintRL);
		video_room_voiceAndVideoRL = (ViewGroup)findViewById(R.id.video_room_voiceAndVideoRL);
        mCameraSwitchImage = (ImageView)findViewById(R.id.image_switch_camera);
		
		// 添加其它UI监听器
		initOtherListeners();
		
		// 注册与通话好友有关的事件
		initToFriend(this, currentChattingUserInfo);
		
		// 防止屏幕休眠的必要代码
		powerManager = (PowerManager)this.getSystemService(POWER_SERVICE);
		// The lock is only created here. onResume acquires it and onPause releases it, keeping the
		// screen on while the call is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "RainbowChat:My Lock VideoActivityNew");
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////// Start of UI Components
	
	/** 语音/视频通话model切换的复选框. */
	private CheckBox video_room_videoOrOnlyVoiceSwitchBtn = null;
	/** 离开通话界面的按钮. */
	private Button video_room_exitChattingBtn = null;
	/** 视频画面下的提示信息UI. （仅声音时的提示信息请参见：video_room_voiceOnlyHintRL） */
	private TextView video_room_hintView = null;
	/** 仅声音时的提示信息UI. （视频画面下的提示信息请参见：video_room_hintView） */
	private ViewGroup video_room_voiceOnlyHintRL = null;
	/** 音视频通话时显示的UI. */
	private ViewGroup video_room_voiceAndVideoRL = null;
	/** 前后摄像头切换按钮. */
	private ImageView mCameraSwitchImage;

	private TextView viewTimer = null;
	private TimerViewWrapper timerViewWrapper = null;
	
	// 添加其它UI监听器
	private void initOtherListeners()
	{
		// 退出通话的按钮事件
		video_room_exitChattingBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes through the confirmation dialog rather than hanging up directly.
				exitChatting();
			}
		});
		// ---------------------------------------------------------

		// 语音/视频通话切换事件
		video_room_videoOrOnlyVoiceSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// When switchToVoiceOnly or switchToVoiceAndVideo changes the checkbox from code
				// with the flag set, the resulting event is swallowed here. The flag is cleared so
				// that the next user tap is handled.
				if(ignorevideoOrOnlyVoiceSwitchBtnEvent)
					ignorevideoOrOnlyVoiceSwitchBtnEvent = false;
				else
				{
					// The friend is looked up again on each toggle. Both background tasks and
					// their failure toasts read from this instance.
					final FriendInfo friendERR = MyApplication.getInstance(VideoActivityNew.this)
							.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(currentChattingUserUid);
					
					// 改为纯audio模式
					if(isChecked)
					{
						// 给好友发出了【音/视频切换消息】
						new AsyncTask<Object, Integer, Integer>()
						{
							@Override
							protected Integer doInBackground(Object... params)
							{
								// Sends the switch-to-voice message off the UI thread. A return
								// code of 0 counts as success in onPostExecute.
								return MessageHelper.sendVideoAndVoice$SwitchToVoiceOnly_from$a(
										VideoActivityNew.this
										, friendERR.getId()
										, MyApplication.getInstance(VideoActivityNew.this).getIMClientManager().getLocalUserInfo().getId());
							}
							@Override
							protected void onPostExecute(Integer code)
							{
								// On a nonzero code the warning names the friend's nickname, id
								// and account. The local UI still switches to voice-only
								// afterwards, whatever the code.
								if(code != 0)
								{
									WidgetUtils.showToast(VideoActivityNew.this
											, MessageFormat.format(getString(R.string.video_call_send_voice_instruct_failure)
													, friendERR.getUserNickname()
													, friendERR.getId()
													, friendERR.getUserAccount())
											, WidgetUtils.ToastType.WARN);
								}
								
								// 给自己的界面【切到音频模式UI】上
								switchToVoiceOnly(false);
							}
						}.execute();
					}
					else 
					{
					// 改为视频模式
						new AsyncTask<Object, Integer, Integer>()
						{
							@Override
							protected Integer doInBackground(Object... params)
							{
								// Same flow as the voice switch: the message is sent in the
								// background, a warning appears on a nonzero code, and
								// switchToVoiceAndVideo(false) runs in either case.
								return MessageHelper.sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(
										VideoActivityNew.this
										, friendERR.getId()
										, MyApplication.getInstance(VideoActivityNew.this).getIMClientManager().getLocalUserInfo().getId());
							}
							@Override
							protected void onPostExecute(Integer code)
							{
								if(code != 0)
								{
									WidgetUtils.showToast(VideoActivityNew.this
											, MessageFormat.format(getString(R.string.video_call_send_voice_video_instruct_failure)
													, friendERR.getUserNickname()
													, friendERR.getId()
													, friendERR.getUserAccount())
											, WidgetUtils.ToastType.WARN);
								}
								
								// 给自己的界面【切到视频模式UI】上
								switchToVoiceAndVideo(false);
							}
						}.execute();
					}
				}
			}
		});
		
		// 前后摄像头切换
		mCameraSwitchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to switchCamera, which runs the superclass camera swap for the local
				// surface.
				switchCamera();
			}
		});
		// ---------------------------------------------------------
	}
	
	/**
	 * 注册与给定用户有关的在线、离线事件的监听.
	 * 
	 * @param activity
	 *            用于显示提示和读取字符串资源的界面
	 * @param newUser
	 *            被注册用户的信息实例
	 */
	public static void initToFriend(final Activity activity, final FriendInfo newUser) {
		// Without friend info, only a warning toast is shown and no live-status observer is
		// installed.
		if (newUser == null) {
			WidgetUtils.showToast(activity, activity.getString(R.string.chat_init_to_friend_data_empty), WidgetUtils.ToastType.WARN);
			return;
		}

		// Installs an observer on RosterElementEntity. Its online and offline callbacks log a
		// localized message and pass the flag, sender and uid on to fireExtra.
		RosterElementEntity
				.setLiveStatusChangeObs(new ObserverProvider.FriendLiveStatusChangeObs() {
					@Override
					protected void fireOnline(String from, String friend_uid) {
						Log.d(TAG, MessageFormat.format(activity
								.getString(R.string.chat_friend_on_line), from));
						
						fireExtra(true, from, friend_uid);
					}

					@Override
					protected void fireOffline(String from, String friend_uid) {
						Log.d(TAG, MessageFormat.format(activity
								.getString(R.string.chat_friend_off_line), from));
						
						fireExtra(false, from, friend_uid);
					}
					
					private void fireExtra(final boolean isOnline, String from, String friend_uid)
					{
						if (friend_uid != null
								&& friend_uid.equals(newUser.getId()) && false) {
						}
					}
				});
	}
	
	/** 是否在忽略切换“音频/视频”模式的事件（用于解决程序控制UI时影响用户操作的bug） */
	private boolean ignorevideoOrOnlyVoiceSwitchBtnEvent = false;
	
	public boolean isVideoAndVoiceChatting()
	{
		// A checked box means voice-only mode, so unchecked means the voice-and-video mode is
		// active.
		return !this.video_room_videoOrOnlyVoiceSwitchBtn.isChecked();
	}
	@Override
    public void switchToVoiceAndVideo(boolean ignorevideoOrOnlyVoiceSwitchBtnEvent)
    {
		// Pass true when the switch comes from outside the checkbox. The flag makes the listener
		// ignore the change caused by setChecked(false).
		this.ignorevideoOrOnlyVoiceSwitchBtnEvent = ignorevideoOrOnlyVoiceSwitchBtnEvent;
		
		// The local preview is shown again, and switchModel sets chatType to 2, so onDestroy will
		// close a video session.
		this.localSurfaceView.setVisibility(View.VISIBLE);
    	switchModel(true);
    	showHint(getString(R.string.video_call_common_hint), false);
    	video_room_voiceOnlyHintRL.setVisibility(View.GONE);
    	video_room_voiceAndVideoRL.setVisibility(View.VISIBLE);
    	
    	if(ignorevideoOrOnlyVoiceSwitchBtnEvent)
    		video_room_videoOrOnlyVoiceSwitchBtn.setChecked(false);
    	// setChecked fires the listener only if the state actually changes, which clears the flag.
    	// Resetting here covers the case where the box was already unchecked and no event fired.
    	this.ignorevideoOrOnlyVoiceSwitchBtnEvent = false;
    }
    @Override
	public void switchToVoiceOnly(boolean ignorevideoOrOnlyVoiceSwitchBtnEvent)
    {
		this.ignorevideoOrOnlyVoiceSwitchBtnEvent = ignorevideoOrOnlyVoiceSwitchBtnEvent;
		
    	// The local preview is hidden and chatType becomes 1 through switchModel.
    	this.localSurfaceView.setVisibility(View.GONE);
    	switchModel(false);
    	// A switch made from code shows the "voice video closed" text, while a user switch shows
    	// the "voice running" text.
    	showHint(getString(ignorevideoOrOnlyVoiceSwitchBtnEvent?R.string.video_call_voice_video_close:R.string.video_call_voice_running ), false);
    	video_room_voiceOnlyHintRL.setVisibility(View.VISIBLE);
    	video_room_voiceAndVideoRL.setVisibility(View.GONE);
    	
    	if(ignorevideoOrOnlyVoiceSwitchBtnEvent)
    		video_room_videoOrOnlyVoiceSwitchBtn.setChecked(true);
    	this.ignorevideoOrOnlyVoiceSwitchBtnEvent = false;
    }
	
	/**
	 * 将当前的通讯工具变更为指定模式（视频或语音对象！）。
	 * 
	 * @param video
	 *            true表示要切换为视频聊天，否则为语音聊天
	 */
	private void switchModel(boolean video)
	{
		// Besides changing the controller mode, this keeps chatType in step, because onDestroy
		// picks the closeAction type from it.
		if (video)
		{
			myController.switchVideoChat(toAccount);
			chatType = 2;
		}
		else
		{
			myController.switchAudioChat(toAccount);
			chatType = 1;
		}
	}
	
	/**
	 * 显示提示信息.
	 * <p>
	 * 该提示信息不会用Toast展示，只会以TextView的形式显示在UI上。
	 * <p>
	 * 本方法等同于{@link #showHint(String, boolean, boolean)}且isAutoHint为false.
	 * 
	 * @param msg 需要提示的话
	 * @param isPlayPromt true表示同时播放提示音
	 */
	@Override
	public void showHint(String msg, boolean isPlayPromt)
	{
	    // Same as the three-argument form with isAutoHint false: the text view is updated and no
	    // toast is shown.
	    showHint(msg, false, isPlayPromt);
	}
	
	/**
	 * 显示提示信息.
	 * <p>
	 * 提示信息会以TextView的形式显示在UI上。
	 * 
	 * @param msg 需要提示的话
	 * @param isAutoHint true表示同时用Toast展示
	 * @param isPlayPromt true表示同时播放提示音
	 */
	public void showHint(String msg, boolean isAutoHint, boolean isPlayPromt)
	{
	    // The hint view is always updated; the toast and the prompt sound are optional extras.
	    this.video_room_hintView.setText(msg);

	    if(isAutoHint)
		    WidgetUtils.showToast(this, msg, WidgetUtils.ToastType.INFO);
	    
	    if(isPlayPromt)
	    	PromtHelper.playendPromt(this);
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////// End of UI Components
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// Start of UI事件处理
	
	/**
	 * 退出通话（挂断）.
	 * <p>
	 * 本方法会有确认对话框，安全的做法。
	 */
	public void exitChatting()
	{
		// The positive button hangs up through exitChattingNoConfirm; the negative button only
		// dismisses the dialog.
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.general_prompt))
		.setMessage(getResources().getString(R.string.video_call_exit_talking_confirm))
		.setPositiveButton(getResources().getString(R.string.general_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 本地UI执行离开聊天界面必要动作
						exitChattingNoConfirm();
					}
				})
		.setNegativeButton(getResources().getString(R.string.general_cancel), null)
		.show();
	}
	
	/**
	 * 退出通话（挂断）.
	 * <p>
	 * 本方法没有确认提示。
	 */
	public void exitChattingNoConfirm()
	{
		try
		{
			// If the peer is not in the friend list, getId throws. The catch below then shows the
			// message and the activity stays open.
			FriendInfo chatterUserInfo = MyApplication.getInstance(this)
					.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(currentChattingUserUid);
			
			// 给好友发出挂断信令
			int code = MessageHelper.sendVideoAndVoice$EndChatting_from$a(
					VideoActivityNew.this
					, chatterUserInfo.getId()
					, MyApplication.getInstance(VideoActivityNew.this).getIMClientManager().getLocalUserInfo().getId());
			// Code 0 gives a success toast plus the end prompt sound; any other code gives a
			// warning toast. In both cases the screen then finishes.
			if(code == 0)
			{
				// 提示用户
				WidgetUtils.showToast(VideoActivityNew.this
						, MessageFormat.format(getString(R.string.video_call_send_exit_instruct), 
								chatterUserInfo.getUserNickname())
						, WidgetUtils.ToastType.OK);
				
				PromtHelper.playendPromt(this);
			}
			else
			{
				// 提示用户
				WidgetUtils.showToast(VideoActivityNew.this
						, MessageFormat.format(getString(R.string.video_call_send_exit_instruct_failure)
								, chatterUserInfo.getUserNickname()
								, chatterUserInfo.getId()
								, chatterUserInfo.getUserAccount())
						, WidgetUtils.ToastType.WARN);
			}
			
			//### 本地关闭视频界面
			finish();
		}
		catch (Exception e)
		{
			// Only reached on an exception, in which case finish was not called and the call
			// screen remains.
			WidgetUtils.showToast(this, e.getMessage(), WidgetUtils.ToastType.WARN);
		}
	}
	
	/**
	 * Back is routed to the confirmation dialog, so the screen is never closed by Back alone.
	 */
	@Override
	public void onBackPressed()
	{
		// 退出通话（挂断）
		exitChatting();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////// End of UI事件处理
	
	
	// 说明：下属代码是【本界面】被激活或被压入后台时应该有的特殊处理！
	// -------------------------------------------------------------------------------------------------- Start of 【CZIM开发库UI部分的修改】
	/** 用于监听CZIM界面级回调事件的观察者事件监听器 */
	private BaseEventForVideoChatObserver baseEventForVideoChatObserver = new BaseEventForVideoChatObserver();
	
	/**
	 * 离开本界面时（不管是本界面被压入后台，还是本界面被关闭，都可以处理一下事件
	 */
	@Override
	protected void onPause()
	{
		// 设置本Activity被压入后台
		isBack = true;
		// isBack is set before super.onPause so that events arriving from here on are dropped. The
		// observer and current-activity reference are cleared, and the wake lock taken in onResume
		// is released.
		super.onPause();
		
		// 注销监听
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(null);
		
		// 通知引用者本界面已离开
		MyApplication.getInstance(this).getIMClientManager().setCurrentVideoChattingActivity(null);

		// 释放电源锁（在本应用的界面离开时，允许锁屏和应用被系统干掉）
		wakeLock.release();
	}
	
	/**
	 * 本界面呈现时标记本界面已回到前台，并注册界面级回调监听.
	 */
	@Override
	protected void onResume()
	{
		// Clearing isBack lets onReceiveEvent queue events again.
		isBack = false;

		// Starts the orientation listener that onCreate registered, used to re-orient the remote
		// picture.
		startOrientationListener();

		super.onResume();
		// While this observer is set, the IM client forwards link and login callbacks to
		// BaseEventForVideoChatObserver. onPause sets both this and the current-activity reference
		// back to null.
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(baseEventForVideoChatObserver);
		MyApplication.getInstance(this).getIMClientManager().setCurrentVideoChattingActivity(this);

		// 获取电源锁（在本应用界面显示时，不允许系统锁屏或干掉本应用）
		wakeLock.acquire();
	}
	
	@Override
	protected void onStop() {
		// Only defers to the superclass.
		super.onStop();
	}

	/**
	 * 界面销毁时.
	 * <p>
	 * 本方法中做的事情：<br>
	 * 1) 去除本界面注册的事件监听；<br>
	 * 2) 通知“通话关闭”到服务端；<br>
	 * 3) 释放通话过程中分配的资源；<br>
	 * 4) 停止本界面正在运行的计时器
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "VideoChatActivity.onDestroy begin");
		// closeAction uses the current chatType, which may have changed through switchModel. A
		// value other than 1 or 2 sends no close.
		if(p2pController != null){
			p2pController.unRegistryRequestEventListener(this);

			if (chatType == 2) {
				p2pController.closeAction(AccountManager.myAccount, toAccount, 2);
			} else if (chatType == 1) {
				p2pController.closeAction(AccountManager.myAccount, toAccount, 1);
			}
	    }
		
		// The superclass release() frees the call resources before the static flag is cleared.
		release();
		
		// 标记本界面为已结束聊天，这样远程通知模块就不再阻止系统TIP通知和震动/声音提示用户有新消息了.
		chatting = false;
		
		// Stops the timer started in initialLayout.
		timerViewWrapper.stop();
		
		super.onDestroy();
		Log.d(TAG, "VideoChatActivity.onDestroy end");
		
		// Done last, after super.onDestroy, to balance the addActivity call in onCreate.
		AppManager.getAppManager().removeActivity(this);
	}
	
	@Override
	public void onReceiveEvent(int what, long fromAccount, byte[] byteArray) {
		// Events that arrive while the screen is in the background are dropped, not queued.
		if(isBack){
			return;
		}
		// The event is packed into a Message with "fromAccount" and "detail" keys. The handler was
		// built on the thread that created the activity, so handleMessage runs there.
		Message msg = new Message();
        msg.what = what;
        
        Bundle bundle = new Bundle();
        bundle.putLong("fromAccount", fromAccount);
        bundle.putByteArray("detail", byteArray);
        
        msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handler.handleMessage|current thread=" + Thread.currentThread());
			
			Bundle bundle = msg.getData();
			// Only fromAccount is read; the "detail" bytes are not used by any case.
			long fromAccount = bundle.getLong("fromAccount", 0);
			// Cases 10 and 11 finish the screen, and cases 7 and 8 start audio and then turn both
			// the microphone and sound flags off. The remaining listed codes only log, and
			// unlisted codes are ignored.
			switch(msg.what){
				case 15:
					Log.d(TAG, fromAccount + "关闭了视频通话！");
					break;
				case 18:
					Log.d(TAG, fromAccount + "关闭了语音通话！");
					break;
				case 10:
					Log.d(TAG, fromAccount + "拒绝了视频请求！");
					finish();
					break;
				case 7:
					// Only case 7 checks for a missing controller. Case 8 uses myController
					// directly.
					if (myController == null) {
						Log.e(TAG, "》myController为Null？？");
						return;
					}

					// 当前处理方式跟语音一样：启动语音后将麦克风和扬声器的标识都关闭
					audioStart();
					myController.mMicphone = false;
					myController.mSound = false;
					break;
				case 11:
					Log.d(TAG, fromAccount + "拒绝了语音请求！");
					finish();
					break;
				case -2:
					Log.d(TAG, "【VV】与对方连接建立失败，通话结束...");
					break;
				case 8:
					audioStart();
					myController.mMicphone = false;
					myController.mSound = false;
					break;
				case 13:
					Log.d(TAG, fromAccount + "暂停了视频！");
					break;
				case 14:
					Log.d(TAG, fromAccount + "已继续视频！");
					break;
				case 29:
					Log.d(TAG, fromAccount + "已切换到语音通话！");
					break;
				case 30:
					Log.d(TAG, fromAccount + "已切换到视频通话！");
					break;
			}
		}
	};
	 
	/**
	 * Receives IM-client callbacks, but only while it is registered, between onResume and onPause.
	 */
	public class BaseEventForVideoChatObserver
	{
		/**
		 * SDK中的链接断开时本方法被调用.
		 * 
		 * @param dwErrorCode
		 *            错误码
		 */
		public void onChatLinkCloseMessage_atVideoChatting(int dwErrorCode)
		{
			// A broken link only leads to forNetBreak, which takes no action, so the call screen
			// stays open.
			forNetBreak();
		}
		
		/**
		 * 用户登录到服务器后产生的回调。
		 *
		 * @param dwErrorCode
		 *            错误码
		 */
		public void onChatLoginMessage_atVideoChatting(int dwErrorCode)
	    {
			// Login results are only logged.
			Log.e("【VV】***VideoActivity***", "OnAnyChatLoginMessage(dwErrorCode="+dwErrorCode+")");
	    }

		/**
		 * 另外一个用户进入视频房间后产生的回调。
		 *
		 * @param dwUserId
		 *            进入房间的用户ID
		 * @param dwRoomId
		 *            用户进入房间的房间号
		 */
		public void onChatOnlineUserMessage_atVideoChatting(int dwUserId, int dwRoomId)
	    {
			// Only logged; the room and user ids change no state here.
			Log.e("【VV】***VideoActivity***", "OnAnyChatOnlineUserMessage(" + dwUserId + ",dwRoomId="+dwRoomId+")");
	    }
		
		
		// 网络连接中断时的处理（目前不做任何处理）
		private void forNetBreak()
		{
		}
	}

    public void switchCamera(){
		// The superclass runnable is run directly on the calling thread, which for the button
		// click is the UI thread. It targets the local surface.
		new VideoActivity.SwitchCameraRunnable(R.id.surface_local).run();
	}

	/**
	 * The empty override means no superclass result handling runs for this screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//do-noting
	}
}

/*
 * Places an outgoing voice call to one friend. Building the views in onCreate registers a listener
 * with the P2P controller, starts the calling prompt and sends the request in the background, and
 * then the response observer is set on the IM client's data listener. Codes 0 and 1 close the
 * dialog without an abort message after running the matching hook, and any other code closes it
 * with one. Both close methods drop the observer and run _finish, which unregisters the listener,
 * stops the timer and releases the player, and only dismiss() sends the abort.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RealTimeVoiceMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 语音通话请求发起对话框（本地发起语音通话时展现的界面）。
 */
public class VoiceCallOutDialog extends Dialog
{
	private static final String TAG = VoiceCallOutDialog.class.getSimpleName();

	/**
	 * 30 * 1000 = 30000 ms, the delay passed to the DelayedHandler below.
	 */
	public static final int DEFAULT_CALLING_TIMEOUT = 30 * 1000;
	
	/** 
	 * 语音聊天页面的上下文对象 */
	private Activity parentActivity = null;
	/**
	 * 当前聊天好友的uid */
	private String parentFriendUID = null;
	
	/**
	 * 语音请求发出界面的各UI组件引用 */
	private TextView viewNickName = null;
	private View btnEnd = null;
	private ImageView viewAvatar = null;
	
	/** 
	 * 呼叫提示音声音文件播放器 */
	private MediaPlayer promtMp = null;
	
	/**
	 * arg1 is cast and unboxed to int, so it must be a non-null Integer. On 0 it shows the refused
	 * hint, runs fireEndExtra and closes without an abort. On 1 it shows the agree hint, runs
	 * fireWhenFriendAccept and closes without an abort. Any other code, such as 2, shows a toast
	 * naming the code and then calls dismiss(), which sends an abort.
	 */
	private Observer realTimeVoiceCallOutObserver = new Observer()
	{
		@Override
		public void update(Observable arg0, Object arg1) 
		{
			int responseCode = (int)arg1;
			
			// 0表示对方拒绝
			if(responseCode == 0)
			{
				showHint(parentActivity.getString(R.string.real_time_chat_request_be_refused));
				
				fireEndExtra();
				dismissNotSendReject();
			}
			// 1表示对方同意
			else if(responseCode == 1)
			{
				showHint(parentActivity.getString(R.string.real_time_chat_request_be_agree));
				
				Log.d("BBBBBBBB", "好友同意了你的实时语音聊天请求！");
				
				fireWhenFriendAccept();
				dismissNotSendReject();
			}
			// 未知的回复码
			else
			{
				WidgetUtils.showToast(parentActivity
						, MessageFormat.format("Obtained the feedback,but responseCode={0},unkown parameter!", responseCode));
				
				dismiss();
			}
		}
	};
	
	
	/**
	 * If fireRun runs, a timeout warning shows and dismiss() sends the abort. _finish stops it and
	 * sets it to null.
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(DEFAULT_CALLING_TIMEOUT)
	{
		@Override
		protected void fireRun()
		{
			WidgetUtils.showToastLong(parentActivity, parentActivity.getString(R.string.real_time_chat_request_timeout), WidgetUtils.ToastType.WARN);
			dismiss();
		}
	};
	
	/**
	 * Created and registered in initViews and unregistered in _finish. It gets setBack(false)
	 * while this dialog listens and setBack(true) once it stops.
	 */
	private VideoCallOutActivity.NewVVReceiveEventListener newVVReceiveEventListener = null;
	
	
	public VoiceCallOutDialog(Activity parentActivity, int themeId, String friendUid)
	{
		super(parentActivity, themeId);
		this.parentActivity = parentActivity;
		this.parentFriendUID = friendUid;
	}
	
	public VoiceCallOutDialog(Activity parentActivity, String friendUid)
	{
		super(parentActivity, R.style.MyDialog);
		this.parentActivity = parentActivity;
		this.parentFriendUID = friendUid;
	}
	
	protected void _onResume()
	{
		// 恢复聊天对方好友实时语音聊天请求的事件监听
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener()
			.setRealTimeVoiceCallOutObserver(realTimeVoiceCallOutObserver);
		
		// The null check guards a pause or resume that comes before initViews has created the
		// listener.
		if(newVVReceiveEventListener != null)
			newVVReceiveEventListener.setBack(false);
	}
	
	protected void _onPause()
	{
		// 不再关注对方好友实时语音聊天请求的事件
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener()
			.setRealTimeVoiceCallOutObserver(null);
		
		if(newVVReceiveEventListener != null)
			newVVReceiveEventListener.setBack(true);
	}
	
	/**
	 * 对话框消失时调用此函数，但是注意：消失时不会发送取消指令。
	 * <p>
	 * <b style=color:red>
	 *   注意：此方法一般应用于当语音聊天开始时调用。
	 * </b>
	 * 
	 */
	public void dismissNotSendReject()
	{
		// 不再关注对方好友实时语音聊天请求的事件
		_onPause();
		// 清理
		_finish(true);
		// 本地不发指令
		super.dismiss();
	}
	
	/**
	 * Default close, used by the end button, the timeout, a failed request and an unknown response
	 * code. _finish(false) sends the abort.
	 */
	@Override
	public void dismiss()
	{
		// 不再关注对方好友实时语音聊天请求的事件
		_onPause();
		// 清理
		_finish(false);
		// 缺省情况下发送取消指令
		super.dismiss();
	}
	/**
	 * 界面消失时或语音聊天开始时执行清理动作，如计时器注销等。
	 * 
	 * @param finishNotSendEnd true表示不发送取消指令，否则表示自动发送取消指令。
	 */
	public void _finish(boolean finishNotSendEnd)
	{
		// Runs on every close, so the listener is removed even when the friend accepted.
		VVP2PProvider.getInstance(parentActivity).getP2PController()
    		.unRegistryRequestEventListener(newVVReceiveEventListener);
		
		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
		
		try
		{
			if(promtMp != null)
			{
				promtMp.stop();
				promtMp.release();
				promtMp = null;
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		
		if(!finishNotSendEnd)
		{
			sendEndCall();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
		// _onResume comes after init, so the listener already exists here and is switched with
		// setBack(false).
		_onResume();
	}

	
	/**
	 * 对话框初始化
	 */
	private void init()
	{
		// 渲染UI
		initViews();
		// 为UI组件增加处理代码
		initListeners();
	}
	
	/**
	 * 初始化各UI组件。
	 */
	private void initViews()
	{
		setContentView(R.layout.chatting_real_time_voice_request_out_dialog);
		// 设定点击界面外不能消除对话框
		setCanceledOnTouchOutside(false);

		this.viewNickName = (TextView)findViewById(R.id.chatting_real_time_voice_request_out_dialog_nickNameView);
		
		btnEnd = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn);
		
		viewAvatar = (ImageView)findViewById(R.id.chatting_real_time_voice_request_out_dialog_target_avatarView);
		// Same cached-avatar load as the incoming dialog: 120x120, replaced only when a bitmap
		// arrives, corners rounded with radius 10f.
		new ShowUserAvatar(parentActivity, parentFriendUID, viewAvatar, false, 120, 120, 1)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBM)
			{
				if(avatarBM != null)
				{
					viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(avatarBM, 10f));
				}
			}
		}.showCahedAvatar();
		
		FriendInfo fi = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().
				getFriendInfoByUid(parentFriendUID);
		if(fi != null)
		{
			viewNickName.setText(fi.getUserNickname());
		}
		
    	// 注册监听来自好友发起的视频请求的事件
    	newVVReceiveEventListener = new VideoCallOutActivity.NewVVReceiveEventListener(parentActivity);
    	// Registered before sendRequest, so the listener is active for the whole ringing period.
    	VVP2PProvider.getInstance(parentActivity).getP2PController()
    		.registryRequestEventListener(newVVReceiveEventListener);
    	
		// 以下是对呼叫提示音进行处理
		promtMp = PromtHelper.calling2Promt(parentActivity);
    	
    	// 发起请求
    	sendRequest();
	}
	

	/**
	 * 提示信息并播放相应声音。
	 * 
	 * @param title 要提示的内容
	 */
	public void showHint(String title)
	{
		PromtHelper.playendPromt(parentActivity);
		WidgetUtils.showToast(parentActivity, title, WidgetUtils.ToastType.INFO);
	}

	
	/**
	 * 本地发起通话时，向好友发送实时语音聊天请求。
	 */
	private void sendRequest()
	{
		// On a worker thread the friend's id is looked up and sent with the local user id, false
		// and -1. Back on the UI thread, 0 only logs. Any other result shows the failure hint and
		// calls dismiss(), which also sends an abort.
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... arg0)
			{
				// 通过uid获得目标用户的id
				FriendInfo targetFriendInfo = MyApplication.getInstance(parentActivity).getIMClientManager()
					.getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
				
				return RealTimeVoiceMessageHelper.sendRealTimeVoiceRequest$Requestting_from$a(parentActivity
						, targetFriendInfo.getId()
						, MyApplication.getInstance(parentActivity).getIMClientManager()
							.getLocalUserInfo().getUserId(), false, -1);
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{
				if(result == 0)
				{
					Log.d(TAG, "Request has been sent out,please wait...");
				}
				else
				{
					showHint(parentActivity.getString(R.string.real_time_chat_request_send_faild));
					dismiss();
				}
			}
		}.execute();
	}
	
	
	private void sendEndCall()
	{
		// Sends the abort for the friend's id and the local user id in the background. A result of
		// 0 shows the cancelled hint, and any other result logs under VideoCallOutActivity's name
		// and shows a warning toast.
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... arg0)
			{
				// 通过uid获得目标用户的id
				FriendInfo targetFriendInfo = MyApplication.getInstance(parentActivity).getIMClientManager()
					.getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
				
				return RealTimeVoiceMessageHelper.sendVideoAndVoiceRequest$Abort_from$a(parentActivity
						, targetFriendInfo.getId()
						, MyApplication.getInstance(parentActivity).getIMClientManager()
							.getLocalUserInfo().getUserId());
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{
				if(result == 0)
				{
					showHint(parentActivity.getString(R.string.real_time_chat_request_canceled));
				}
				else
				{
					Log.w(VideoCallOutActivity.class.getSimpleName(), "Canceled request is failed to send.");
					WidgetUtils.showToast(
								parentActivity, 
								parentActivity.getString(R.string.real_time_chat_request_canceled_request_send_faild),
								WidgetUtils.ToastType.WARN
					);
				}
			}
		}.execute();
	}
	
	
	/**
	 * 初始化各按钮点击事件的处理逻辑。
	 */
	protected void initListeners()
	{
		// fireEndExtra runs before dismiss(), so the hook sees the dialog still open and the abort
		// is sent afterwards.
		btnEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fireEndExtra();
				
				dismiss();
			}
		});
	}


	/**
	 * 通话请求结束（本地点击结束或对方拒绝）时的额外处理逻辑。
	 */
	protected void fireEndExtra(){};
	
	/**
	 * 对方接听后本地需要走的额外动作。
	 */
	protected void fireWhenFriendAccept(){};
}

/*
 * Shows an incoming voice-call request from one friend, with accept and reject buttons, a ringing
 * prompt sound, the friend's avatar and nickname. The first show() builds the views in onCreate
 * and registers a notification observer with the IM client's data listener, then requests camera
 * and audio permissions. Every close runs through dismiss() or dismissNotSendReject(). Both drop
 * the observer and call _finish to stop the timer and release the player, and only dismiss() also
 * sends a reject message in the background.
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
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 语音聊天请求对话框（本地收到对方发来的好友语音聊天请求展现的界面）。
 */
public class VoiceCallComeDialog extends Dialog
{
	// 当前好友被呼叫中中标识
	private static boolean beCalling = false;
	
	private static final String TAG = VoiceCallComeDialog.class.getSimpleName();
	
	/** 
	 * 语音聊天页面的上下文对象 */
	private Activity parentActivity = null;
	/**
	 * 当前聊天好友的uid */
	private String parentFriendUID = null;
	
	/**
	 * 语音请求来电界面的各UI组件引用 */
	private TextView viewNickName = null;
	private ViewGroup btnReject = null;
	private ViewGroup btnAccept = null;
	private ImageView viewAvatar = null;
	
	/** 
	 * 呼叫提示音声音文件播放器 */
	private MediaPlayer promtMp = null;
	
	/**
	 * Set in _onResume and cleared in _onPause. When notified, it plays the end prompt with the
	 * request-cancelled text and calls dismiss(), which still sends a reject message.
	 */
	private Observer realTimeVoiceCallComeObserver = new Observer() 
	{
		@Override
		public void update(Observable arg0, Object arg1) 
		{
			showHint(parentActivity.getString(R.string.real_time_chat_be_request_cancel));
			dismiss();
		}
	};
	
	
	/**
	 * Holds a 30000 ms DelayedHandler. If fireRun runs, a timeout warning shows and dismiss()
	 * sends a reject. _finish stops it and sets it to null, so later _finish calls skip it.
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(30000)
	{
		@Override
		protected void fireRun()
		{
			WidgetUtils.showToastLong(parentActivity, parentActivity.getString(R.string.real_time_chat_be_request_timeout), WidgetUtils.ToastType.WARN);
			dismiss();
		}
	};
	
	
	/**
	 * The constructors only store the activity and friend uid, and views are built in onCreate on
	 * the first show(). This one takes a theme, and the other uses R.style.MyDialog.
	 */
	public VoiceCallComeDialog(Activity parentActivity, int themeId, String friendUid)
	{
		super(parentActivity, themeId);
		this.parentActivity = parentActivity;
		this.parentFriendUID = friendUid;
	}
	
	public VoiceCallComeDialog(Activity parentActivity, String friendUid)
	{
		super(parentActivity, R.style.MyDialog);
		this.parentActivity = parentActivity;
		this.parentFriendUID = friendUid;
	}

	
	@Override
	public void show()
	{
		// super.show() comes first because it runs onCreate on the first show, so btnReject exists
		// before permissionCheck may click it.
		super.show();
		
		// 权限检测
		permissionCheck();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		beCalling = true;
		init();
		_onResume();
	}

	protected void _onResume()
	{
		// 恢复聊天对方好友实时语音聊天请求的事件监听
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener()
			.setRealTimeVoiceCallComeObserver(realTimeVoiceCallComeObserver);
	}
	
	protected void _onPause()
	{
		// 不再关注对方好友实时语音聊天请求的事件
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener()
			.setRealTimeVoiceCallComeObserver(null);
	}

	/**
	 * 对话框消失时调用此函数，但是注意：消失时不会发送拒绝指令。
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
	 * Default close path, used by the timeout, the observer and a local reject, including the
	 * reject that a permission denial triggers. _finish(false) sends the reject message.
	 */
	@Override
	public void dismiss()
	{
		// 不再关注对方好友实时语音聊天请求的事件
		_onPause();
		// 清理
		_finish(false);
		// 缺省情况下发送拒绝指令
		super.dismiss();
	}
	/** 
	 * 界面消失时或语音聊天开始时执行清理动作，如计时器注销等。
	 * 
	 * @param finishNotSendReject true表示不发送拒绝指令，否则表示自动发送拒绝指令。
	 */
	public void _finish(boolean finishNotSendReject)
	{
		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
		
		try
		{
			// The player is stopped, released and nulled once. An exception here is only logged,
			// so cleanup still reaches the reject step and the flag reset.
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
		
		// 不是点击接听按钮才发拒绝指令
		if(!finishNotSendReject)
		{
			fireReject();
		}

		System.out.println("DDDDDDDDDDDD_finish时finishNotSendReject？"+ finishNotSendReject);
		beCalling = false;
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
		setContentView(R.layout.chatting_real_time_voice_request_come_dialog);
		// 设定点击界面外不能消除对话框
		setCanceledOnTouchOutside(false);

		this.viewNickName = (TextView)findViewById(R.id.chatting_real_time_voice_request_come_dialog_nickNameView);
		
		btnReject = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn);
		btnAccept = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn);
		
		viewAvatar = (ImageView)findViewById(R.id.chatting_real_time_voice_request_come_dialog_target_avatarView);
		// Loads the cached avatar at 120x120. The callback replaces the image only when a bitmap
		// arrives, rounding its corners with radius 10f.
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
		
		// 以下是对呼叫提示音进行处理
		promtMp = PromtHelper.calling2Promt(parentActivity);
	}
	
	/**
	 * 拒绝和接听按钮的事件处理侦听器。
	 */
	private void initListeners()
	{
		// Reject runs operationImpl(false) and then the hook. The hook runs even when the friend
		// is offline and the dialog stays open.
		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				operationImpl(false);
				fireRejectExtra();
			}
		});
		
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				operationImpl(true);
				fireAcceptExtra();
			}
		});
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
	 * 本地拒绝后的处理逻辑。
	 */
	private void fireReject()
	{
		// On a worker thread the friend's id is looked up and sent with the local user id as a
		// reject message. Back on the UI thread, a result of 0 shows the aborted hint and any
		// other value the failed hint.
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... arg0)
			{
				// 通过uid获得目标用户的id
				FriendInfo targetFriendInfo = MyApplication.getInstance(parentActivity).getIMClientManager()
					.getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
				
				return RealTimeVoiceMessageHelper.sendVideoAndVoiceRequest$Reject_to$a(parentActivity
						, targetFriendInfo.getId()
						, MyApplication.getInstance(parentActivity).getIMClientManager()
							.getLocalUserInfo().getUserId(), false, -1);
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{
				if(result == 0)
				{
					showHint(parentActivity.getString(R.string.real_time_chat_be_request_abort));
				}
				else
				{
					showHint(parentActivity.getString(R.string.real_time_chat_be_request_abort_faild));
				}
			}
		}.execute();
		
	}
	
	/**
	 * 本地接听或拒绝后的处理逻辑。
	 */
	private void operationImpl(boolean accepted)
	{
		FriendInfo fi = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().
				getFriendInfoByUid(parentFriendUID);
		
		final String desc = accepted?"[Accepted.]":"[Refused.]";
			
		// Only a friend whose online flag equals 1 can be answered or rejected. Otherwise a toast
		// says the nickname is offline, and the dialog stays open and ringing.
		if(Integer.valueOf(fi.getIsOnline()) == 1)
		{
			if(accepted)
			{			
				// onPreExecute silences the ring on the UI thread at once but leaves releasing the
				// player to _finish.
				new AsyncTask<Object, Integer, Integer>()
				{
					@Override
					protected void onPreExecute()
					{
						try
						{
							if(promtMp != null)
								promtMp.stop();
						}
						catch (Exception e)
						{
							Log.w(TAG, e);
						}
					}
					
					@Override
					protected Integer doInBackground(Object... arg0)
					{
						// 通过uid获得目标用户的id
						MyApplication.getInstance(parentActivity).getIMClientManager()
							.getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
						
						// The hook runs here on the worker thread, so it must not touch views. The
						// task then returns 0 whatever the hook did.
						fireAcceptPreExtra();
						
						return 0;
					}
					
					@Override
					protected void onPostExecute(Integer result)
					{
						// On 0 the dialog closes through dismissNotSendReject, so no reject
						// message goes out for an accepted call. Any other value closes it the
						// same way after a failure hint and then runs the failure hook.
						if(result == 0)
						{
							Log.d(TAG, desc);
							dismissNotSendReject();// 关闭来电界面
						}
						else
						{
							showHint(parentActivity.getString(R.string.real_time_chat_be_request_agree_faild));
							dismissNotSendReject();// 关闭来电界面
							fireAcceptAndSendMesageButErrorExtra();
						}
					}
				}.execute();
			}
			else
			{
				dismiss();
			}
		}
		else
		{
			WidgetUtils.showToast(parentActivity, viewNickName.getText()+" is offline.", WidgetUtils.ToastType.INFO);
		}
	}
	
	/**
	 * beCalling is static, so this answers across all instances. It is true from onCreate until
	 * _finish, which tells whether an incoming-call dialog is currently open.
	 */
	public static boolean isBeCalling()
	{
		return beCalling;
	}

	/**
	 * 本地点击了拒绝按钮后需要子类实现的额外代码。
	 */
	protected void fireRejectExtra(){};
	/**
	 * 本地点击了接听按钮后需要子类实现的额外代码。
	 */
	protected void fireAcceptExtra(){};
	/**
	 * 本地接听时在后台线程中需要子类实现的额外代码。
	 */
	protected void fireAcceptPreExtra(){};
	
	/**
	 * 本地接听处理失败时需要子类实现的额外代码。
	 */
	protected void fireAcceptAndSendMesageButErrorExtra(){};
	
	
	/**
	 * Requests camera and record-audio permissions, and the grant observer does nothing. The deny
	 * observer receives the denied permissions as a List<String> and formats them into the
	 * rb_permission_fail_to_cancel text with MessageFormat. It then shows a long warning and
	 * clicks reject, so a denial takes the same path as a user reject.
	 */
	private void permissionCheck()
	{
		// 权限回调通知
		Observer permissionOB = new Observer(){
			@SuppressWarnings("unchecked")
			@Override
			public void update(Observable o, Object values)
			{
				List<String> permissions = (List<String>)values;
				
				String permissionDesc = parentActivity.getResources().getString(R.string.rb_permission_fail_to_cancel); 
				String finalString = MessageFormat.format(permissionDesc, permissions);
				Log.w(TAG, "[动态权限onDenied]"+finalString);
				WidgetUtils.showToastLong(parentActivity, finalString, WidgetUtils.ToastType.WARN);
				
				// 权限被拒绝时则拒绝本次通话请求
				btnReject.performClick();
			}
		};
		
		PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(parentActivity, new Observer(){
			@Override
			public void update(Observable observable, Object e)
			{
				// 权限授予时无需处理
			}
		}, permissionOB);
	}
}

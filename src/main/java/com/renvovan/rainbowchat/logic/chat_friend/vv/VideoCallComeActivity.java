/*
 * Runs the incoming audio/video call screen: it reads the caller's UID from the intent, shows the
 * caller's avatar and nickname, plays a ringing tone and asks for camera and microphone
 * permission. Accepting stops the tone, starts the AV chat on a background thread and closes the
 * screen quietly. Rejecting, or any plain finish(), sends a reject message to the caller on a
 * background thread. A cancel from the caller arrives through an observer that is registered only
 * between onResume and onPause. Every exit path goes through _finish, which stops the timer and
 * releases the player; its flag decides whether a reject is sent.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.DelayedHandler;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 视频/语音聊天-对方（来电方）收到提醒页面的Activity实现类。
 * <br>
 * 本类主要用于：等待对方的语音视频邀请时（还未建立端到端连接），显示呼邀请的有关文字、声音提示、对应控件等。
 * 并将接受到的 “邀请”、“拒绝”、“接受”等操作分送到相应的类中进行处理。
 */
public class VideoCallComeActivity extends DataLoadableActivity
{
	private static final String TAG = VideoCallComeActivity.class.getSimpleName();
	
	private TextView viewFriendNickName = null;
	private TextView viewHint = null;
	private View btnAccept = null;
	private View btnReject = null;
	private ImageView viewAvatar = null;
	
	/**
	 * Ringing player from PromtHelper; set to null after release so that a second teardown skips
	 * it.
	 */
	private MediaPlayer promtMp = null;

	/**
	 * Caller UID as read from the intent; used for friend lookups and parsed to a long when the
	 * call is accepted.
	 */
	private String friendUIDForInit = null;
	
	/**
	 * Fires when the caller cancels the invite; the screen closes without sending a reject,
	 * because the caller has already ended the request.
	 */
	private Observer videoCallComeObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			showHint($$(R.string.video_call_come_cancle_ask), false);
			finishNotSendReject();
		}
	};
	
	/**
	 * On expiry it shows a timeout toast and closes without sending a reject.
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(30000)
	{
		@Override
		protected void fireRun()
		{
			WidgetUtils.showToastLong(VideoCallComeActivity.this, $$(R.string.video_call_come_ask_time_out), WidgetUtils.ToastType.WARN);
			finishNotSendReject();
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();

		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallComeObserver(videoCallComeObserver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// While paused, no observer is installed, so a cancel from the caller is not delivered to
		// this screen.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallComeObserver(null);
	}

	/**
	 * Exit used by the caller-cancel, timeout and accept paths, where the caller must not receive
	 * a reject.
	 */
	public void finishNotSendReject()
	{
		_finish(true);
		super.finish();
	}
	
	/**
	 * Every other exit, including the reject button and a denied permission, goes through here and
	 * sends a reject.
	 */
	@Override
	public void finish()
	{
		_finish(false);
		super.finish();
	}
	
	/**
	 * Teardown runs in a fixed order: timer, then player, then the optional reject. Because
	 * delayedHandler is set to null, a repeated call skips the timer step. An exception from the
	 * player is only logged, so the reject is still sent.
	 */
	public void _finish(boolean notSendReject)
	{
		// 停止延时器
		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
		// 停止提醒声音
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
		
		// 需要时通知对方：已拒绝本次邀请
		if(!notSendReject)
			fireReject();
	}
	
	@Override
	protected void initDataFromIntent()
	{
		friendUIDForInit = IntentFactory.parseVideoCallComeIntent(getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.video_call_come);
		
		setTitle($$(R.string.video_call_come_asking));
		
		viewFriendNickName = (TextView)findViewById(R.id.video_call_come_friendNickNameView);
		viewHint = (TextView)findViewById(R.id.video_call_come_hintView);
		btnAccept = findViewById(R.id.video_call_come_acceptBtn);
		btnReject = findViewById(R.id.video_call_come_rejectBtn);
		viewAvatar = (ImageView)findViewById(R.id.voipcall_avatarView);

		new ShowUserAvatar(this, friendUIDForInit, viewAvatar, false, 120, 120, 1)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBitmap)
			{
				if(avatarBitmap != null)
					viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(avatarBitmap, 10));
			}
		}.showCahedAvatar();

		// fi is used without a null check, so this screen relies on the caller being present in
		// the local friends list.
		FriendInfo fi = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		viewFriendNickName.setText(fi.getUserNickname());

		showHint($$(R.string.video_call_come_invite_to), false);

		// 开始提示声音
		promtMp = PromtHelper.callingPromt(this);
		
		// queryData returns null and refreshToView does nothing, so the base class's
		// load-on-create step is switched off.
		setLoadDataOnCreate(false);
		
		// If permission is denied, the deniedObserver below rejects the call through btnReject.
		permissionCheck();
	}

	/**
	 * 显示提示信息.
	 * 
	 * @param hintText 提示的文字信息
	 * @param playEndSound 是否要播放“短的提示音”.true表示需要一并播放，否则不播放声音
	 */
	public void showHint(String hintText, boolean playEndSound)
	{
		if(playEndSound)
			PromtHelper.playendPromt(this);

		viewHint.setText(hintText);
	}
	
	/**
	 * Looks up the caller and sends the reject off the UI thread. A result of 0 counts as sent and
	 * shows the refused hint; any other value shows the send-failure hint.
	 */
	private void fireReject()
	{
		final Activity ac = this;
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramArrayOfParams)
            {
        		FriendInfo fri = MyApplication.getInstance(ac).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
            	return MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(ac, fri.getId(), MyApplication.getInstance(ac).getIMClientManager().getLocalUserInfo().getUserId());
            }
            
            @Override
            protected void onPostExecute(Integer result)
            {
            	if(result == 0)
    			{
    				showHint($$(R.string.video_call_come_refuse_invite), false);
    			}
    			else
    			{
    				showHint($$(R.string.video_call_come_send_refuse_failure), false);
    			}
            }
        }.execute();
	}
	
	@Override
	protected void initListeners()
	{
		btnAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Activity ac = VideoCallComeActivity.this;
				
	            new AsyncTask<Object, Integer, Integer>()
	            {
	        		@Override
	        		protected void onPreExecute()
	        		{
	        			// 停止提醒声音
	        			try
	        			{
	        				// The tone is only stopped here. It is released later by _finish, when
	        				// onPostExecute calls finishNotSendReject.
	        				if(promtMp != null)
	        					promtMp.stop();
	        			}
	        			catch (Exception e)
	        			{
	        				Log.w(TAG, e);
	        			}
	        		}
	        		
	        		@Override
	        		protected Integer doInBackground(Object... paramArrayOfParams)
	        		{
	        			FriendInfo fi = MyApplication.getInstance(VideoCallComeActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
	        			// Starts the AV chat off the UI thread using the caller's numeric UID and
	        			// nickname, then reports 0.
	        			VVP2PProvider.startAVChat(ac, 2, Long.parseLong(friendUIDForInit), fi.getUserNickname());
	        			return 0;
	            	}
	            	
	            	@Override
	            	protected void onPostExecute(Integer result)
	            	{
	            		if(result == 0)
            			{
            				showHint($$(R.string.video_call_come_received), false);
            			}
            			else
            			{
            				showHint($$(R.string.video_call_come_receive_failure), false);
            			}

	            		// The call was accepted, so the screen closes without a reject.
	            		finishNotSendReject();
	            	}
	            }.execute();
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish() runs _finish(false), which sends the reject.
				finish();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object dataToRefresh)
	{
		// Do Nothing
	}

	private void permissionCheck() {
		Observer deniedObserver = new Observer() {

			@Override
			public void update(Observable o, Object permissionArray) {
				// The observer argument is the list of denied permissions, formatted into the
				// warning text.
				List<String> permission = (List<String>)permissionArray;
				String alert = MessageFormat.format(VideoCallComeActivity.this.getResources().getString(R.string.rb_permission_fail_to_cancel), permission);
				Log.w(TAG, "[动态权限onDenied]" + alert);
				WidgetUtils.showToastLong(VideoCallComeActivity.this, alert, WidgetUtils.ToastType.WARN);
				// Handles a denial exactly like a user reject, so the screen closes and the caller
				// receives a reject.
				btnReject.performClick();
			}
		};

		Observer grantedObserver = new Observer() {

			// Nothing extra is needed on grant; the screen keeps waiting for the user.
			@Override
			public void update(Observable o, Object arg) {
			}
		};

		PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(this, grantedObserver, deniedObserver);
	}
}

/*
 * Runs the outgoing audio/video call screen. initViews resolves the callee, shows the avatar and
 * nickname, registers a P2P event listener, starts a ringing tone and sends the invite on a
 * background thread. The callee's reply arrives through an observer that is installed only while
 * the screen is resumed: 0 means refused, 1 hands the call to VVP2PProvider.acceptRequest, and any
 * other value shows an "unknown response" toast. Every reply closes the screen without sending an
 * abort. Hanging up through the button or finish() sends an abort message to the callee. onPause
 * and onResume toggle the listener's isBack flag, so P2P events are forwarded only while the
 * screen is in front.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

/**
 * 视频/语音聊天-发起者页面。
 * <br>
 * 本类负责：
 * <ol>
 * 	<li>显示视频/语音聊天“呼出”、“挂断”等页面文字、图片和操作按钮；</li>
 * 	<li>接收对方的拒绝应答、挂断申请等消息并做出页面显示及本地操作。</li>
 * </ol>
 */
public class VideoCallOutActivity extends DataLoadableActivity
{
	private static final String TAG = VideoCallOutActivity.class.getSimpleName();
	
	private TextView viewFriendNickName = null;
	private TextView viewHint = null;
	private View btnEnd = null;
	private ImageView viewAvatar = null;
	
	private MediaPlayer promtMp = null;

	private String friendUIDForInit = null;
	
	/**
	 * data must be a non-null Integer, because it is unboxed directly.
	 */
	private Observer videoCallOutObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			int res = (Integer)data;
			// 0：对方拒绝
			if(res == 0)
			{
				showHint($$(R.string.video_call_out_invite_refused), true);
				WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_refused), WidgetUtils.ToastType.INFO);
			}
			// 1：对方同意
			else if(res == 1)
			{
				Log.d("BBBBBBBB", "好友同意了你的视频请求！");
				
				// The nickname lookup is chained without a null check, so the callee must be in
				// the friends list.
				VVP2PProvider.acceptRequest(VideoCallOutActivity.this, 2, Long.parseLong(friendUIDForInit), MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit).getUserNickname());
			}	
			else 
			{
				// Any other code, for example 5, is formatted into the unknown-response message.
				WidgetUtils.showToast(VideoCallOutActivity.this, MessageFormat.format($$(R.string.video_call_out_respone_unkown), res));
			}
			
            // Every reply ends the invite, so the screen closes without sending an abort; the
            // callee has already answered.
            finishNotSendReject();
		}
	};
	
	/**
	 * On expiry it shows the invite-timeout toast and closes without sending an abort.
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(30000)
	{
		@Override
		protected void fireRun()
		{
			WidgetUtils.showToastLong(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_time_out), WidgetUtils.ToastType.WARN);
			finishNotSendReject();
		}
	};

	/**
	 * Created in initViews and null before that, which is why onResume and onPause check for null.
	 */
	private NewVVReceiveEventListener newVVReceiveEventListener = null;
	
	@Override
	protected void onResume()
	{
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallOutObserver(videoCallOutObserver);

		if(newVVReceiveEventListener!=null)
			newVVReceiveEventListener.setBack(false);
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallOutObserver(null);
		
		if(newVVReceiveEventListener!=null)
			newVVReceiveEventListener.setBack(true);
		
		super.onPause();
	}

	public void finishNotSendReject()
	{
		_finish(true);
		super.finish();
	}
	
	@Override
	public void finish()
	{
		_finish(false);
		super.finish();
	}
	
	/**
	 * Unregisters the P2P listener first, then stops the timer, releases the tone and, unless
	 * notSendEnd is true, sends the abort. delayedHandler and promtMp are set to null so that a
	 * repeated call skips those steps.
	 */
	public void _finish(boolean notSendEnd)
	{
		// Uses the same instance that initViews registered.
		VVP2PProvider.getInstance(this).getP2PController().unRegistryRequestEventListener(newVVReceiveEventListener);
		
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

		// 给对方发送“挂断通话”申请
		if(!notSendEnd)
			fireEndCall();
	}
	
	@Override
	protected void initDataFromIntent()
	{
		friendUIDForInit = IntentFactory.parseVideoCallOutIntent(getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.video_call_out);
		
		setTitle($$(R.string.video_call_out_inviting));
		
		viewFriendNickName = (TextView)findViewById(R.id.video_call_out_friendNickNameView);
		viewHint = (TextView)findViewById(R.id.video_call_out_hintView);
		btnEnd = findViewById(R.id.video_call_out_endBtn);
		viewAvatar = (ImageView)findViewById(R.id.voipcall_avatarView);

		new ShowUserAvatar(this, friendUIDForInit, viewAvatar, false, 120, 120, 1)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBitmap)
			{
				if(avatarBitmap != null)
					viewAvatar.setImageBitmap(avatarBitmap);
			}
		}.showCahedAvatar();

		FriendInfo fi = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		viewFriendNickName.setText(fi.getUserNickname());

		// Assigning the field inside the call keeps the registered listener and the stored field
		// identical, so _finish unregisters the right object.
		VVP2PProvider.getInstance(this).getP2PController().registryRequestEventListener(newVVReceiveEventListener = new NewVVReceiveEventListener(this));
		
		// 开始提示声音
		promtMp = PromtHelper.callingPromt(this);

		// The invite goes out only after the listener and the tone are set up.
		sendRequest();
		
		setLoadDataOnCreate(false);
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
	 * Sends the invite off the UI thread. A result of 0 shows the waiting hint; any other result
	 * shows a hint and a toast, then closes without an abort because no invite went out.
	 */
	private void sendRequest()
	{
		final Activity ac = this;
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramArrayOfParams)
            {
        		FriendInfo fri = MyApplication.getInstance(ac).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
            	return MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(ac, fri.getId(), MyApplication.getInstance(ac).getIMClientManager().getLocalUserInfo().getUserId());
            }
            
            @Override
            protected void onPostExecute(Integer result)
            {
            	if(result == 0)
            		showHint($$(R.string.video_call_out_wait_respone), false);
            	else
            	{
            		showHint($$(R.string.video_call_out_send_invite_failure), false);
            		WidgetUtils.showToast(ac, $$(R.string.video_call_out_send_invite_failure), WidgetUtils.ToastType.WARN);
        			finishNotSendReject();
            	}
            }
        }.execute();
	}
	
	/**
	 * Sends the abort off the UI thread. A result of 0 shows the cancelled hint; any other result
	 * is logged and shown as a toast.
	 */
	private void fireEndCall()
	{
		final Activity ac = this;
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramArrayOfParams)
            {
            	FriendInfo fri = MyApplication.getInstance(ac).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
        		return MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(ac, fri.getId(), MyApplication.getInstance(ac).getIMClientManager().getLocalUserInfo().getUserId());
            }
            
            @Override
            protected void onPostExecute(Integer result)
            {
            	if(result == 0)
            		showHint($$(R.string.video_call_out_cancle_invite), false);
            	else
            	{
            		Log.w(VideoCallOutActivity.class.getSimpleName(), $$(R.string.video_call_out_send_cancle_failure));
            		WidgetUtils.showToast(ac, $$(R.string.video_call_out_send_cancle_failure), WidgetUtils.ToastType.WARN);
            	}
            }
        }.execute();
	}
	
	@Override
	protected void initListeners()
	{
		btnEnd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish() runs _finish(false), which sends the abort to the callee.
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
	protected void refreshToView(Object dataToRefresh) {
		//NO IMP
	}

	/**
	 * 接收P2P事件，并转到主线程中处理（目前仅记录连接结果日志）。
	 */
	public static class NewVVReceiveEventListener implements IReceiveEventListener
	{
		/**
		 * true while the activity is paused; events that arrive then are dropped, not queued.
		 */
		private boolean isBack = false;
		private Activity activity = null;
		private Handler handler = null;
		
		public NewVVReceiveEventListener(Activity activity)
		{
			this.activity = activity;
			// A no-argument Handler binds to the Looper of the constructing thread, which is the
			// UI thread because initViews creates this listener.
			this.handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					msg.getData().getLong("fromAccount", 0);
					
					int what = msg.what;
					switch (what)
					{
						// Per the log text, type 20 is a successful P2P connection and -2 a failed
						// one; every other type is ignored.
						case 20:
						{
							Log.d(TAG, "DEBUG: 与对方p2p连接成功!");
							break;
						}
						case -2:
						{
							Log.d(TAG, "DEBUG: 与对方p2p连接失败!");
							break;
						}
						default:
							break;
					}
				}
			};
		}

		@Override
		public void onReceiveEvent(int type, long account, byte[] data)
		{
			// Copies the event type into what, and the account and payload into the bundle, then
			// passes the message to the handler's thread.
			if(!isBack)
			{
				Message msg = new Message();  
				msg.what = type;
				
				Bundle bundle = new Bundle();
				bundle.putLong("fromAccount", account);
				bundle.putByteArray("detail", data);
				
				msg.setData(bundle);
				handler.sendMessage(msg);  
			}
		}

		public void setBack(boolean isBack) {
			this.isBack = isBack;
		}
	}
	
}

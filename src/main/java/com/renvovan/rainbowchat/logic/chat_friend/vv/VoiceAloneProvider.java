/*
 * Wraps an activity-bound voice-only call: init takes the shared VcController from VVP2PProvider,
 * initializes it, and registers a receiver for headset plug events. audioStart initializes audio
 * and starts it only if that succeeded. release unregisters the receiver, uninitializes the
 * controller and turns the speakerphone back on. The expected order is init, then audioStart, then
 * release.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.vc.core.VcController;

/**
 * 实时语音通信逻辑处理类.
 * <br>
 * 传统的基于音频输入输出交换的纯语音聊天实现，不需要视频显示。
 */
public class VoiceAloneProvider
{
	private static final String TAG = VoiceAloneProvider.class.getSimpleName();

	/**
	 * Null until init runs and again after release, so release unregisters it only once.
	 */
	private BroadcastsHandler mBoardcaseHandler = null;
	
	// 负责 Android 平台下纯语音聊天过程中的音频录制和播放
	protected VcController myController;
	
	protected AudioManager mAudioManager = null;
	
	protected Activity parentActivity = null;
	
	/**
	 * 系统初始化.
	 */
	protected void init()
	{
		mAudioManager = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);

		// The controller is shared from VVP2PProvider, not created here, so release only
		// uninitializes it.
		this.myController = VVP2PProvider.getInstance(parentActivity).getVcController();
		this.myController.init(parentActivity.getApplicationContext());
		
		// 系统其余事件接收端注册：主要是监听耳机插拔事件
		mBoardcaseHandler = new BroadcastsHandler();
        IntentFilter mBoardcastFilter = new IntentFilter();
        mBoardcastFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on parentActivity, so release must unregister it on the same activity.
        parentActivity.registerReceiver(mBoardcaseHandler, mBoardcastFilter);
	}
	
	public VoiceAloneProvider(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}
	
    /**
     * 系统终止.
     */
    protected void release()
    {
		Log.i(TAG, "RealTimeVoiceProvider.release begin...");

    	// All exceptions are swallowed, so a failure in one step skips the remaining ones; for
    	// example, if unregistering throws, the controller is not uninitialized and the
    	// speakerphone is not reset.
    	try
    	{
    		if (mBoardcaseHandler != null)
	        {
	        	parentActivity.unregisterReceiver(mBoardcaseHandler);
	    		mBoardcaseHandler = null;
	        }

    		if(myController != null)
    		{
    			myController.uninit();
    		}
    		
    		if(mAudioManager != null)
    		{
    			// 打开手机的扬声器
    			mAudioManager.setSpeakerphoneOn(true);
    			mAudioManager = null;
    		}
    	}
    	catch (Exception e)
    	{
    	}
    	Log.i(TAG, "RealTimeVoiceProvider.release end...");
    }
    
    /**
     * 音频设备启动.
     */
    protected boolean audioStart()
    {
    	boolean succeed = false;
    	if(this.myController != null)
    	{
    		// Returns false without starting anything if init was not called, or if initAudio
    		// fails.
    		succeed = this.myController.initAudio(parentActivity.getApplicationContext(), 0);
    		if(succeed)
    			this.myController.startAudio();
    	}
    	else
    	{
    		Log.e(TAG, "audioStart fail,myController is null");
    	}

    	return succeed;
    }

    
    /**
     * 系统事件接收端（主要是监听来自设备耳机插拔事件）.
     */
    private class BroadcastsHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
        	{
                // The standard "state" extra is 1 when a headset is plugged in, which sends audio
                // to the headset instead of the speaker. A value of 0, or a missing extra, turns
                // the speakerphone back on.
                int plugStatus = intent.getIntExtra("state", 0);
                if (plugStatus == 1) {
                	Log.d(TAG, "broadcasts speakerphone off");
                	mAudioManager.setSpeakerphoneOn(false);
                } else {
                	Log.d(TAG, "broadcasts speakerphone on");
                	mAudioManager.setSpeakerphoneOn(true);
                }
        	}
        }
    }
}

/*
 * Samples the microphone at 8000 Hz on a background thread and turns each buffer into a decibel
 * value. It sends the talking or silent state, with the room id and local user id, only when that
 * state changes. The volatile flag both blocks a second thread and stops the loop. The thread
 * clears the flag and releases the recorder when it exits.
 */
package com.renvovan.rainbowchat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

/**
 * 群通话中检测本机麦克风音量：说话状态变化时经MyWebSocket.sendDeviceVolume通知房间（"1"说话，"0"静音）。
 * setGetVoiceRun(false)停止检测。
 */
public class AudioRecordDemo
{
	private static final String TAG = AudioRecordDemo.class.getSimpleName();
	private static final int SAMPLE_RATE = 8000;
	/** 视为在说话的分贝阈值 */
	private static final double TALK_DB = 60;
	private volatile boolean isGetVoiceRun = false;

	public void setGetVoiceRun(boolean getVoiceRun)
	{
		this.isGetVoiceRun = getVoiceRun;
	}

	public void getNoiseLevel(Context context)
	{
		if(isGetVoiceRun || context == null
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			return;
		// Set before the thread starts, so a second call made right afterwards returns early
		// instead of opening a second recorder.
		isGetVoiceRun = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord ar = null;
				String lastTalk = "0";
				try
				{
					ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
					ar.startRecording();
					short[] buf = new short[bufSize];
					while(isGetVoiceRun)
					{
						int r = ar.read(buf, 0, bufSize);
						long sum = 0;
						for(int i = 0; i < r; i++)
							sum += buf[i] * buf[i];
						// Mean square in decibels: samples of amplitude 1000 give 10*log10(1e6) =
						// 60, which is not above 60, so the state is silent. Amplitude 1100 gives
						// about 60.8, so the state is talking. A failed read (r <= 0) counts as 0.
						double db = r > 0 && sum > 0 ? 10 * Math.log10((double)sum / r) : 0;
						String talk = db > TALK_DB ? "1" : "0";
						if(!talk.equals(lastTalk) && MyApplication.getInstances().getIMClientManager().getLocalUserInfo() != null)
						{
							// lastTalk starts at "0" and moves only after a send. Silence at start
							// is therefore never sent, and a change seen while no user is logged
							// in is sent on a later pass.
							lastTalk = talk;
							MyWebSocket.sendDeviceVolume(MyApplication.getInstances().getRoomId()
									, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), talk);
						}
						// Gives about five checks per second.
						Thread.sleep(200);
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, "音量检测出错：" + e.getMessage());
				}
				finally
				{
					isGetVoiceRun = false;
					if(ar != null)
						ar.release();
				}
			}
		}).start();
	}
}

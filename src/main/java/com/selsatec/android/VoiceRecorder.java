/*
 * Records microphone audio into an AMR-NB file. start prepares the MediaRecorder and begins a
 * main-thread ticker that reports loudness and elapsed time to overridable callbacks every 200 ms.
 * stop cancels the ticker, stops the recorder and returns the path. The recorder field being
 * non-null is the recording state that both the ticker and isRecording check.
 */
package com.selsatec.android;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 语音录制器（AMR格式），录音期间周期性地在主线程回调音量和时长。
 */
public class VoiceRecorder
{
	private final static int REFRESH_INTERVAL = 200;

	protected Activity parentActivity;
	private MediaRecorder recorder = null;
	private String filePath = null;
	private long startTime = 0;
	private long duration = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			// This catches a tick that was already queued when stop cleared the recorder, so no
			// callback fires after recording ends.
			if(recorder == null)
				return;
			duration = SystemClock.elapsedRealtime() - startTime;
			int amp = 0;
			try
			{
				amp = recorder.getMaxAmplitude();
			}
			catch (Exception e)
			{
			}
			// The peak amplitude is mapped to 20·log10(amp)·5, so an amplitude of 1000 gives 60·5
			// = 300. Values of 0 or 1 give 0, so log10 is never applied to zero.
			volumnCaptured(amp > 1 ? 20 * Math.log10(amp) * 5 : 0);
			durationChanged(duration);
			handler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	public VoiceRecorder(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	/**
	 * 开始录音到指定文件。
	 */
	public synchronized void start(String filePath) throws Exception
	{
		this.filePath = filePath;
		// the directory of the file may not exist yet
		new java.io.File(filePath).getParentFile().mkdirs();
		MediaRecorder r = new MediaRecorder();
		try
		{
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
		}
		catch (Exception e)
		{
			// A recorder that failed to start is released here, and the recorder field keeps its
			// earlier value.
			r.release();
			throw e;
		}
		recorder = r;
		startTime = SystemClock.elapsedRealtime();
		handler.post(ticker);
	}

	/**
	 * 结束录音。
	 *
	 * @return 录音文件路径
	 */
	public synchronized String stop() throws Exception
	{
		handler.removeCallbacks(ticker);
		MediaRecorder r = recorder;
		recorder = null;
		if(r != null)
		{
			// The duration is captured before r.stop, which can throw. The finally block releases
			// the recorder either way.
			duration = SystemClock.elapsedRealtime() - startTime;
			try
			{
				r.stop();
			}
			finally
			{
				r.release();
			}
		}
		return filePath;
	}

	public boolean isRecording()
	{
		return recorder != null;
	}

	/**
	 * 已录制的时长（毫秒）。
	 */
	public long getDuration()
	{
		return duration;
	}

	public void resetDuration()
	{
		duration = 0;
	}

	/** 音量刷新回调（主线程） */
	protected void volumnCaptured(double volumn)
	{
	}

	/** 时长刷新回调（主线程），单位毫秒 */
	protected void durationChanged(long duration)
	{
	}
}
